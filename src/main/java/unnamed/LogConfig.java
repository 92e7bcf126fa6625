/*
 * Whether debug logging is on; it follows the build's DEBUG flag.
 */
package unnamed;

import com.talvabex.cpbackgroundchanger.BuildConfig;

public final class LogConfig {
    public static final boolean debug = BuildConfig.DEBUG;
}
