/*
 * Holds the content resolver for the featured images in BusinessCardContentProvider and records
 * an image whose picture has finished loading as cached (is_cache 1), so the featured tab can list
 * it from the provider.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

public final class ContentProviderHolder extends ContentResolverHolder {

    public ContentProviderHolder(Context context) {
        super(context);
    }

    /**
     * Writes the image's url and cache flag to the row with its img_id, or adds a row for it when
     * there is none.
     */
    public void addAsyncImage(ImageListItem image) {
        ContentValues values = new ContentValues();
        values.put("display_compressed_img", image.getDisplayCompressedImg());
        values.put("is_cache", image.getIsCache());
        values.put("updated_time", DbQueryHelper.getCurrentDateTime());
        int updated = contentResolver.update(BusinessCardContentProvider.CONTENT_URI, values, "img_id = ?",
                new String[]{String.valueOf(image.getImgId())});
        if (updated == 0) {
            values.put("img_id", image.getImgId());
            values.put("created_time", DbQueryHelper.getCurrentDateTime());
            contentResolver.insert(BusinessCardContentProvider.CONTENT_URI, values);
        }
    }
}
