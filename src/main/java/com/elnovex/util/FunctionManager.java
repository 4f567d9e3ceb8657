/*
 * Keeps one process-wide handle to the platform function service and reaches its methods by
 * reflection. The static initializer runs first and may overwrite SERVICE_NAME, fill the two
 * password-type strings and set PENPANEL_TYPE from an internal class. getInstance then asks the
 * application context for the service under SERVICE_NAME. The constructor resolves Method handles
 * on that object once, and the wrappers below invoke them. requestPen pairs
 * insertCustomNavigationIcon with removeCustomNavigationIcon and records the current icon id in
 * the static idPenPanel, so repeated calls replace the icon. The theme, lock-list, side-button,
 * HDMI, network and wake-lock methods return fixed values and never call the provider.
 */
package com.elnovex.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Thin wrapper over the platform "elnovex-function" service. Every call goes through reflection and
 * returns false, null or -1 when the service or method is absent. Callers must treat those values
 * as "unsupported" as well as "no".
 */
public class FunctionManager {
	
	private static final String TAG = "FunctionManager";
	
	public static String ACTION_RFID_ENTER = "elnovex.intent.action.ACTION_RFID_ENTER";
	public static String ACTION_RFID_EXIT = "elnovex.intent.action.ACTION_RFID_EXIT";
	public static String ACTION_RFID_PRESSED = "elnovex.intent.action.ACTION_RFID_PRESSED";
	public static String ACTION_RFID_RELEASED = "elnovex.intent.action.ACTION_RFID_RELEASED";
	public static String ACTION_SET_PASSWORD = "elnovex.intent.action.ACTION_SET_PASSWORD";
	public static String ACTION_CHECK_PASSWORD = "elnovex.intent.action.ACTION_CHECK_PASSWORD";
	/**
	 * Action of the broadcast PendingIntent that requestPen attaches to the pen-panel icon, so a
	 * receiver must filter on this exact string to see icon clicks.
	 */
	public static final String ACTION_PENPANEL_CLICK = "com.elnovex.PENPANELCLICK";
	public static String ACTION_HOMEKEY_LONGPRESSED = "elnovex.intent.action.ACTION_HOMEKEY_LONGPRESSED";
	public static String ACTION_UPDATE_UNREADITEMS = "elnovex.intent.action.ACTION_UPDATE_UNREADITEMS";
	public static String ACTION_HDMI_PLUGIN = "elnovex.intent.action.ACTION_HDMI_PLUGIN";
	public static String ACTION_HDMI_PLUGOUT = "elnovex.intent.action.ACTION_HDMI_PLUGOUT";
	public static String ACTION_ACTIVITY_RESUME = "elnovex.intent.action.ACTION_ACTIVITY_RESUME";
	
	public static String EXTRA_COUNT = "count";
	public static String EXTRA_ITEMNAME = "name";
	public static String ITEMNAME_MESSAGES = "messages";
	public static String ITEMNAME_CALLS = "calls";
	public static String EXTRA_BUTTONID = "buttonId";
	public static int BUTTON_ID_LOCK = 1;
	public static int BUTTON_ID_UNLOCK = 2;

	public static int PASSWORD_TYPE_APPLICATIONLOCK = 1;
    public static int PASSWORD_TYPE_GLOBALSECURE = 2;
    public static int PASSWORD_TYPE_VIRTUALSECURE = 3;
	
	/**
	 * Default name for getSystemService, used only if the static initializer cannot read
	 * SERVICE_NAME from the internal class; the initializer runs after this line in textual order,
	 * so its value wins.
	 */
	public static String SERVICE_NAME = "elnovex-function";
	/**
	 * Stay null unless the internal class exposes fields of the same name; isSupportPasswordType
	 * tests both for null.
	 */
	public static String PASSWORD_TYPE_GLOBAL_SECURE;
	public static String PASSWORD_TYPE_VIRTUAL_SECURE;
	
