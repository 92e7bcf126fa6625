/*
 * J1 launch, J3 featured tab, J2 promo slideshow and J14 token renewal, against the backend
 * stand-in.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

import host.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import unnamed.AppPreferences;
import unnamed.Backend;
import unnamed.FeaturedResponse;

/**
 * Each test starts activities under Robolectric and checks what they store and start; the server
 * field and its refusal counter are inherited from Backend, which the tests extend.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Backend {

    /**
     * Builds the splash screen through its full setup, then waits until the application reports a
     * started activity and returns that intent, which is the screen the splash hands over to.
     */
    private static Intent launch() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled; getNextStartedActivity
        // takes the intent off Robolectric's queue, so the condition has to store it rather than
        // read it a second time.
        Backend.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Counts provider rows that match one selection with one bound argument, for example
     * featuredRows("is_cache = ?", "1"); the try block closes the cursor.
     */
    private static int featuredRows(String selection, String value) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BusinessCardContentProvider.CONTENT_URI, null, selection, new String[]{value}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void launchLogsInAndOpensTheCatalogWithTheFeaturedImagesStoredOnce() throws Exception {
        // The first launch starts with no session token, so the login step is exercised.
        assertNull(AppPreferences.getInstance().getSessionToken());

        Intent main = launch();
        assertEquals(NEWCatalogMainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(AppPreferences.getInstance().getSessionToken());
        FeaturedResponse featured = (FeaturedResponse) main.getSerializableExtra("featured_data");
        assertEquals(4, featured.getData().getImageList().size());
        assertEquals(4, featuredRows("img_id > ?", "0"));
        // The cache flag is waited for because the four rows can exist before all of them have
        // is_cache set to 1.
        Backend.await(() -> featuredRows("is_cache = ?", "1") == 4);
        assertEquals(4, featuredRows("is_cache = ?", "1"));

        // A second launch fetches the same four images again; the count staying at 4 shows they
        // are not inserted twice.
        launch();
        assertEquals(4, featuredRows("img_id > ?", "0"));
    }

    @Test
    public void anExpiredTokenIsReplacedBeforeTheRetry() throws Exception {
        // A token the server will not accept is stored before launch.
        AppPreferences.getInstance().saveSessionToken("expired");

        Intent main = launch();
        // The token after launch differs from the stored one while the featured data still
        // arrives, so the request went through again with a new token.
        assertNotEquals("expired", AppPreferences.getInstance().getSessionToken());
        assertEquals(4, ((FeaturedResponse) main.getSerializableExtra("featured_data")).getData().getImageList().size());
        Backend.run(3);
        // No further screen is started after the retry.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRefusalWithoutANewTokenOrA400LeadsToOneGuestLoginPerRequest() throws Exception {
        // Both refusal codes go through the same steps: a launch, then a main screen.
        for (int code : new int[]{401, 400}) {
            refuseTheStoredToken(code);
            Intent main = launch();
            assertEquals(4, ((FeaturedResponse) main.getSerializableExtra("featured_data")).getData().getImageList().size());
            Backend.run(3);
            // After the launch the refusal counter reads 3; after the main screen it reads 1, so
            // the count does not carry over from the launch.
            assertEquals(3, server.refusals.get());

            refuseTheStoredToken(code);
            // Origin 100 with no featured data still loads the three promo pages.
            assertEquals(3, ((ViewPager) main(100, null).findViewById(R.id.pagerAdvertise)).getAdapter().getCount());
            assertEquals(1, server.refusals.get());
        }
    }

    /**
     * Opens the main screen with the origin code, the featured data (null is allowed) and
     * showDialog 1, and calls Backend.run(2) before returning, so callers read views only after
     * it.
     */
    private static NEWCatalogMainActivity main(int origin, FeaturedResponse featured) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEWCatalogMainActivity.class)
                .putExtra("from_activity", origin).putExtra("featured_data", featured).putExtra("showDialog", 1);
        NEWCatalogMainActivity activity = Robolectric.buildActivity(NEWCatalogMainActivity.class, intent).setup().get();
        Backend.run(2);
        return activity;
    }

    /**
     * The list is looked up inside the tab pager, so only the featured tab's list is matched.
     */
    private static RecyclerView featuredList(NEWCatalogMainActivity activity) {
        return activity.findViewById(R.id.viewpager).findViewById(R.id.listAllImgByCat);
    }

    @Test
    public void theFeaturedTabListsTheGivenImagesOrTheCachedRowsOrItsEmptyView() throws Exception {
        // Two images are given; the second has only an id, and the list still counts it.
        FeaturedResponse featured = new Gson().fromJson("{\"data\":{\"image_list\":[{\"img_id\":7,"
                + "\"original_compressed_img\":\"" + server.url() + "/images/sunset.png\"},{\"img_id\":8}]}}", FeaturedResponse.class);
        NEWCatalogMainActivity fromSplash = main(100, featured);
        RecyclerView list = featuredList(fromSplash);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping the first card opens the editor with that image's URL as bg_image.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editor = shadowOf(fromSplash).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(server.url() + "/images/sunset.png", editor.getStringExtra("bg_image"));

        // Origin 200 with no featured data and no rows in the provider shows the empty view.
        View empty = main(200, null).findViewById(R.id.viewpager).findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Rows 1 and 2 get is_cache 1 and row 3 gets 0, so the expected count of 2 shows that only
        // cached rows are listed.
        for (int id = 1; id <= 3; id++) {
            ContentValues row = new ContentValues();
            row.put("img_id", id);
            row.put("is_cache", id == 3 ? 0 : 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(BusinessCardContentProvider.CONTENT_URI, row);
        }
        assertEquals(2, featuredList(main(200, null)).getAdapter().getItemCount());
    }

    @Test
    public void thePromoPagerShowsTheLinksAndHidesWhenThereAreNone() throws Exception {
        NEWCatalogMainActivity withLinks = main(100, null);
        assertEquals(View.VISIBLE, withLinks.findViewById(R.id.layAdvertisePager).getVisibility());
        assertEquals(3, ((ViewPager) withLinks.findViewById(R.id.pagerAdvertise)).getAdapter().getCount());

        // A copy of the server data with the value "153/Android" replaced by "none" is served by a
        // second server on a free port (0), and backend.url then points at it.
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")))
                .replace("\"153/Android\"", "\"none\"").getBytes());
        BackendServer noLinks = new BackendServer(0, data.toString());
        System.setProperty("backend.url", noLinks.url());
        try {
            // The token is cleared so the screen starts without the token from earlier requests.
            AppPreferences.getInstance().saveSessionToken(null);
            assertEquals(View.GONE, main(100, null).findViewById(R.id.layAdvertisePager).getVisibility());
        } finally {
            // The second server is stopped and backend.url set back so later tests reach the
            // shared server.
            noLinks.stop();
            System.setProperty("backend.url", server.url());
        }
    }
}
