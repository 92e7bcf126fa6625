/*
 * J4 catalog sync and categories tab, and J5 background catalog, against the backend stand-in.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppPreferences;
import unnamed.Backend;
import unnamed.BackgroundAdapter;
import unnamed.BackgroundImages;
import unnamed.BgCategory;
import unnamed.BgCategoryCallback;
import unnamed.BgCategoryFragment;
import unnamed.BgImageListFragment;
import unnamed.CatImageAdapter;
import unnamed.CatalogImage;
import unnamed.CatalogSyncManager;
import unnamed.HeldLoads;
import unnamed.ImageListItem;
import unnamed.ListImageAdapter;
import unnamed.PhotoListAdapter;
import unnamed.StickerAdapter;
import unnamed.StickerListFragment;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends Backend {

    /**
     * Counts every catalog row the provider returns for the catalogs URI, with no selection or
     * sort; the try-with-resources block closes the cursor after the count is read.
     */
    private static int catalogRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Building a CatalogSyncManager on the application is all it takes to start a sync here, since
     * the instance is not kept; the helper then waits until the provider holds three catalog rows,
     * the count every test below expects after one sync.
     */
    private static void sync() throws Exception {
        new CatalogSyncManager(RuntimeEnvironment.getApplication());
        Backend.await(() -> catalogRows() == 3);
    }

    /**
     * The second sync runs over rows the first one already wrote, so it must update them in place:
     * three rows before and three after, not six.
     */
    @Test
    public void theSyncMirrorsTheCatalogsAndUpdatesThemOnTheNextSync() throws Exception {
        sync();
        new CatalogSyncManager(RuntimeEnvironment.getApplication());
        Backend.run(2);
        assertEquals(3, catalogRows());
    }

    @Test
    public void theCategoriesTabListsLateCatalogsFiltersAndOpensOne() throws Exception {
        // The catalog screen is set up before any sync, so the categories tab has to pick up
        // catalogs that arrive after it was built.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEWCatalogMainActivity.class).putExtra("showDialog", 1);
        NEWCatalogMainActivity main = Robolectric.buildActivity(NEWCatalogMainActivity.class, intent).setup().get();
        sync();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab index 1 is the categories tab; it lists all three synced catalogs.
        Backend.run(1);
        RecyclerView list = main.findViewById(R.id.listAllCategory);
        assertEquals(3, list.getAdapter().getItemCount());

        EditText search = main.findViewById(R.id.searchIP);
        // "Se" narrows the three catalogs to one, and "zzz" matches none, which must show the
        // empty view.
        search.setText("Se");
        Backend.run(1);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("zzz");
        Backend.run(1);
        // The empty view is looked up from the list's parent because it sits beside the
        // RecyclerView, not inside it.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.emptyView).getVisibility());

        search.setText("");
        Backend.run(1);
        // With the filter cleared again all three rows are back, and the row at position 1 is the
        // catalog with id 12, which its tap must pass on as catalog_id.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BackgroundCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("catalog_id", -1));
    }

    /**
     * Sets up the catalog screen for catalogId and returns the BgImageListFragment whose
     * user-visible hint is set, that is, the page the screen actually shows; several pages can be
     * attached at once, so the hint tells them apart. Throws AssertionError when no page is shown.
     */
    private static BgImageListFragment openCatalog(int catalogId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundCatalogActivity.class).putExtra("catalog_id", catalogId);
        BackgroundCatalogActivity activity = Robolectric.buildActivity(BackgroundCatalogActivity.class, intent).setup().get();
        Backend.run(3);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BgImageListFragment && fragment.getUserVisibleHint()) return (BgImageListFragment) fragment;
        }
        throw new AssertionError("no catalog page shown");
    }

    @Test
    public void theCatalogScreenOpensOnTheChosenCatalogWithItsImages() throws Exception {
        sync();
        // Catalog 12 holds two images; tapping the second must start BackgroundActivity with a
        // bg_image ending in night.png.
        BgImageListFragment sea = openCatalog(12);
        assertEquals(12, sea.getArguments().getInt("catalog_id"));
        RecyclerView grid = sea.getView().findViewById(R.id.listBgImg);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.run(1);
        Intent editor = shadowOf(sea.getActivity()).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("bg_image").endsWith("/images/night.png"));

        // Id -1 opens the featured list, which has three images.
        RecyclerView featured = openCatalog(-1).getView().findViewById(R.id.listBgImg);
        assertEquals(3, featured.getAdapter().getItemCount());

        // Catalog 14 has no images, so its page shows the empty view instead of a grid.
        BgImageListFragment empty = openCatalog(14);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void placeholderRowsGetAHolderAndARecycledCategoryCardShowsOnlyItsOwnImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // HeldLoads keeps each image load the adapters ask for in loads.results, in request order,
        // so the test can answer a chosen load by hand and at a chosen time.
        HeldLoads loads = new HeldLoads();
        BackgroundImages ad = new BackgroundImages();
        ad.setBackgroundImgId(-999);
        ArrayList<CatalogImage> loading = new ArrayList<>(Arrays.asList((CatalogImage) null));
        // Each adapter gets a list with a null row, a row still loading, and must produce one
        // child per item; a null row that got no view holder would leave the child count below the
        // item count.
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new BackgroundAdapter(activity, loads, new ArrayList<>(Arrays.asList(ad, null)), list),
                new ListImageAdapter(activity, loads, loading), new StickerAdapter(activity, loads, loading),
                new CatImageAdapter(activity, loads, new ArrayList<>(Arrays.asList((ImageListItem) null))))) {
            list.setAdapter(adapter);
            Backend.run(1);
            assertEquals(adapter.getItemCount(), list.getChildCount());
        }

        BgCategory sea = new BgCategory();
        sea.setCategoryImg("sea.png");
        BgCategory sky = new BgCategory();
        sky.setCategoryImg("sky.png");
        PhotoListAdapter categories = new PhotoListAdapter(activity, loads, new ArrayList<>(Arrays.asList(sea, sky)), null);
        RecyclerView.ViewHolder card = categories.createViewHolder(list, 0);
        ImageView thumbnail = card.itemView.findViewById(R.id.bgThumbnail);
        Bitmap seaImage = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Bitmap skyImage = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Trace: bind 0 asks for load 0, and its answer arrives before the card is rebound to 1
        // (load 1), which must clear the image. Then bind 0 (load 2) and bind 1 (load 3): the late
        // answer to load 2 must be ignored, and only load 3, sky, shows.
        categories.bindViewHolder(card, 0);
        loads.results.get(0).onResult(seaImage, null);
        categories.bindViewHolder(card, 1);
        assertNull(thumbnail.getDrawable());
        categories.bindViewHolder(card, 0);
        categories.bindViewHolder(card, 1);
        loads.results.get(2).onResult(seaImage, null);
        assertNull(thumbnail.getDrawable());
        loads.results.get(3).onResult(skyImage, null);
        assertSame(skyImage, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        ImageListItem shown = new ImageListItem();
        shown.setDisplayCompressedImg("sea.png");
        // A second item with no image, bound into the holder that showed sea.png, must clear the
        // front card rather than keep the old picture.
        CatImageAdapter images = new CatImageAdapter(activity, loads, new ArrayList<>(Arrays.asList(shown, new ImageListItem())));
        RecyclerView.ViewHolder imageCard = images.createViewHolder(list, images.getItemViewType(0));
        images.bindViewHolder(imageCard, 0);
        images.bindViewHolder(imageCard, 1);
        assertNull(((ImageView) imageCard.itemView.findViewById(R.id.frontCard)).getDrawable());
    }

    @Test
    public void anEmptyCatalogsReplyBeforeItsGridIsBuiltLeavesTheScreenWhole() throws Exception {
        sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundCatalogActivity.class).putExtra("catalog_id", 14);
        // The activity is only created, not started, and the page is added by hand with commitNow,
        // so catalog 14's empty reply comes before the grid is built; the fragment must stay added
        // afterwards.
        BackgroundCatalogActivity created = Robolectric.buildActivity(BackgroundCatalogActivity.class, intent).create().get();
        created.getSupportFragmentManager().beginTransaction().add(BgImageListFragment.newInstance(14, 0, 2), null).commitNow();
        Backend.run(2);
        assertTrue(created.getSupportFragmentManager().getFragments().get(0).isAdded());
    }

    /** Hosts the unstarted categories grid, which asks its activity for this callback. */
    public static class CategoriesHost extends AppCompatActivity implements BgCategoryCallback {
        @Override
        public void onFragmentCreated() {
        }
    }

    @Test
    public void aFailedNextPageOfCategoriesTakesItsLoadingRowAway() throws Exception {
        sync();
        // The categories fragment is attached to CategoriesHost because the grid asks its activity
        // for the callback.
        BgCategoryFragment categories = new BgCategoryFragment();
        Robolectric.buildActivity(CategoriesHost.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, categories).commitNow();
        // the first page went out with the good token; the next one is refused with a plain error
        refuseTheStoredToken(500);
        Backend.run(3);
        // After the refused next page only two items remain; a loading row left behind by the
        // failed page would raise this count.
        assertEquals(2, ((RecyclerView) categories.getView().findViewById(R.id.listAllImage)).getAdapter().getItemCount());
    }

    @Test
    public void aGuestLoginThatAnswersAfterTheCategoriesWereLeftShowsNoDialog() throws Exception {
        ActivityController<CategoriesHost> host = Robolectric.buildActivity(CategoriesHost.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BgCategoryFragment()).commitNow();
        // The host is paused, stopped and destroyed before the guest login answers, so no dialog
        // may be showing once that answer arrives.
        host.pause().stop().destroy();
        Backend.run(2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRefusedTokenOnTheCatalogGridsAndCategoriesLeadsToAGuestLoginAndTheContent() throws Exception {
        sync();
        FragmentActivity catalog = openCatalog(12).getActivity();
        FragmentActivity categoriesHost = Robolectric.buildActivity(CategoriesHost.class).setup().get();
        // Both refusal codes are tried, each against all three fragments. The three arrays run in
        // parallel: fragment i, the id of its list, and the item count it must reach (two grid
        // images, three categories).
        for (int code : new int[]{401, 400}) {
            Fragment[] fragments = {BgImageListFragment.newInstance(12, 0, 2), StickerListFragment.newInstance(12, 0, 2), new BgCategoryFragment()};
            int[] lists = {R.id.listBgImg, R.id.listBgImg, R.id.listAllImage};
            int[] counts = {2, 2, 3};
            for (int i = 0; i < fragments.length; i++) {
                refuseTheStoredToken(code);
                (i < 2 ? catalog : categoriesHost).getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragments[i]).commitNow();
                Backend.run(3);
                assertEquals(counts[i], ((RecyclerView) fragments[i].getView().findViewById(lists[i])).getAdapter().getItemCount());
                // The server's refusal count may not pass three, which bounds how often the
                // refused token is sent again before the guest login takes over.
                assertTrue(server.refusals.get() <= 3);
            }
        }
    }

    @Test
    public void aFailedGuestLoginOnTheCatalogGridsShowsTheRetryViewAndATapLoads() throws Exception {
        sync();
        FragmentActivity catalog = openCatalog(12).getActivity();
        // A server that is stopped at once gives a URL that nothing answers, so the guest login
        // fails.
        BackendServer down = new BackendServer(0);
        down.stop();
        try {
            for (Fragment grid : new Fragment[]{BgImageListFragment.newInstance(12, 0, 2), StickerListFragment.newInstance(12, 0, 2)}) {
                // backend.url is pointed at the stopped server before each grid and back at the
                // live one before the retry tap; the finally block restores it even if an
                // assertion fails, so later tests do not inherit the dead URL.
                System.setProperty("backend.url", down.url());
                AppPreferences.getInstance().saveSessionToken("");
                catalog.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
                View retry = grid.getView().findViewById(R.id.retryView);
                Backend.await(() -> retry.getVisibility() == View.VISIBLE);
                assertEquals(View.VISIBLE, retry.getVisibility());

                System.setProperty("backend.url", server.url());
                retry.performClick();
                Backend.run(2);
                // Both grids use the listBgImg list; a tap on retry must load the two images of
                // catalog 12 and hide the retry view again.
                assertEquals(2, ((RecyclerView) grid.getView().findViewById(R.id.listBgImg)).getAdapter().getItemCount());
                assertEquals(View.GONE, retry.getVisibility());
            }
        } finally {
            System.setProperty("backend.url", server.url());
        }
    }
}
