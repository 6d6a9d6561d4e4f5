package com.quanora.povertyalleviation;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
