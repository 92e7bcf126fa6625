/*
 * Gson-mapped response whose data object holds category_image_list, a list of BackgroundImages
 * records, added to BaseResponse.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryImageResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private CategoryImageData response;

    public final class CategoryImageData extends BaseResponseData {
        /**
         * categoryImageList is a public field, null when category_image_list is absent.
         */
        @Expose
        @SerializedName("category_image_list")
        public ArrayList<BackgroundImages> categoryImageList;
    }

    public CategoryImageData getResponse() {
        return this.response;
    }

    public void setResponse(CategoryImageData categoryImageData) {
        this.response = categoryImageData;
    }
}
