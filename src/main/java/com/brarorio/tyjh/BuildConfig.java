package com.brarorio.tyjh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brarorio.tyjh";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 9000;
  public static final String VERSION_NAME = "3.0.0.2";
}
