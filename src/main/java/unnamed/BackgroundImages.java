/*
 * Gson-mapped background image record: an Integer id plus three image strings for the original,
 * compressed and thumbnail versions. Each field is bound to its JSON key by annotation, so Java
 * names can differ from the keys.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class BackgroundImages implements Serializable {
    @Expose
    @SerializedName("background_img_id")
    private Integer backgroundImgId;


    /**
     * Held as cmpBackgroundImg but read and written under compressed_background_img.
     */
    @Expose
    @SerializedName("compressed_background_img")
    private String cmpBackgroundImg;

    /**
     * Held as originalBgImg but bound to original_background_img.
     */
    @Expose
    @SerializedName("original_background_img")
    private String originalBgImg;

    @Expose
    @SerializedName("thumbnail_background_img")
    private String thumbBackgroundImg;

    public final Integer getBackgroundImgId() {
        return backgroundImgId;
    }


    public final String getCmpBackgroundImg() {
        return cmpBackgroundImg;
    }

    public final String getOriginalBgImg() {
        return originalBgImg;
    }

    public final String getThumbBackgroundImg() {
        return thumbBackgroundImg;
    }

    public final void setBackgroundImgId(Integer backgroundImgId) {
        this.backgroundImgId = backgroundImgId;
    }

    public final void setCmpBackgroundImg(String cmpBackgroundImg) {
        this.cmpBackgroundImg = cmpBackgroundImg;
    }

    public final void setOriginalBgImg(String originalBgImg) {
        this.originalBgImg = originalBgImg;
    }

    public final void setThumbBackgroundImg(String thumbBackgroundImg) {
        this.thumbBackgroundImg = thumbBackgroundImg;
    }
}
