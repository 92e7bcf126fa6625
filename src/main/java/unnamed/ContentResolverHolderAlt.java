/*
 * The same content resolver holder under the name BackgroundCatalogActivity uses.
 */
package unnamed;

import android.content.Context;

public class ContentResolverHolderAlt extends ContentResolverHolder {

    public ContentResolverHolderAlt(Context context) {
        super(context);
    }
}
