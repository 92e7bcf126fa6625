/*
 * Hides the status bar for an activity, keeps it hidden, and dismisses the soft keyboard.
 * enterImmersiveMode applies the fullscreen flag once, then installs a listener on the window's
 * decor view that hides the bar again one second after it reappears.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Helper functions for fullscreen mode and the soft keyboard.
 */
public final class ImmersiveUi {

    /**
     * Enable fullscreen mode.
     *
     * <p>On API 16 and above this hides the status bar and the action bar;
     * on older platforms the window is made fullscreen instead. Whenever the
     * status bar shows again, it is hidden again after one second.
     */
    @SuppressWarnings("deprecation")
    public static void enterImmersiveMode(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Hide UI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This flag hides the status bar only; the navigation bar stays visible.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {actionBar.hide();}
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The view keeps one such listener, so calling this again replaces the previous one.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The bit is clear when the status bar is showing again, for example after the
                // user swipes it down.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The status bar is visible again; hide it after a delay
                    new Handler().postDelayed(new Runnable() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            // This snippet hides the system bars.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                // Hide UI
                                ActionBar actionBar = activity.getActionBar();
                                if (actionBar != null) {actionBar.hide();}
                            } else {
                                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        }
                    }, 1000);
                }
            }
        });

    }

    /**
     * Helper function to hide keyboard
     * @param activity Activity whose window the keyboard is hidden from
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token, so the keyboard is hidden whichever view holds focus; flags
        // 0 means no extra conditions.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
