package com.tellafen.identity.util;

/**
 * Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): closes the SDK's own screens. The SDK's verification screens are not part of
 * this stand-in, so none is ever open to close.
 */
public class ActivityCollector {
    public static void finishAll() {
    }
}
