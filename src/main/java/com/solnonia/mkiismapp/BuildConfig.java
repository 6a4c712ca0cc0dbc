package com.solnonia.mkiismapp;

/**
 * Build flags. Written by hand: the Maven build runs aapt, which makes R but not this class.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
