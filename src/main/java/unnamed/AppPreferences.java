/*
 * The app's stored settings in one SharedPreferences file: the session token, the ad-free and
 * restore flags with the purchase price, the feedback flag and resume counter, and the device
 * registration flag. BgChangerApplication sets it up once with init; getInstance() then needs no
 * context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences {
    private static final String PREFS_NAME = "bg_changer_prefs";
    private static final String KEY_SESSION_TOKEN = "session_token";
    private static final String KEY_AD_FREE_PURCHASED = "is_ad_free_purchased";
    private static final String KEY_RESTORE_PURCHASED = "is_restore_purchased";
    private static final String KEY_PURCHASE_PRICE = "purchase_price";
    private static final String KEY_FEEDBACK_GIVEN = "is_feedback_given";
    private static final String KEY_FEEDBACK_COUNTER = "feedback_counter";
    private static final String KEY_DEVICE_REGISTERED = "is_device_registered";

    /**
     * Holds the instance built by init; it stays null until init runs, so getInstance called
     * earlier returns null.
     */
    private static AppPreferences instance;

    /**
     * The application context; PremiumFragment reads the default price string through it.
     */
    public final Context context;
    /**
     * PremiumFragment reads "purchase_price" from it directly.
     */
    public final SharedPreferences sharedPreferences;

    private AppPreferences(Context context) {
        // Keeps the application context rather than the one passed in, since the instance lives in
        // a static field for the whole process.
        this.context = context.getApplicationContext();
        this.sharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Each call builds a new instance over the same preferences file, so an older instance
        // someone still holds reads and writes the same values.
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public String getSessionToken() {
        // Null until a token has been saved.
        return sharedPreferences.getString(KEY_SESSION_TOKEN, null);
    }

    public void saveSessionToken(String token) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getSessionToken right after returns the new token.
        sharedPreferences.edit().putString(KEY_SESSION_TOKEN, token).apply();
    }

    public boolean isAdFreePurchased() {
        return sharedPreferences.getBoolean(KEY_AD_FREE_PURCHASED, false);
    }

    public void setAdFreePurchased(boolean purchased) {
        sharedPreferences.edit().putBoolean(KEY_AD_FREE_PURCHASED, purchased).apply();
    }

    public boolean isRestorePurchased() {
        return sharedPreferences.getBoolean(KEY_RESTORE_PURCHASED, false);
    }

    public void setRestorePurchased(boolean restored) {
        sharedPreferences.edit().putBoolean(KEY_RESTORE_PURCHASED, restored).apply();
    }

    /**
     * No getter is defined for the price; PremiumFragment reads it from sharedPreferences
     * directly.
     */
    public void savePurchasePrice(String price) {
        sharedPreferences.edit().putString(KEY_PURCHASE_PRICE, price).apply();
    }

    public boolean isFeedbackGiven() {
        return sharedPreferences.getBoolean(KEY_FEEDBACK_GIVEN, false);
    }

    public void setFeedbackGiven(boolean given) {
        sharedPreferences.edit().putBoolean(KEY_FEEDBACK_GIVEN, given).apply();
    }

    public int getFeedbackCounter() {
        // Starts at 0 on a fresh install.
        return sharedPreferences.getInt(KEY_FEEDBACK_COUNTER, 0);
    }

    public void saveFeedbackCounter(int counter) {
        sharedPreferences.edit().putInt(KEY_FEEDBACK_COUNTER, counter).apply();
    }

    /**
     * The flag is only written here; nothing in this class reads it back.
     */
    public void setDeviceRegistered(boolean registered) {
        sharedPreferences.edit().putBoolean(KEY_DEVICE_REGISTERED, registered).apply();
    }
}
