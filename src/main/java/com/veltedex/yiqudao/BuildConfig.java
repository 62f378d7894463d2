package com.veltedex.yiqudao;

/**
 * The build's constants as Android's build would generate them (this Maven build has no such step); they match the
 * manifest's versionCode / versionName.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.veltedex.yiqudao";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
