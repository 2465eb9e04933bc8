package com.calmenia.httplib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_MODE = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.calmenia.httplib";
  public static final String BUILD_TYPE = "release";
}
