package me.lanbenex.betterballz;

/**
 * Build constants. VERSION_CODE must equal the manifest's versionCode.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 13;
}
