package de.quararo.pte;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.merckgroup.pte";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "emd";
  public static final int VERSION_CODE = 19046;
  public static final String VERSION_NAME = "2.1.0.19046";
}
