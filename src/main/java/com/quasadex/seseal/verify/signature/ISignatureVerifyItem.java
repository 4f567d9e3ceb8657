package com.quasadex.seseal.verify.signature;

/**
 * One check of a signature verification.
 */
public interface ISignatureVerifyItem {
}
