/*
 * Build constants of the app, in place of the file that an Android build would generate.
 */
package com.talvabex.cpbackgroundchanger;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
