/* Stand-in for the LongMai mToken SDK (com.longmai.security.plugin), members the app calls only: no key is attached. */
package com.longmai.security.plugin;

/** An application on a LongMai key; with no key attached every call fails with the device-removed code. */
public class SOF_AppLib {

    public int SOF_ImportCertificate(String container, int signFlag, byte[] cert, int certLen) {
        return SOF_DeviceLib.SAR_DEVICE_REMOVED;
    }

    public int SOF_GenKeyPair(String container, int signFlag, int alg, int keyLen, byte[] pubKey, int[] pubKeyLen) {
        return SOF_DeviceLib.SAR_DEVICE_REMOVED;
    }

    public int SOF_ImportExtRSAKeyPair(String container, int signFlag, byte[] keyBlob, int keyBlobLen) {
        return SOF_DeviceLib.SAR_DEVICE_REMOVED;
    }

    public int SOF_ImportECCKeyPair(String container, byte[] keyPair, int keyPairLen) {
        return SOF_DeviceLib.SAR_DEVICE_REMOVED;
    }
}
