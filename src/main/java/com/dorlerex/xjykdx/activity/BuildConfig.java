package com.dorlerex.xjykdx.activity;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
