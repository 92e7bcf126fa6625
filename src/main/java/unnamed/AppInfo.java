/*
 * Reads facts about the installed app for display and for the details appended to e-mails: its
 * version name from the package manager and its package name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppInfo {
    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    /**
     * The versionName of the installed package, or an empty string when the package manager does
     * not know it.
     */
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getPackageName() {
        return context.getPackageName();
    }
}
