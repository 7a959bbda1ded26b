package com.melneren.tac;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
