/*
 * Holds the content resolver for the saved designs in BusinessCardContentProvider, and records a
 * saved picture as a design: a row whose url is the path of the saved file.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

public final class WallpaperInserter extends ContentResolverHolder {

    public WallpaperInserter(Context context) {
        super(context);
    }

    /**
     * Adds the design saved at path and returns the new row's URI.
     */
    public Uri insertDesign(String path) {
        ContentValues values = new ContentValues();
        values.put("url", path);
        values.put("created_time", DbQueryHelper.getCurrentDateTime());
        values.put("updated_time", DbQueryHelper.getCurrentDateTime());
        return contentResolver.insert(BusinessCardContentProvider.CONTENT_URI, values);
    }
}
