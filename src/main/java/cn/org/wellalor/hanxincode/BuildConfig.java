package cn.org.wellalor.hanxincode;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
