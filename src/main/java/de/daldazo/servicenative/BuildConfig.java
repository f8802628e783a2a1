package de.daldazo.servicenative;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.daldazo.service.australia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "australia";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "3.2.2";
}
