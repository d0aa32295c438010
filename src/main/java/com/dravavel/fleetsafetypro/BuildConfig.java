package com.dravavel.fleetsafetypro;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dravavel.fleetsafetypro";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.3.7.l.27.170821";
    public static final int VERSION_CODE = 27;
}
