package com.xh.gqstu;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.xh.gqstu";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "v1.32.2.20251011";

  public static final int VERSION_CODE = 794;

  public static final String BUILD_TIME_MILLIS_FORMATTED = "20251011/14:55:08.036";
  public static final boolean TINKER_ENABLE = Boolean.parseBoolean("true");

}
