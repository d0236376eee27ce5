package com.solmenia.magpie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solmenia.magpie";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1017;
  public static final String VERSION_NAME = "1.1.0";
  public static final String BUILD_TIME = "1746348219097";
}
