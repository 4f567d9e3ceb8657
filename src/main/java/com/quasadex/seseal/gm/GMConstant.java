/*
 * Holds two fixed string constants for the seal header.
 */
package com.quasadex.seseal.gm;

public class GMConstant {

    public static final String SES_HEADER_ID = "ES";
    public static final String SES_HEADER_VID = "QUASADEX";

}