	public static final String LOGIN_STATUS_GLOBAL_SECURE = "pwd.type.global_secure";  
    public static final String LOGIN_STATUS_VIRTUAL_SECURE = "pwd.type.virual_secure";  
    
    public static String EXTRA_PACKAGENAME = "packageName";
    public static String EXTRA_CLASSNAME = "className";
    public static String EXTRA_TYPE = "type";
    
    public static int NETWORK_TYPE_MOBILE = 2;
    public static int NETWORK_TYPE_WIFI = 1;
    public static int NETWORK_TYPE_ETHERNET = 3;
	
	public static class Theme {
	}

	static{
		// The outer try covers the class and SERVICE_NAME lookups; if either fails, the inner
		// lookups are skipped, both password strings stay null and PENPANEL_TYPE stays 0. Each
		// inner lookup has its own catch, so one missing field does not stop the others.
		try{
			Class<?> commonClass = Class.forName("com.elnovex.internal.FunctionManager");
			Field field = commonClass.getField("SERVICE_NAME");
			// Field.get on a static field ignores its argument, so passing the Class object works
			// the same as passing null.
			SERVICE_NAME = (String) field.get(commonClass);
			try {
				field = commonClass.getField("PASSWORD_TYPE_GLOBAL_SECURE");
				PASSWORD_TYPE_GLOBAL_SECURE = (String) field.get(commonClass);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				field = commonClass.getField("PASSWORD_TYPE_VIRTUAL_SECURE");
				PASSWORD_TYPE_VIRTUAL_SECURE = (String) field.get(commonClass);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				field = commonClass.getField("STBTN_TYPE_PENPANEL");
				PENPANEL_TYPE = field.getInt(commonClass);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(NoSuchFieldException e){
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resolved once in the constructor and null when the provider is null or lacks the method;
	 * calling invoke on a null handle throws, and the wrapper's catch turns that into false.
	 */
	private Method hasCustomPassword;
	private Method getCustomData;
	private Method isPrivateDataVisible;
	private Method isHidePrivateDataEnabled;
	/**
	 * The object returned by getSystemService, used as the receiver for every reflective call; may
	 * be null.
	 */
	private final Object mProvider;
	private static FunctionManager instance;

	/**
	 * Id returned by the last insert, shared by all instances because it is static; set to -1
	 * after a removal or a failed insert.
	 */
	private static int idPenPanel;

	/**
	 * Has no initializer, so the value the static initializer stores here is kept; adding an
	 * initializer would run after the static block and overwrite it.
	 */
	private static int PENPANEL_TYPE;
	public static final int REQUESTCODE_PENPANEL_CLICK = 1000;

	/**
	 * Only the first call reads the context; later calls return the cached instance and ignore
	 * their argument. If the service is absent, the instance is still cached with a null provider,
	 * and every wrapper then returns its default.
	 */
	public static FunctionManager getInstance(Context context) {
        if (instance == null){
        	instance = new FunctionManager(context.getApplicationContext().getSystemService(SERVICE_NAME));
        }
        
        return instance;
	}
	
	

	/**
	 * Each Method is looked up separately, so a provider that lacks one method still serves the
	 * others. getMethod finds only public methods, and the setAccessible calls do not change that.
	 */
	public FunctionManager(Object binder){
		mProvider = binder;
		if(mProvider != null){
			try {
				hasCustomPassword=mProvider.getClass().getMethod("hasCustomPassword",new Class[]{String.class});
				hasCustomPassword.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				getCustomData=mProvider.getClass().getMethod("getCustomData",new Class[]{String.class});
				getCustomData.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				isPrivateDataVisible=mProvider.getClass().getMethod("isPrivateDataVisible");
				isPrivateDataVisible.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			try {
				isHidePrivateDataEnabled=mProvider.getClass().getMethod("isHidePrivateDataEnabled");
				isHidePrivateDataEnabled.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

			// Both navigation handles share one try and are both nulled on any failure, so a
			// non-null insert handle means the remove handle is present too. customNavigationValid
			// depends on this pairing.
			try {
				removeCustomNavigationIcon = mProvider.getClass().getMethod("removeCustomNavigationIcon", new Class[]{int.class, int.class});
				insertCustomNavigationIcon = mProvider.getClass().getMethod("insertCustomNavigationIcon", new Class[]{int.class, Drawable.class, PendingIntent.class});
			}catch (Throwable e) {
				insertCustomNavigationIcon = null;
				removeCustomNavigationIcon = null;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false in three cases: the handle is null, the provider throws, or the provider
	 * returns null and the Boolean unboxing throws. All three land in the catch.
	 */
	public boolean hasCustomPassword(String type){
		boolean b = false;
		try {
			b = (Boolean)hasCustomPassword.invoke(mProvider,new Object[]{type});
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return b;
	}
	
	public boolean getCustomData(String name){
		boolean b = false;
		try {
			b = (Boolean)getCustomData.invoke(mProvider,new Object[]{name});
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return b;
	}
	
	public static boolean isSupportPasswordType() {
	    return (FunctionManager.PASSWORD_TYPE_GLOBAL_SECURE != null && FunctionManager.PASSWORD_TYPE_VIRTUAL_SECURE != null);
	}
	
	public boolean isPrivateDataVisible(){
		boolean b = false;
		try {
			b = (Boolean)isPrivateDataVisible.invoke(mProvider,new Object[]{});
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return b;
	}
	
	public boolean isHidePrivateDataEnabled(){
		boolean b = false;
		try {
			b = (Boolean)isHidePrivateDataEnabled.invoke(mProvider,new Object[]{});
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return b;
	}

	/**
	 * Checks only the insert handle; the paired lookup in the constructor guarantees the remove
	 * handle is also set.
	 */
	public final boolean customNavigationValid() {
		return insertCustomNavigationIcon != null;
	}

	private Method removeCustomNavigationIcon;
	private Method insertCustomNavigationIcon;
	/**
	 * Does nothing when the remove method was not found; errors raised by the provider are printed
	 * and swallowed.
	 */
	public final void removeCustomNavigationIcon(int type, int id) {
		if (removeCustomNavigationIcon != null) {
			try {
				removeCustomNavigationIcon.invoke(mProvider, new Object[]{type, id});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A provider result of -1 looks the same as the unavailable case. A null result fails the
	 * Integer unboxing, is caught, and also yields -1.
	 */
	public final int insertCustomNavigationIcon(int type, Drawable d, PendingIntent intent) {
		if (insertCustomNavigationIcon != null) {
			try {
				return (int)((Integer)insertCustomNavigationIcon.invoke(mProvider, new Object[]{type, d, intent}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Passing show=false, or having no insert method, takes the removal path. Otherwise any icon
	 * already tracked is removed and a new one is inserted with a click broadcast. The new id goes
	 * into idPenPanel, which is -1 when the insert fails.
	 */
	public final void requestPen(Context ctx, Drawable drawable, boolean show) {
		if (!show || (insertCustomNavigationIcon == null)) {
			if (idPenPanel != -1 && removeCustomNavigationIcon != null) {
				this.removeCustomNavigationIcon(PENPANEL_TYPE, idPenPanel);
				idPenPanel = -1;
			} else {
				// Reached when there is nothing tracked to remove or no remove method, for example
				// when hiding twice in a row.
				Log.e(TAG, "requestPen error visible:" + show + ", insert:" + insertCustomNavigationIcon + ", idPenPanel:" + idPenPanel + ", remove:" + removeCustomNavigationIcon);
			}
			return;
		}
		
		
		// Removing first keeps repeated show calls from stacking icons. idPenPanel is overwritten
		// on the next line, so it is not reset here.
		if (idPenPanel != -1) {
			this.removeCustomNavigationIcon(PENPANEL_TYPE, idPenPanel);
		}
		
		// A null drawable is only logged and is still passed to the provider.
		if (drawable == null) {
			Log.e(TAG, "requestPen icon = null");
		}
		// Request code 1000 with flags 0 makes getBroadcast return the existing matching
		// PendingIntent, if there is one, instead of creating a new one each call.
		idPenPanel = insertCustomNavigationIcon(PENPANEL_TYPE, 
				drawable, 
				PendingIntent.getBroadcast(ctx.getApplicationContext(), REQUESTCODE_PENPANEL_CLICK, new Intent(ACTION_PENPANEL_CLICK), 0));
		if (idPenPanel == -1) {
			Log.e(TAG, "requestPen id = -1");
		}
	}
	
	/**
	 * From here on, every method returns a constant (false, null or 300) or does nothing, so
	 * callers get the same answer as when the service is missing.
	 */
	public boolean addToApplicationLockList(String packageName){
		return false;
	}
	
	public boolean addToApplicationLockList(String[] packageNameList){
		return false;
	}
	
	public boolean addToLocalThemeList(String name){
		return false;
	}
	
	public boolean addToSideButtonWhiteList(String packageName){
		return false;
	}
	
	public boolean addToSideButtonWhiteList(String[] packageNameList){
		return false;
	}
	
	public void clearApplicationLockList(){
	
	}
	
	public boolean clearCurrentTheme(){
		return false;
	}
	
	public boolean clearSideButtonWhiteList(){
		return false;
	}
	
	public boolean deleteDirectoryFully(String dir){
		return false;
	}
	
	public boolean deleteFileFullly(String path){
		return false;
	}

	public Theme getCurrentTheme(){
        return null;  
    }
	
	public Theme[] getLocalThemeList(){
		return null;
	}
	
	public boolean getNetworkPolicy(int type, int uid){
		return false;
	}
	
	public String[] getPackagesInApplicationLockList(){
		return null;
	}
	
	public String[] getPackagesInSideButtonWhiteList(){
		return null;
	}
	
	public boolean removeFromApplicationLockList(String packageName){
		return false;
	}
	
	public boolean removeFromApplicationLockList(String[] packageNameList){
		return false;
	}
	
	public boolean isApplicationLockPasswordSetted(){
		return false;
	}
	
	public void resetAllApplicationLockState(){
		
	}
	
	public boolean isApplicationUnlocked(String packageName){
		return false;
	}
	
	public boolean isPackageInApplicationLockList(String packageName){
		return false;
	}
	
	public boolean isSideButtonDisabled(){
		return false;
	}
	
	public void setApplicationLockState(String packageName, boolean b){
		
	}
	
	public boolean removeFromLocalThemeList(String name,String path){
		return false;
	}
	
	public boolean removeFromSideButtonWhiteList(String packageName){
		return false;
	}
	
	public boolean removeFromSideButtonWhiteList(String[] packageNameList){
		return false;
	}
	
	boolean isPackageInSideButtonWhiteList(String packageName){
		return false;
	}
	
	public void setHdmiEnabled(boolean enabled){
		
	};
	
	public boolean isHdmiEnabled(){
		return false;
	};
	
	public void setSideButtonDisabled(boolean disable){
	
	}
	
	public boolean setCurrentTheme(Theme theme){
		return false;
	}
	
	public boolean setMobileDataUsage(long count){
		return false;
	}
	
	public boolean setNetworkPolicy(int type,int uid,boolean b){
		return false;
	}
	
	public boolean isHdmiLineConnected(){
		return false;
	}

	public boolean setHdmiCurrentResolution(String resolution){
		return false;
	}

	public String getHdmiCurrentResolution(){
		return null;       
	}  

	public String[] getHdmiSupportedResolutions(){
		return null;
	}
	 
	public void setLongWakeLockTime(int time){
		
	}  

	public int getLongWakeLockTime(){
        return 300;  
    }  

	public int[] getLongWakeLockUids(){
		return null;
	}
}
