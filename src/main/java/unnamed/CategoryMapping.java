/*
 * Gson-mapped link between a category id and a sticker category id, added to whatever BaseCategory
 * supplies. Unlike most models here it is not final, so subclasses can override its accessors.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryMapping extends BaseCategory {

    @Expose
    @SerializedName("category_id")
    private Integer categoryId;

    @Expose
    @SerializedName("sticker_category_id")
    private Integer stickerCategoryId;


    public Integer getCategoryId() {
        return categoryId;
    }


    public Integer getStickerCategoryId() {
        return stickerCategoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setStickerCategoryId(Integer stickerCategoryId) {
        this.stickerCategoryId = stickerCategoryId;
    }
}
