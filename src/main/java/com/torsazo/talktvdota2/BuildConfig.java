package com.torsazo.talktvdota2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
