/*
 * Gson-mapped catalog category with ids, a name, three image strings, Integer flags and an offline
 * JSON string. Two extra fields, categoryType and isCache, have no JSON binding and are set by
 * code. setCategoryType returns this, so it can be chained onto a new or parsed object. The two
 * short constructors build entries in code: one carries a gradient id, the other carries offline
 * data.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Category implements Serializable {
    @Expose
    @SerializedName("catalog_id")
    private Integer catalogId = null;
    /**
     * No Expose or SerializedName, so it is not bound to a JSON key; it gets its value from
     * setCategoryType.
     */
    private Integer categoryType = null;
    @Expose
    @SerializedName("compressed_img")
    private String compressedImg = null;
    @Expose
    @SerializedName("gradient_id")
    private Integer gradient_id = null;
    @Expose
    @SerializedName("id")
    private Integer id = null;
    /**
     * Also unbound to JSON and starts null, unlike CatalogImage's is_cache, which starts at 0.
     */
    private Integer isCache = null;
    @Expose
    @SerializedName("is_featured")
    private Integer isFeatured = null;
    @Expose
    @SerializedName("is_free")
    private Integer isFree = null;
    @Expose
    @SerializedName("is_offline")
    private Integer is_offline = null;
    @Expose
    @SerializedName("name")
    private String name = null;
    @Expose
    @SerializedName("offline_json")
    private String offline_json = null;
    @Expose
    @SerializedName("original_img")
    private String originalImg = null;
    @Expose
    @SerializedName("thumbnail_img")
    private String thumbnailImg = null;

    /**
     * Sets only catalogId, name and gradient_id; id, images, flags and the offline pair stay null.
     */
    public Category(Integer catalogId, String name, Integer gradient_id) {
        this.catalogId = catalogId;
        this.name = name;
        this.gradient_id = gradient_id;
    }

    /**
     * Sets the offline flag and its JSON text instead of gradient_id, which stays null.
     */
    public Category(Integer catalogId, String name, Integer is_offline, String offline_json) {
        this.catalogId = catalogId;
        this.name = name;
        this.is_offline = is_offline;
        this.offline_json = offline_json;
    }

    /**
     * Gson can build instances through this constructor, leaving every field null until keys are
     * read.
     */
    public Category() {
    }

    public final Integer getCatalogId() {
        return catalogId;
    }


    public final Integer getCategoryType() {
        return categoryType;
    }


    public final String getCompressedImg() {
        return compressedImg;
    }

    public final Integer getGradient_id() {
        return gradient_id;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getIsCache() {
        return isCache;
    }

    public final Integer getIsFeatured() {
        return isFeatured;
    }

    public final Integer getIsFree() {
        return isFree;
    }

    public final Integer getIs_offline() {
        return is_offline;
    }

    public final String getName() {
        return name;
    }

    public final String getOffline_json() {
        return offline_json;
    }

    public final String getOriginalImg() {
        return originalImg;
    }

    public final String getThumbnailImg() {
        return thumbnailImg;
    }

    public final void setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Chainable, e.g. new Category().setCategoryType(2) gives back that same category with type 2.
     */
    public final Category setCategoryType(Integer categoryType) {
        this.categoryType = categoryType;
        return this;
    }

    public final void setCompressedImg(String compressedImg) {
        this.compressedImg = compressedImg;
    }

    public final void setGradient_id(Integer gradient_id) {
        this.gradient_id = gradient_id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setIsCache(Integer isCache) {
        this.isCache = isCache;
    }

    public final void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public final void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public final void setIs_offline(Integer is_offline) {
        this.is_offline = is_offline;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setOffline_json(String offline_json) {
        this.offline_json = offline_json;
    }

    public final void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public final void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    /**
     * Prints every field, including the two that have no JSON binding.
     */
    public final String toString() {
        return "Category{" +
                "id=" + id +
                ", catalogId=" + catalogId +
                ", name='" + name + '\'' +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", isCache=" + isCache +
                ", is_offline=" + is_offline +
                ", offline_json='" + offline_json + '\'' +
                ", gradient_id=" + gradient_id +
                ", categoryType=" + categoryType +
                '}';
    }
}
