/*
 * Gson-mapped background category with an Integer id, a name and a thumbnail image string. It
 * offers plain getters and setters and is Serializable, so lists of it can be passed whole.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class BgCategory implements Serializable {
    @Expose
    @SerializedName("category_id")
    private Integer categoryId;

    /**
     * The field name differs from its JSON key thumbnail_category_img; the annotation, not the
     * field name, sets the mapping.
     */
    @Expose
    @SerializedName("thumbnail_category_img")
    private String categoryImg;

    @Expose
    @SerializedName("name")
    private String name;


    public final Integer getCategoryId() {
        return categoryId;
    }


    public final String getCategoryImg() {
        return categoryImg;
    }


    public final String getName() {
        return name;
    }


    public final void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public final void setCategoryImg(String categoryImg) {
        this.categoryImg = categoryImg;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
