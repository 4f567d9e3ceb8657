package com.iflytek.sunflower.a;

/**
 * Stand-in for the iFlytek "sunflower" SDK's crash record: application id, encoded stack trace,
 * time in milliseconds.
 */
public class c {
    public String a;
    public String b;
    public long c;
}
