/*
 * J4 catalog sync and categories tab, and J5 background catalog, against the backend stand-in.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.Backend;
import unnamed.BackgroundAdapter;
import unnamed.BackgroundImages;
import unnamed.BgCategory;
import unnamed.BgImageListFragment;
import unnamed.CatImageAdapter;
import unnamed.CatalogImage;
import unnamed.CatalogSyncManager;
import unnamed.HeldLoads;
import unnamed.ImageListItem;
import unnamed.ListImageAdapter;
import unnamed.PhotoListAdapter;
import unnamed.StickerAdapter;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends Backend {

    private static int catalogRows() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void sync() throws Exception {
        new CatalogSyncManager(RuntimeEnvironment.getApplication());
        Backend.await(() -> catalogRows() == 3);
    }

    @Test
    public void theSyncMirrorsTheCatalogsAndUpdatesThemOnTheNextSync() throws Exception {
        sync();
        new CatalogSyncManager(RuntimeEnvironment.getApplication());
        Backend.run(2);
        assertEquals(3, catalogRows());
    }

    @Test
    public void theCategoriesTabListsLateCatalogsFiltersAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NEWCatalogMainActivity.class).putExtra("showDialog", 1);
        NEWCatalogMainActivity main = Robolectric.buildActivity(NEWCatalogMainActivity.class, intent).setup().get();
        sync();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Backend.run(1);
        RecyclerView list = main.findViewById(R.id.listAllCategory);
        assertEquals(3, list.getAdapter().getItemCount());

        EditText search = main.findViewById(R.id.searchIP);
        search.setText("Se");
        Backend.run(1);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("zzz");
        Backend.run(1);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.emptyView).getVisibility());

        search.setText("");
        Backend.run(1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BackgroundCatalogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("catalog_id", -1));
    }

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
        BgImageListFragment sea = openCatalog(12);
        assertEquals(12, sea.getArguments().getInt("catalog_id"));
        RecyclerView grid = sea.getView().findViewById(R.id.listBgImg);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Backend.run(1);
        Intent editor = shadowOf(sea.getActivity()).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("bg_image").endsWith("/images/night.png"));

        RecyclerView featured = openCatalog(-1).getView().findViewById(R.id.listBgImg);
        assertEquals(3, featured.getAdapter().getItemCount());

        BgImageListFragment empty = openCatalog(14);
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void placeholderRowsGetAHolderAndARecycledCategoryCardShowsOnlyItsOwnImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        HeldLoads loads = new HeldLoads();
        BackgroundImages ad = new BackgroundImages();
        ad.setBackgroundImgId(-999);
        ArrayList<CatalogImage> loading = new ArrayList<>(Arrays.asList((CatalogImage) null));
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
    }
}
