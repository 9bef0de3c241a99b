package com.lanrevo.android.currencytable.crypto;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrevo.android.currencytable.crypto.arbitrage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arbitrage";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.8";
  public static final boolean IS_ARBITRAGE = true;
}
