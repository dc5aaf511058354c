package net.garnedor.gb;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.garnedor.gb";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10029;
  public static final String VERSION_NAME = "1.0.0.10029";
}
