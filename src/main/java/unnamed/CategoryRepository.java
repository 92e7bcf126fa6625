/*
 * Reads the catalogs table of BusinessCardContentProvider, which CatalogSyncManager fills, back as
 * Category objects in the order they were stored. getLocalCatalogs gives the stored catalogs;
 * getCategories gives the same catalogs with a gradient id each, for the gradient cards of the
 * categories list. CatalogSyncManager writes the table through contentResolver.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

import java.util.ArrayList;

public final class CategoryRepository extends ContentResolverHolder {
    /**
     * CategoryListFragment builds eleven gradients; the cards take them in turn.
     */
    private static final int GRADIENT_COUNT = 11;

    public CategoryRepository(Context context) {
        super(context);
    }

    public ArrayList<Category> getLocalCatalogs() {
        ArrayList<Category> catalogs = new ArrayList<>();
        Cursor cursor = contentResolver.query(BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS, null,
                null, null, "id ASC");
        if (cursor == null) {
            return catalogs;
        }
        try {
            while (cursor.moveToNext()) {
                Category category = new Category(
                        cursor.getInt(cursor.getColumnIndexOrThrow("sync_catalog_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sync_catalog_name")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_offline")),
                        cursor.getString(cursor.getColumnIndexOrThrow("offline_json")));
                category.setCompressedImg(cursor.getString(cursor.getColumnIndexOrThrow("compressed_img")));
                category.setIsCache(cursor.getInt(cursor.getColumnIndexOrThrow("is_cache")));
                category.setIsFeatured(cursor.getInt(cursor.getColumnIndexOrThrow("is_featured")));
                category.setIsFree(cursor.getInt(cursor.getColumnIndexOrThrow("is_free")));
                catalogs.add(category);
            }
        } finally {
            cursor.close();
        }
        return catalogs;
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = getLocalCatalogs();
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).setGradient_id(i % GRADIENT_COUNT);
        }
        return categories;
    }
}
