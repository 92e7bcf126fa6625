/*
 * J4 catalog sync and categories tab, and J5 background catalog, against the backend stand-in.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Backend;
import unnamed.BgImageListFragment;
import unnamed.CatalogSyncManager;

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
}
