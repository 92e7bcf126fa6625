/*
 * J2 main screen dialogs and back key, J11 settings, J12 more apps and J13 ad-free purchase against
 * the billing stand-in.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.talvabex.cpbackgroundchanger.R;

import host.BackendServer;
import host.StoreBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Permission;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import unnamed.AboutFragment;
import unnamed.AdCardAdapter;
import unnamed.AppCardAdapter;
import unnamed.AppPreferences;
import unnamed.AppRatingDialog;
import unnamed.Backend;
import unnamed.BillingHelper;
import unnamed.FeedbackFragment;
import unnamed.HeldLoads;
import unnamed.Inventory;
import unnamed.MarketingApp;
import unnamed.PremiumFragment;
import unnamed.RecommendedAppsFragment;
import unnamed.RequestManager;
import unnamed.SettingsFragment;

/**
 * Tests the main screen's dialogs and back key, the settings rows and the screens they open, the
 * more-apps list, and the store price and purchase checks; every test runs with StoreBilling
 * registered on the application.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Backend {

    @Before
    public void registerTheStore() {
        StoreBilling.register(app());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the main screen with the given showDialog value and calls Backend.run(2) before
     * returning; with 0 the marketing dialog is found on it, with 1 the back key leads to the
     * rating prompt.
     */
    private static NEWCatalogMainActivity main(int showDialog) throws Exception {
        Intent intent = new Intent(app(), NEWCatalogMainActivity.class).putExtra("showDialog", showDialog);
        NEWCatalogMainActivity main = Robolectric.buildActivity(NEWCatalogMainActivity.class, intent).setup().get();
        Backend.run(2);
        return main;
    }

    /**
     * Hosts whatever fragment the intent names in a BaseFragmentActivity, then calls
     * Backend.run(1).
     */
    private static BaseFragmentActivity host(Intent intent) throws Exception {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        Backend.run(1);
        return activity;
    }

    /**
     * The fragment object itself travels as a Serializable extra under EXTRA_FRAGMENT_SIGNUP, the
     * key these screens read to choose what to host.
     */
    private static BaseFragmentActivity host(Serializable fragment) throws Exception {
        return host(new Intent(app(), BaseFragmentActivity.class).putExtra("EXTRA_FRAGMENT_SIGNUP", fragment));
    }

    /** The screen that a settings row opens. */
    private static BaseFragmentActivity row(int id) throws Exception {
        // Opens a fresh settings screen, taps the row and hosts the intent it started; because
        // last() drains the queue, only the newest start is used.
        host(new SettingsFragment()).findViewById(id).performClick();
        return host(last());
    }

    /** The last activity started since the previous call, or null. */
    private static Intent last() {
        // Every queued intent is taken off, so earlier starts cannot be read by the next call;
        // with nothing started, null is returned.
        Intent last = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The text of the mail handed to the chooser. */
    private static String mail(Intent chooser) {
        // The chooser wraps the mail intent in EXTRA_INTENT, and that intent's EXTRA_TEXT is the
        // mail body.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static void installMailApp() {
        // Registers an activity that accepts SENDTO with a mailto scheme and the default category,
        // so a mail intent resolves to something in the package manager.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    @Test
    public void theMainScreenRecommendsAppsAndOpensSettingsWithEachScreenAndMoreApps() throws Exception {
        NEWCatalogMainActivity main = main(0);
        DialogFragment marketing = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("marketing_fragment_name");
        assertEquals(3, ((RecyclerView) marketing.getDialog().findViewById(R.id.listAllColor)).getAdapter().getItemCount());
        // Back on the marketing dialog does not close it but shows an Exit alert.
        marketing.getDialog().onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("Exit", shadowOf(exit).getTitle());
        exit.dismiss();
        // The start button then closes the dialog, so getDialog returns null once Backend has run.
        marketing.getDialog().findViewById(R.id.btnStart).performClick();
        Backend.run(1);
        assertNull(marketing.getDialog());

        main.findViewById(R.id.btnSetting).performClick();
        BaseFragmentActivity settings = host(last());
        // screens[i] is the fragment that rows[i] asks BaseFragmentActivity to host.
        Class<?>[] screens = {AboutFragment.class, FeedbackFragment.class, PremiumFragment.class};
        int[] rows = {R.id.btnAboutUs, R.id.btnFeedBack, R.id.btnPremium};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i], last().getSerializableExtra("EXTRA_FRAGMENT_SIGNUP").getClass());
        }
        // Share starts a chooser instead of a hosted screen.
        settings.findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, last().getAction());

        // More apps sits on the main screen, not on settings, and hosts RecommendedAppsFragment.
        main.findViewById(R.id.btnMoreApp).performClick();
        assertEquals(RecommendedAppsFragment.class, last().getSerializableExtra("EXTRA_FRAGMENT_SIGNUP").getClass());
    }

    @Test
    public void feedbackRefusesBlankTextAndMailsAnyOther() throws Exception {
        installMailApp();
        BaseFragmentActivity feedback = row(R.id.btnFeedBack);
        EditText text = feedback.findViewById(R.id.feedback);
        // Text of spaces only counts as blank, so nothing is started.
        text.setText("  ");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertNull(last());

        text.setText("More frames, please");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The mail body starts with the typed text; more may follow it.
        assertTrue(mail(last()).startsWith("More frames, please"));
    }

    @Test
    public void aboutAsksForThePhonePermissionAndCallsOnlyOnceItIsGranted() throws Exception {
        BaseFragmentActivity about = row(R.id.btnAboutUs);
        String[] callPhone = {Manifest.permission.CALL_PHONE};
        about.findViewById(R.id.abtPhn).performClick();
        // A result with empty name and answer arrays, as when the request is interrupted, must
        // start no call.
        shadowOf(about).receiveResult(last(), Activity.RESULT_CANCELED, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[0]));
        assertNull(last());
        // The same button is tried twice, first denied and then granted, and each tap must ask for
        // CALL_PHONE again.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            about.findViewById(R.id.abtPhn).performClick();
            Intent ask = last();
            assertArrayEquals(callPhone, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // The permission is recorded as granted before the answer arrives, as the platform
                // would have done.
                shadowOf(app()).grantPermissions(callPhone);
            }
            // Robolectric hands the permission answer back as the activity result of the request
            // intent, with the names and results in these two extras.
            shadowOf(about).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", callPhone)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
            if (answer == PackageManager.PERMISSION_DENIED) {
                // A denial shows the permission toast and starts nothing.
                assertEquals(about.getString(R.string.err_permission_denied), ShadowToast.getTextOfLatestToast());
                assertNull(last());
            }
        }
        // Only after the grant does an intent with the phone number start.
        assertEquals("tel:+00 0000000000", last().getDataString());
    }

    @Test
    public void moreAppsShowsTheErrorViewWhenTheBackendIsDownAndLoadsTheAppsOnATap() throws Exception {
        // A server on a free port that is stopped at once gives a URL that refuses connections.
        BackendServer down = new BackendServer(0);
        down.stop();
        System.setProperty("backend.url", down.url());
        // The request queue's cache is cleared so an earlier response for the same URL cannot hide
        // the failure.
        RequestManager.getInstance(app()).getRequestQueue().getCache().clear();
        try {
            BaseFragmentActivity apps = host(new RecommendedAppsFragment());
            View error = apps.findViewById(R.id.errorView);
            Backend.await(() -> error.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, error.getVisibility());

            // With the URL restored, a tap on the error view retries and the list fills with three
            // apps while the error view goes away.
            System.setProperty("backend.url", server.url());
            error.performClick();
            RecyclerView list = apps.findViewById(R.id.listAllApp);
            Backend.await(() -> list.getAdapter().getItemCount() == 3);
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals(View.GONE, error.getVisibility());

            // The second card opens the store page of its app's package.
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.stickerstudio", last().getDataString());

            MarketingApp frames = new MarketingApp();
            frames.setCompressedImg("frames.png");
            frames.setAppLogoCompressedImg("frames-logo.png");
            MarketingApp noBanner = new MarketingApp();
            noBanner.setAppLogoCompressedImg("cards-logo.png");
            // HeldLoads collects, in order, the image URLs the adapters ask for in loads.urls.
            HeldLoads loads = new HeldLoads();
            AdCardAdapter adapter = new AdCardAdapter(apps, loads, new ArrayList<>(Arrays.asList(frames, noBanner)));
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, 0);
            // The same holder is bound to both apps: the app without a banner must not keep the
            // first app's banner, and only the three given URLs are requested, banner before logo.
            adapter.bindViewHolder(card, 0);
            adapter.bindViewHolder(card, 1);
            assertNull(((ImageView) card.itemView.findViewById(R.id.imgBanner)).getDrawable());
            assertEquals(Arrays.asList("frames.png", "frames-logo.png", "cards-logo.png"), loads.urls);

            MarketingApp withLogo = new MarketingApp();
            withLogo.setAppLogoThumbnailImg("frames-logo.png");
            MarketingApp noLogo = new MarketingApp();
            noLogo.setUrl("https://example.com/cards");
            AppCardAdapter appCards = new AppCardAdapter(apps, loads, new ArrayList<>(Arrays.asList(withLogo, noLogo)));
            RecyclerView.ViewHolder appCard = appCards.createViewHolder(list, 0);
            // Binding an app with no logo thumbnail after one with a logo leaves the thumbnail
            // empty.
            appCards.bindViewHolder(appCard, 0);
            appCards.bindViewHolder(appCard, 1);
            assertNull(((ImageView) appCard.itemView.findViewById(R.id.bgThumbnail)).getDrawable());
            appCard.itemView.performClick(); // a card that is in no list has no position: nothing opens
        } finally {
            System.setProperty("backend.url", server.url());
        }
    }

    @Test
    public void moreAppsTakesAGuestLoginWhenTheServerRefusesTheTokenWithoutANewOne() throws Exception {
        // Both codes refuse the stored token; the list still gets its three apps, with at most
        // three refusals counted.
        for (int code : new int[]{401, 400}) {
            refuseTheStoredToken(code);
            RecyclerView list = host(new RecommendedAppsFragment()).findViewById(R.id.listAllApp);
            Backend.run(3);
            assertEquals(3, list.getAdapter().getItemCount());
            assertTrue(server.refusals.get() <= 3);
        }
    }

    /** Rate us, then a tap on the given star as the user makes it. */
    private static AppRatingDialog rate(Activity settings, int stars) {
        // Opens the rating dialog from the settings screen.
        settings.findViewById(R.id.btnRateUs).performClick();
        AppRatingDialog dialog = (AppRatingDialog) ShadowDialog.getLatestDialog();
        // The main looper is idled so the dialog is laid out and the bar has a width before x is
        // computed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RatingBar bar = dialog.findViewById(R.id.ratingStars);
        // x is the middle of the chosen star's fifth of the padded width: with padding 10 on each
        // side, width 520 and stars 2, x = 10 + 500 × 1.5 / 5 = 160.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap, as a finger would.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return dialog;
    }

    @Test
    public void rateUsSendsAHighRatingToTheStoreAndALowOneToTheFeedbackForm() throws Exception {
        installMailApp();
        BaseFragmentActivity settings = host(new SettingsFragment());
        AppRatingDialog low = rate(settings, 2);
        // Two stars open the feedback form inside the dialog.
        assertEquals(View.VISIBLE, low.findViewById(R.id.ratingFormPanel).getVisibility());
        ((EditText) low.findViewById(R.id.ratingFeedback)).setText("Too slow");
        low.findViewById(R.id.ratingSubmit).performClick();
        String text = mail(last());
        // The mail starts with the typed text and carries the rating as [2.0].
        assertTrue(text.startsWith("Too slow") && text.contains("[2.0]"));

        AppRatingDialog high = rate(settings, 5);
        // Five stars send the user to the store page of this app's package and close the dialog.
        assertEquals("market://details?id=" + app().getPackageName(), last().getDataString());
        assertFalse(high.isShowing());
    }

    /** Runs the action and tells whether it ended the process, which is kept from ending. */
    private static boolean exits(Runnable action) {
        boolean[] exited = {false};
        // The manager allows every check except exit: checkExit records the call and throws, so
        // System.exit returns here instead of stopping the JVM, and finally removes the manager
        // again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the exit that was kept from ending the tests
        } finally {
            System.setSecurityManager(null);
        }
        return exited[0];
    }

    @Test
    public void backOnTheMainScreenAsksForARatingAndASecondBackWithinTwoSecondsExits() throws Exception {
        NEWCatalogMainActivity main = main(1);
        // With feedback not yet given, the first back shows the rating dialog and does not exit.
        assertFalse(exits(main::onBackPressed));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRatingDialog);
        ShadowDialog.getLatestDialog().dismiss();

        Backend.run(3);
        // Marking feedback as given turns off the rating prompt, so back now asks for a second
        // press, and the second press exits and finishes the activity.
        AppPreferences.getInstance().setFeedbackGiven(true);
        assertFalse(exits(main::onBackPressed));
        assertEquals("press back again to exit app !", ShadowToast.getTextOfLatestToast());
        assertTrue(exits(main::onBackPressed));
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumAndTheCatalogScreenTakeTheStorePriceAndTheUnpaidStoreLeavesTheAdsOn() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance();
        BaseFragmentActivity premium = row(R.id.btnPremium);
        // The premium screen stores the store's price under purchase_price; await is used because
        // the price is stored some time after the screen opens.
        Backend.await(() -> "$1.99".equals(preferences.sharedPreferences.getString("purchase_price", null)));
        assertEquals("$1.99", preferences.sharedPreferences.getString("purchase_price", null));

        // The purchase button goes to the store, which leaves the purchase unpaid, so ad-free
        // stays off.
        premium.findViewById(R.id.btnPurchase).performClick();
        Backend.run(1);
        assertFalse(preferences.isAdFreePurchased());
        // A new premium screen shows the stored price on its buy button.
        TextView buy = row(R.id.btnPremium).findViewById(R.id.btnPurchaseText);
        assertEquals("Buy ad-free for $1.99", buy.getText().toString());

        // With the price cleared, opening the catalog screen must fetch and store it again.
        preferences.savePurchasePrice(null);
        Robolectric.buildActivity(BackgroundCatalogActivity.class).setup();
        Backend.await(() -> "$1.99".equals(preferences.sharedPreferences.getString("purchase_price", null)));
        assertEquals("$1.99", preferences.sharedPreferences.getString("purchase_price", null));
        assertFalse(preferences.isAdFreePurchased());
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // Signs the purchase text with SHA1withRSA and Base64-encodes the result so it can sit
        // beside the purchase in the owned list.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static Inventory query(String publicKey) throws Exception {
        // A new BillingHelper with the given Base64 public key is set up and then asked for the
        // inventory including ad_free; a BillingException inside the callback becomes an
        // AssertionError so the test fails.
        BillingHelper helper = new BillingHelper(app(), publicKey);
        Inventory[] inventory = new Inventory[1];
        helper.startSetup(setup -> {
            try {
                helper.queryInventoryAsync(true, Collections.singletonList("ad_free"), (result, found) -> inventory[0] = found);
            } catch (BillingHelper.BillingException e) {
                throw new AssertionError(e);
            }
        });
        // Waits for the inventory callback, then disposes the helper so each query starts on a
        // fresh one.
        Backend.await(() -> inventory[0] != null);
        helper.dispose();
        return inventory[0];
    }

    @Test
    public void aPurchaseCountsOnlyWhenItsSignatureVerifiesUnderTheKey() throws Exception {
        // A fresh 2048-bit RSA pair; its public key goes to BillingHelper as Base64 of the X.509
        // encoding.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String purchase = "{\"productId\":\"ad_free\",\"purchaseToken\":\"token\",\"purchaseState\":0}";
        try {
            StoreBillingService.ownedPurchases.add(new StoreBillingService.OwnedPurchase(purchase, sign(keys.getPrivate(), purchase)));
            // Signed by the matching private key, the purchase is found; checked against the app's
            // PaymentKey, it is not.
            assertNotNull(query(publicKey).getPurchase("ad_free"));
            assertNull(query(app().getString(R.string.PaymentKey)).getPurchase("ad_free"));

            // The same purchase with a signature from another key pair is not found under the
            // first key.
            StoreBillingService.ownedPurchases.set(0, new StoreBillingService.OwnedPurchase(purchase,
                    sign(generator.generateKeyPair().getPrivate(), purchase)));
            assertNull(query(publicKey).getPurchase("ad_free"));
        } finally {
            // The owned list is static, so it is emptied for the other tests.
            StoreBillingService.ownedPurchases.clear();
        }
    }
}
