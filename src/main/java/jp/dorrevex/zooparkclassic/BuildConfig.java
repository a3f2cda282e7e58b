package jp.dorrevex.zooparkclassic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
