/*
 * Holds one image entry as a plain data carrier. Gson fills the four annotated fields from keys
 * such as img_id and image_type, and code can also build one directly through the four-argument
 * constructor. The isCache flag is local state set after creation, and toString renders every
 * field for logging. No method validates or derives anything: each getter returns the stored
 * reference, so nulls pass through unchanged.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ImageListItem implements Serializable {

    @Expose
    @SerializedName("original_compressed_img")
    private String originalCompressedImg;

    @Expose
    @SerializedName("display_compressed_img")
    private String displayCompressedImg;

    @Expose
    @SerializedName("img_id")
    private Integer imgId;

    @Expose
    @SerializedName("image_type")
    private Integer imageType;

    private Integer isCache;

    public ImageListItem() {
    }

    /**
     * Leaves isCache null; callers that need it chain setIsCache onto the new object.
     */
    public ImageListItem(Integer imgId, Integer imageType, String originalCompressedImg, String displayCompressedImg) {
        this.imgId = imgId;
        this.imageType = imageType;
        this.originalCompressedImg = originalCompressedImg;
        this.displayCompressedImg = displayCompressedImg;
    }

    public final String getDisplayCompressedImg() {
        return this.displayCompressedImg;
    }

    public final Integer getImageType() {
        return this.imageType;
    }

    public final Integer getImgId() {
        return this.imgId;
    }

    public final Integer getIsCache() {
        return this.isCache;
    }

    public final String getOriginalCompressedImg() {
        return this.originalCompressedImg;
    }

    public final void setDisplayCompressedImg(String displayCompressedImg) {
        this.displayCompressedImg = displayCompressedImg;
    }

    public final void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public final void setImgId(Integer imgId) {
        this.imgId = imgId;
    }

    /**
     * Returns this rather than void so the flag can be set inline, for example new
     * ImageListItem(1, 2, a, b).setIsCache(1).
     */
    public final ImageListItem setIsCache(Integer isCache) {
        this.isCache = isCache;
        return this;
    }

    public final void setOriginalCompressedImg(String originalCompressedImg) {
        this.originalCompressedImg = originalCompressedImg;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImageList{imgId=");
        sb.append(this.imgId);
        sb.append(", imageType=");
        sb.append(this.imageType);
        sb.append(", originalCompressedImg='");
        sb.append(this.originalCompressedImg);
        sb.append(", isCache='");
        sb.append(this.isCache);
        sb.append("', displayCompressedImg='");
        sb.append(this.displayCompressedImg);
        sb.append("'}");
        return sb.toString();
    }
}
