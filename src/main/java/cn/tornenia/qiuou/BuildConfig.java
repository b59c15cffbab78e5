package cn.tornenia.qiuou;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
