package net.velberio.myCicero;

public final class BuildConfig {
  public static final String APPLICATION_ID = "net.velberio.myCicero";
  public static final String VERSION_NAME = "10.14.0";
}
