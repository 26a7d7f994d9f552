package com.norlalia.palmfactory;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.emfg.dddsales";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "emfg";
  public static final int VERSION_CODE = 10601;
  public static final String VERSION_NAME = "1.6.1";
  // Fields from build type: release
  public static final boolean RELEASE = true;
  // Fields from product flavor: emfg
  public static final String AUTHORITIES = "com.emfg.dddsales.fileprovider";
  public static final String BASE_URL = System.getProperty("palmfactory.baseUrl", "https://api.shop.example/api/");
}
