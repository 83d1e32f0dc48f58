package com.telsario.groundnut.wheatreader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
