package com.quasadex.seseal;

import org3.bouncycastle.asn1.x509.X509Name;

/**
 * X.509 names with the symbols of the seal code (X509Name's DefaultSymbols).
 */
public class SealX509Name extends X509Name {
}
