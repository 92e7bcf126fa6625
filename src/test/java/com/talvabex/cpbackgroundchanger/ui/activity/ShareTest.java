/*
 * J9 share screen and J10 My designs.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;
import com.talvabex.cpbackgroundchanger.ui.BgChangerApplication;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import unnamed.AppRatingDialog;
import unnamed.Backend;
import unnamed.CategoryImageAdapter;
import unnamed.HeldLoads;
import unnamed.InHouseAdAdapter;
import unnamed.MarketingApp;
import unnamed.MarketingRepository;
import unnamed.MyDesign;
import unnamed.SavedDesignsFragment;
import unnamed.ShareImageFragment;
import unnamed.WallpaperInserter;

/**
 * Native graphics mode gives real bitmaps, so the tests can read pixel colours and image widths
 * from the files they write.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends Backend {

    /** Each test has its own storage directory; FileProvider keeps the first one it saw in a static cache. */
    @Before
    public void forgetStorageRoots() throws Exception {
        // sCache is private, so reflection opens it; clearing the map makes the next content URI
        // use this test's storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a solid red PNG of the given width and 400 pixels high to external storage; tests
     * tell files apart by width, such as 200 for the older design and 300 for the newer.
     */
    private static File png(String name, int width) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts the share screen for the file and returns the controller, so tests can pause and
     * resume it later.
     */
    private static ActivityController<ShareImgActivity> share(File file) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImgActivity.class)
                .putExtra("img_file_path", file.getAbsolutePath());
        ActivityController<ShareImgActivity> controller = Robolectric.buildActivity(ShareImgActivity.class, intent).setup();
        Backend.run(2);
        return controller;
    }

    @Test
    public void thePromosComeAfterARefusalWithoutANewTokenAndHideWhenTheNetworkFails() throws Exception {
        // With the token refused (401), the promo list still fills with three apps after a single
        // refusal.
        refuseTheStoredToken(401);
        ShareImgActivity refused = share(png("refused.png", 300)).get();
        assertEquals(3, ((RecyclerView) refused.findViewById(R.id.listAllAd)).getAdapter().getItemCount());
        assertEquals(1, server.refusals.get());
        int closedPort;
        // Binding port 0 takes a free port; closing the socket leaves a port on which connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + closedPort);
        try {
            // When the promos cannot be fetched, the promo area is gone.
            assertEquals(View.GONE, share(png("offline.png", 300)).get().findViewById(R.id.layAdvertise).getVisibility());
        } finally {
            System.setProperty("backend.url", server.url());
        }
    }

    /**
     * Checks that the intent targets BaseFragmentActivity, hosts it and calls Backend.run(2).
     */
    private static BaseFragmentActivity open(Intent intent) throws Exception {
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        Backend.run(2);
        return activity;
    }

    private static void assertSends(Intent intent, File file, String pkg) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(pkg, intent.getPackage());
        // The stream is the FileProvider URI made of the provider authority, the external_files
        // path name and the file name; for sent.png it ends in /external_files/sent.png.
        assertEquals(Uri.parse("content://com.talvabex.cpbackgroundchanger.provider/external_files/" + file.getName()),
                intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Change the background of your photos with Background Changer:"));
    }

    @Test
    public void theShareScreenShowsTheFileAndThePromosAndOpensItFullScreenOrGoesHome() throws Exception {
        File file = png("shown.png", 300);
        ShareImgActivity activity = share(file).get();
        ImageView image = activity.findViewById(R.id.imageViewTest);
        // The centre pixel of the shown bitmap is red, so the file written by png() is the one
        // displayed.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layAdvertise).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.listAllAd)).getAdapter().getItemCount());
        // The messenger and mail buttons are not shown on this screen.
        assertFalse(activity.findViewById(R.id.btnMessenger).isShown() || activity.findViewById(R.id.btnEmail).isShown());

        image.performClick();
        BaseFragmentActivity full = open(shadowOf(activity).getNextStartedActivity());
        // The full-screen view's source width is 300, the width of the written file.
        assertEquals(300, ((SubsamplingScaleImageView) full.findViewById(R.id.finalImg)).getSWidth());
        // Full screen opened from the share screen hides its own share buttons.
        assertEquals(View.GONE, full.findViewById(R.id.layout_Share_Button).getVisibility());

        activity.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(NEWCatalogMainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to the main screen with showDialog set to 1.
        assertEquals(1, home.getIntExtra("showDialog", 0));
    }

    @Test
    public void eachShareButtonSendsTheFilesContentUri() throws Exception {
        File file = png("sent.png", 300);
        ShareImgActivity activity = share(file).get();
        // buttons[i] must send to packages[i]; the general share button names no package.
        int[] buttons = {R.id.btnShare, R.id.btnWP, R.id.btnInsta, R.id.btnFB};
        String[] packages = {null, "com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertSends(shadowOf(activity).getNextStartedActivity(), file, packages[i]);
        }
    }

    @Test
    public void theUnstartedShareFragmentTakesAGuestLoginForARefusedTokenAndCachesTheAppsWithoutItsHeaderRow() throws Exception {
        // the stand-in has promoted links for the sub category that the other screens ask for
        BgChangerApplication.subCategoryId = 153;
        try {
            for (int code : new int[]{401, 400}) {
                // The cached list is emptied first so each code is checked on a fresh fetch.
                MarketingRepository.getInstance().marketingItems = new ArrayList<>();
                refuseTheStoredToken(code);
                open(new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                        .putExtra("EXTRA_FRAGMENT_SIGNUP", new ShareImageFragment()));
                Backend.run(2);
                // Refusals stay at three or fewer for each code.
                assertTrue(server.refusals.get() <= 3);
                ArrayList<MarketingApp> cached = MarketingRepository.getInstance().marketingItems;
                // Three apps are cached and no slot holds null, so the list's header row is not
                // stored among them.
                assertEquals(3, cached.size());
                assertFalse(cached.contains(null));
            }
        } finally {
            // subCategoryId is static, so it is set to 154 afterwards whatever the outcome.
            BgChangerApplication.subCategoryId = 154;
        }
    }

    private static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Backend.run(1);
    }

    @Test
    public void deleteRemovesTheFileAndItsDesignAndClosesOnlyAfterDelete() throws Exception {
        File file = png("deleted.png", 300);
        // A design row with this file's path is inserted so delete has a row to remove.
        new WallpaperInserter(RuntimeEnvironment.getApplication()).insertDesign(file.getAbsolutePath());
        ShareImgActivity activity = share(file).get();
        activity.findViewById(R.id.btnDel).performClick();
        // No leaves the file in place and keeps the screen open.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnDel).performClick();
        // Yes removes the file, finishes the screen and deletes the design row with that path.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(BusinessCardContentProvider.CONTENT_URI,
                null, "url = ?", new String[]{file.getAbsolutePath()}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    private static AppRatingDialog resumeAndPrompt(ActivityController<ShareImgActivity> controller) throws Exception {
        // The dialog from before the resume is kept so an old dialog is not counted as a new
        // prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        Backend.run(2);
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns the new rating dialog, or null when the resume showed none or showed another
        // kind.
        return latest != before && latest instanceof AppRatingDialog ? (AppRatingDialog) latest : null;
    }

    private static void tapLastStar(AppRatingDialog dialog) {
        RatingBar stars = dialog.findViewById(R.id.ratingStars);
        // x is two pixels inside the right edge, on the last star, and y is the middle of the bar;
        // the up comes 50 ms after the down, a plain tap.
        float x = stars.getWidth() - 2, y = stars.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theRatingPromptComesOnTheFirstResumeAndEveryThirdUntilFeedbackIsGiven() throws Exception {
        ActivityController<ShareImgActivity> controller = share(png("rated.png", 300));
        // The first resume happens inside share(), and it prompts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppRatingDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Resumes 2 and 3 do not prompt; the fourth does, three resumes after the first.
        assertNull(resumeAndPrompt(controller));
        assertNull(resumeAndPrompt(controller));
        AppRatingDialog fourth = resumeAndPrompt(controller);
        assertNotNull(fourth);

        // Tapping the last star opens this app's store page and marks feedback as given, so
        // resumes 5 to 7 show none, including 7, where the next prompt would otherwise fall.
        tapLastStar(fourth);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.talvabex.cpbackgroundchanger", store.getDataString());
        for (int resume = 5; resume <= 7; resume++) {
            assertNull(resumeAndPrompt(controller));
        }
    }

    @Test
    public void myDesignsListsTheNewestFirstOpensItFullScreenAndDeletesAfterYes() throws Exception {
        WallpaperInserter designs = new WallpaperInserter(RuntimeEnvironment.getApplication());
        // Widths 200 and 300 tell the two designs apart later; newer is inserted last.
        File older = png("older.png", 200);
        File newer = png("newer.png", 300);
        designs.insertDesign(older.getAbsolutePath());
        designs.insertDesign(newer.getAbsolutePath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEWCatalogMainActivity.class).putExtra("showDialog", 1);
        NEWCatalogMainActivity main = Robolectric.buildActivity(NEWCatalogMainActivity.class, intent).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        Backend.run(3);
        RecyclerView list = null;
        // The list is taken from the SavedDesignsFragment among the main screen's fragments
        // because the same list id is also used on another tab.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SavedDesignsFragment) list = fragment.getView().findViewById(R.id.listAllImgByCat);
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // The first card opens full screen with width 300, so it is the newer design: newest
        // first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.run(1);
        BaseFragmentActivity full = open(shadowOf(main).getNextStartedActivity());
        assertEquals(300, ((SubsamplingScaleImageView) full.findViewById(R.id.finalImg)).getSWidth());
        full.findViewById(R.id.btnWP).performClick();
        assertSends(shadowOf(full).getNextStartedActivity(), newer, "com.whatsapp");

        // A long press asks before deleting: no keeps both cards, yes removes the first card and
        // its row, leaving only the older path in the provider.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BusinessCardContentProvider.CONTENT_URI, new String[]{"url"}, "url IS NOT NULL", null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(older.getAbsolutePath(), rows.getString(0));
        }

        // A null design still gives one child view.
        list.setAdapter(new CategoryImageAdapter(main, new HeldLoads(), new ArrayList<>(Arrays.asList((MyDesign) null))));
        Backend.run(1);
        assertEquals(1, list.getChildCount());

        HeldLoads loads = new HeldLoads();
        MyDesign design = new MyDesign();
        design.url = older.getAbsolutePath();
        CategoryImageAdapter designCards = new CategoryImageAdapter(main, loads, new ArrayList<>(Arrays.asList(design)));
        RecyclerView.ViewHolder designCard = designCards.createViewHolder(list, designCards.getItemViewType(0));
        designCards.bindViewHolder(designCard, 0);
        // After binding, a design card's progress bar is visible.
        assertEquals(View.VISIBLE, designCard.itemView.findViewById(R.id.progressBar).getVisibility());

        MarketingApp promo = new MarketingApp();
        promo.setCompressedImg("promo.png");
        InHouseAdAdapter promos = new InHouseAdAdapter(main, loads, new ArrayList<>(Arrays.asList(promo, new MarketingApp())));
        RecyclerView.ViewHolder promoCard = promos.createViewHolder(list, promos.getItemViewType(0));
        View spinner = promoCard.itemView.findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE); // as a finished load leaves it
        // Binding again must show the spinner even when an earlier load had hidden it.
        promos.bindViewHolder(promoCard, 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The second app has no image, so binding it clears the image left by the first.
        promos.bindViewHolder(promoCard, 1);
        assertNull(((ImageView) promoCard.itemView.findViewById(R.id.imageView)).getDrawable());
    }
}
