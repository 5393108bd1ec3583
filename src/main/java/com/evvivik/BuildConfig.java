package com.evvivik;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
