package com.rennolio.splatter.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
