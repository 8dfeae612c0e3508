package com.seltedor.land;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
