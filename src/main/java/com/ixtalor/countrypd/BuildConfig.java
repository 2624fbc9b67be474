package com.ixtalor.countrypd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
