package com.dalrolia.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.dalrolia.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2.12";
}
