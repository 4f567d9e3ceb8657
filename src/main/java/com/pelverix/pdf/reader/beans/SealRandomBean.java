package com.pelverix.pdf.reader.beans;

/**
 * The seal server's getRandom.do reply.
 */
public class SealRandomBean {
    private String randomString;

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }
}
