/* Stand-in for the Eben "penmanager" system service AIDL (obfuscated: IPenManager.a is the Stub,
 * a.a(IBinder) is asInterface). Off an Eben device no such service is registered, so asInterface
 * finds no local implementation and returns null; PenUtilsOld then reports the pen as unavailable. */
package com.elnovex.aidls;

import android.os.IBinder;
import android.os.IInterface;

public interface IPenManager extends IInterface {
	boolean requestPen(String packageName, boolean request);

	public static abstract class a extends android.os.Binder implements IPenManager {
		public static IPenManager a(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface("com.elnovex.aidls.IPenManager");
			return local instanceof IPenManager ? (IPenManager) local : null;
		}
	}
}
