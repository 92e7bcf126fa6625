/*
 * Holds the ContentResolver of the context it is given, for the classes that read and write
 * BusinessCardContentProvider through it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;

public class ContentResolverHolder {
    public final ContentResolver contentResolver;

    public ContentResolverHolder(Context context) {
        this.contentResolver = context.getContentResolver();
    }
}
