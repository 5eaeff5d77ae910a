package com.cyvavia.memoria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
