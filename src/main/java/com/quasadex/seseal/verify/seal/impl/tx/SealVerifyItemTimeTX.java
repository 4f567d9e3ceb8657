package com.quasadex.seseal.verify.seal.impl.tx;

import com.quasadex.seseal.verify.seal.impl.gm.SealVerifyItemTimeGM;

/**
 * Checks a TX seal's dates; the rules are those of GM seals.
 */
public class SealVerifyItemTimeTX extends SealVerifyItemTimeGM {
}
