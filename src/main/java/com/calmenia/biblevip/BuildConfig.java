package com.calmenia.biblevip;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.calmenia.biblevip";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "calmenia";
    public static final int VERSION_CODE = 231;
    public static final String VERSION_NAME = "4.0.40";

    public static final boolean DEBUG_MODE = false;
    public static final boolean LOG_ENABLED = true;

}
