/*
 * Build constants of the app, in place of the file that an Android build would generate.
 */
package com.talvabex.cpbackgroundchanger;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talvabex.cpbackgroundchanger";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
