/*
 * A request body: the sync fields (page, sub_category_id, platform, catalog_id) that the app posts.
 */
package unnamed;

public class BaseCategory extends CatalogSyncInfo {
}
