/*
 * Application subclass that runs once at process start. It keeps the application context in a
 * static field and, if shared preferences hold a saved session, copies that session into SysInfo.
 * It then sets up notifications and the Universal Image Loader. Other code reads this shared state
 * through static getters: getAppContext for the context, and two getters for the display option
 * sets built in initImageLoader. All three return null until onCreate has run.
 */
package cn.tornenia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.qiuou.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class NightSeApplication extends Application {
    private final String Tag = "NightSeApplication";
    private static DisplayImageOptions imageOptions;
    private static DisplayImageOptions bigDefaultImageOptions;
    public static Activity activity = null;

    /**
     * Set once in onCreate from getApplicationContext, so it refers to the application rather than
     * to any activity and lives as long as the process.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        LogUtil.info(Tag, "onCreate");

        // A stored userid of 0, which is also the default when the key is absent, means no session
        // was saved. Any other value, e.g. 42, restores every session field below in one pass:
        // username, server and resource addresses, token, pay addresses, mobile and the two
        // password flags.
        long userid = SharedPreferencesUtility.getLong("userid", 0);
        if (userid != 0) {
            SysInfo.setUserid(userid);
            SysInfo.setLoginUsername(SharedPreferencesUtility.getString("username", ""));
            SysInfo.setCmAddr(SharedPreferencesUtility.getString("cmAddr", ""));
            SysInfo.setCmPort(SharedPreferencesUtility.getInt("cmPort", 0));
            SysInfo.setToken(SharedPreferencesUtility.getString("token", ""));
            SysInfo.setServAddr(SharedPreferencesUtility.getString("servAddr", ""));
            SysInfo.setResupaddr(SharedPreferencesUtility.getString("resUpAddr", ""));
            SysInfo.setResdownaddr(SharedPreferencesUtility.getString("resDownAddr", ""));
            SysInfo.setShareaddr(SharedPreferencesUtility.getString("shareaddr", ""));
            SysInfo.setRescdnaddr(SharedPreferencesUtility.getString("rescdnaddr", ""));

            SysInfo.setTenpayaddr(SharedPreferencesUtility.getString("tenpayaddr", ""));
            SysInfo.setAlipayaddr(SharedPreferencesUtility.getString("alipayaddr", ""));
            SysInfo.setMobile(SharedPreferencesUtility.getString("hasmobile", ""));
            SysInfo.setHasLoginPasswd(SharedPreferencesUtility.getInt("haspasswd", 0));
            SysInfo.setHasPayPasswd(SharedPreferencesUtility.getInt("haspaypasswd", 0));
        }
        // Notifications and image loading are set up whether or not a session was restored.
        NotificationHelper.init(context, context.getString(R.string.notification_title));
        initImageLoader(context);
    }

    public void initImageLoader(Context context) {
        // Three loader threads run at priority NORM_PRIORITY - 2 = 5 - 2 = 3. The disk cache holds
        // 50 * 1024 * 1024 = 52,428,800 bytes under MD5-hashed file names, memory keeps only one
        // decoded size per image, and LIFO order serves the most recent request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
        .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // Both option sets use the same drawable while loading, for an empty URI and on failure.
        // Both cache in memory and on disk, honour EXIF orientation and decode as RGB_565. The
        // second set differs only in drawing the bitmap with corners rounded at radius 10.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mypic)
        .showImageForEmptyUri(R.drawable.mypic).showImageOnFail(R.drawable.mypic).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        bigDefaultImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mypic)
        .showImageForEmptyUri(R.drawable.mypic).showImageOnFail(R.drawable.mypic).cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(10)).build();
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        return imageOptions;
    }

    public static DisplayImageOptions getBigDefaultImageOptions() {
        return bigDefaultImageOptions;
    }

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.info(Tag, "onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.info(Tag, "onLowMemory");
    }
}
