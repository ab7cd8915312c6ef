package com.ixdetro.pictalk;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
