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
	 * Fallback returned by get() when the static block cannot read the installed version name.
	 */
	private static String VERSION_INFO = "3.2.0";
	static {
		try {  
	        Context context = NightSeApplication.getAppContext();  
	        PackageManager manager = context.getPackageManager();  
	        
	        VERSION_INFO = manager.getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_CONFIGURATIONS).versionName;
	        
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
