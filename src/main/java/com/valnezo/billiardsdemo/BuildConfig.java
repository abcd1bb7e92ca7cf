package com.valnezo.billiardsdemo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
