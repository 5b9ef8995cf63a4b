package com.torrotec.mcoupon;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
