package com.tellafen.ext.asn1;

import com.tellafen.ext3.crypto.sm2.SM2;

import org2.bouncycastle.asn1.DERObjectIdentifier;
import org2.bouncycastle.asn1.x9.X9ECParameters;
import org2.bouncycastle.math.ec.ECCurve;

/** The SM2 curve sm2p256v1 as "BC2" (org2) parameters; BouncyCastle 1.46 has no GM curves. */
public class SMNamedCurves {
	private static final ECCurve.Fp CURVE = new ECCurve.Fp(SM2.P, SM2.A, SM2.B);
	private static final X9ECParameters SM2P256V1 = new X9ECParameters(CURVE,
			CURVE.createPoint(SM2.GX, SM2.GY, false), SM2.N);

	/** The parameters of the curve with this OID, or null when unknown. */
	public static X9ECParameters GetByOid(DERObjectIdentifier oid) {
		// Compared by dotted string because the org2 and org3 OID classes differ. Any other OID
		// gives null.
		if (oid.getId().equals(SMObjectIdentifiers.SM2.getId()))
			return SM2P256V1;
		return null;
	}
}
