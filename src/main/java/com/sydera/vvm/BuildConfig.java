package com.sydera.vvm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sydera.bluegrass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bluegrasscellular";
  public static final int VERSION_CODE = 295;
  public static final String VERSION_NAME = "2.95";
}
