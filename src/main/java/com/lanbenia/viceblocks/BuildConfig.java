package com.lanbenia.viceblocks;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
