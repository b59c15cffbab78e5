package cn.tornenia.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.tornenia.NightSeApplication;

/**
 * 版本信息捕获
 */
public class Version {
	/**
	 * get() always returns this literal; the static block looks up package info but never assigns
	 * it.
	 */
	private static String VERSION_INFO = "3.2.0";
	static {
		try {  
	        Context context = NightSeApplication.getAppContext();  
	        PackageManager manager = context.getPackageManager();  
	        
	        manager.getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_CONFIGURATIONS);
	        
	        Log.i("AppVerison", VERSION_INFO);
		} catch (PackageManager.NameNotFoundException e) { 
		}
	}

	/**
	 * @return the info
	 */
	public static String get() {
		return VERSION_INFO;
	}
	
	
}
