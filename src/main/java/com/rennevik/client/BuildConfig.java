package com.rennevik.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
