/*
 * Gson-mapped catalog image: ids, three image strings for thumbnail, compressed and original
 * sizes, flags held as Integers, a sample image and a json_data string. Every field except
 * catalogId is bound to a JSON key. Code sets catalogId through a setter that returns this, so the
 * call can be chained onto an object just built from JSON or from the constructor. The full
 * constructor sets every bound field, while the no-argument one leaves all of them null except
 * is_cache.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CatalogImage implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id = null;

    @Expose
    @SerializedName("img_id")
    private Integer imgId = null;

    @Expose
    @SerializedName("thumbnail_img")
    private String thumbnailImg = null;

    @Expose
    @SerializedName("compressed_img")
    private String compressedImg = null;

    @Expose
    @SerializedName("original_img")
    private String originalImg = null;

    /**
     * The only field with a non-null default, 0, which the no-argument constructor and Gson keep
     * when the key is absent; the full constructor overwrites it, even with null.
     */
    @Expose
    @SerializedName("is_cache")
    private Integer is_cache = 0;

    @Expose
    @SerializedName("is_json_data")
    private Integer isJsonData = null;

    @Expose
    @SerializedName("sample_image")
    private String sampleImage = null;

    @Expose
    @SerializedName("is_free")
    private Integer isFree = null;

    /**
     * A String, unlike the other is_ flags, which are Integers, so code that checks it must
     * compare text.
     */
    @Expose
    @SerializedName("is_featured")
    private String isFeatured = null;

    @Expose
    @SerializedName("is_portrait")
    private Integer isPortrait = null;

    @Expose
    @SerializedName("json_data")
    private String jsonData = null;


    /**
     * Has no Expose or SerializedName, so a Gson built with excludeFieldsWithoutExposeAnnotation
     * skips it; otherwise it gets its value from setCatalogId.
     */
    private Integer catalogId = null;

    /**
     * Arguments follow field order, and several neighbouring Integers and Strings share a type, so
     * swapped arguments still compile. catalogId is not a parameter and stays null.
     */
    public CatalogImage(Integer id, Integer imgId, String thumbnailImg, String compressedImg, String originalImg, Integer is_cache, Integer isJsonData, String sampleImage, Integer isFree, String isFeatured, Integer isPortrait, String jsonData) {
        this.id = id;
        this.imgId = imgId;
        this.thumbnailImg = thumbnailImg;
        this.compressedImg = compressedImg;
        this.originalImg = originalImg;
        this.is_cache = is_cache;
        this.isJsonData = isJsonData;
        this.sampleImage = sampleImage;
        this.isFree = isFree;
        this.isFeatured = isFeatured;
        this.isPortrait = isPortrait;
        this.jsonData = jsonData;
    }

    /**
     * Gson can build instances through this constructor, so the field initializers run and
     * is_cache starts at 0.
     */
    public CatalogImage() {
    }

    public final Integer getCatalogId() {
        return catalogId;
    }


    public final String getCompressedImg() {
        return compressedImg;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getImgId() {
        return imgId;
    }

    public final String getIsFeatured() {
        return isFeatured;
    }

    public final Integer getIsFree() {
        return isFree;
    }

    public final Integer getIsJsonData() {
        return isJsonData;
    }

    public final Integer getIsPortrait() {
        return isPortrait;
    }

    public final Integer getIs_cache() {
        return is_cache;
    }

    public final String getJsonData() {
        return jsonData;
    }

    public final String getOriginalImg() {
        return originalImg;
    }

    public final String getSampleImage() {
        return sampleImage;
    }

    public final String getThumbnailImg() {
        return thumbnailImg;
    }

    /**
     * Returns this so it can be chained, e.g. image.setCatalogId(5) gives back the same image with
     * catalogId 5.
     */
    public final CatalogImage setCatalogId(Integer catalogId) {
        this.catalogId = catalogId;
        return this;
    }

    public final void setCompressedImg(String compressedImg) {
        this.compressedImg = compressedImg;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setImgId(Integer imgId) {
        this.imgId = imgId;
    }

    public final void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public final void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public final void setIsJsonData(Integer isJsonData) {
        this.isJsonData = isJsonData;
    }

    public final void setIsPortrait(Integer isPortrait) {
        this.isPortrait = isPortrait;
    }

    public final void setIs_cache(Integer is_cache) {
        this.is_cache = is_cache;
    }

    public final void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public final void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public final void setSampleImage(String sampleImage) {
        this.sampleImage = sampleImage;
    }

    public final void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    /**
     * catalogId is left out of the printed text.
     */
    public final String toString() {
        return "CatalogImage{" +
                "id=" + id +
                ", imgId=" + imgId +
                ", thumbnailImg='" + thumbnailImg + '\'' +
                ", compressedImg='" + compressedImg + '\'' +
                ", originalImg='" + originalImg + '\'' +
                ", is_cache=" + is_cache +
                ", isJsonData=" + isJsonData +
                ", sampleImage='" + sampleImage + '\'' +
                ", isFree=" + isFree +
                ", isFeatured=" + isFeatured +
                ", isPortrait=" + isPortrait +
                ", jsonData='" + jsonData + '\'' +
                '}';
    }
}
