/*
 * Carries sync bookkeeping for a catalog entry: item count, last sync time, identifiers for the
 * JSON, catalog and sub-category, a page number and a platform string, each mapped to a JSON key
 * by Gson. All fields are boxed and start null. The accessors only store and return them, so any
 * checks belong to the caller.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CatalogSyncInfo implements Serializable {

    @SerializedName("item_count")
    @Expose
    private Integer itemCount;

    /**
     * Kept as the raw string from JSON; nothing here parses it, so comparing times is left to
     * whoever reads it.
     */
    @SerializedName("last_sync_time")
    @Expose
    private String lastSyncTime;

    @SerializedName("json_id")
    @Expose
    private Integer jsonId;

    @SerializedName("catalog_id")
    @Expose
    private Integer catalogId;

    @SerializedName("page")
    @Expose
    private Integer page;

    @SerializedName("sub_category_id")
    @Expose
    private Integer subCategoryId;

    /**
     * The Java name differs from the JSON key: this field is read from and written to platform, so
     * renaming it does not change the wire format.
     */
    @SerializedName("platform")
    @Expose
    private String type;

    public Integer getCatalogId() {
        return catalogId;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public Integer getJsonId() {
        return jsonId;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public Integer getPage() {
        return page;
    }

    public Integer getSubCategoryId() {
        return subCategoryId;
    }

    public String getType() {
        return type;
    }

    public void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setSubCategoryId(Integer subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
