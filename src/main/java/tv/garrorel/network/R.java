package tv.garrorel.network;

public final class R {
  private R() {}
}
