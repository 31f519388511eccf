package com.pc.knowledge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
