/*
 * Empty subclass of the support library FileProvider that inherits all of its behaviour unchanged.
 */
package com.wk.mobilesignaar.utils;

import android.support.v4.content.FileProvider;

public class Provider extends FileProvider {
}
