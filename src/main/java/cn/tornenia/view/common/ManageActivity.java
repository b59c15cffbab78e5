/*
 * Tracks open activities in a static, insertion-ordered map keyed by each activity's toString().
 * Adding the same instance again replaces its entry; callers of getAllActivities get the live map,
 * so their changes affect the registry.
 */
package cn.tornenia.view.common;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打开中的activity列表（BaseActivity创建时加入、销毁时移除）
 */
public class ManageActivity {

	private static final Map<String, Activity> allActivities = new LinkedHashMap<String, Activity>();

	public static Map<String, Activity> getAllActivities() {
		return allActivities;
	}

	public static void addActivity(Activity activity) {
		allActivities.put(activity.toString(), activity);
	}

	public static void removeActivity(Activity activity) {
		allActivities.remove(activity.toString());
	}
}
