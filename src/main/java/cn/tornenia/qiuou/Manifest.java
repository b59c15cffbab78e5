package cn.tornenia.qiuou;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final java.lang.String qiuou="getui.permission.GetuiService.cn.tornenia.qiuou";
    }
}
