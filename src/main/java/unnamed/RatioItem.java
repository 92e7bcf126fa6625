/*
 * Gson-mapped aspect ratio entry with a number, a name, an image string, a ratio string and
 * Integer width and height. Lists of it arrive inside CustomRatioList; every field starts null
 * until Gson or a setter fills it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RatioItem implements Serializable {
    @Expose
    @SerializedName("height")
    private Integer height;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("no")
    private Integer no;

    /**
     * The ratio is kept as text beside the separate width and height, and nothing here keeps them
     * in agreement.
     */
    @Expose
    @SerializedName("ratio")
    private String ratio;

    @Expose
    @SerializedName("width")
    private Integer width;

    /**
     * Integer rather than int, so a missing height gives null and unboxing it would throw.
     */
    public final Integer getHeight() {
        return height;
    }


    public final String getImage() {
        return image;
    }

    public final String getName() {
        return name;
    }

    public final Integer getNo() {
        return this.no;
    }

    public final String getRatio() {
        return ratio;
    }

    public final Integer getWidth() {
        return width;
    }

    public final void setHeight(Integer height) {
        this.height = height;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNo(Integer no) {
        this.no = no;
    }

    public final void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public final void setWidth(Integer width) {
        this.width = width;
    }
}
