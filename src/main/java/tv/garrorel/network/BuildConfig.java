package tv.garrorel.network;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String CONFIG_API_ENDPOINT = "https://config-service.api.example/remote/";
  public static final String LIBRARY_PACKAGE_NAME = "tv.garrorel.network";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
}
