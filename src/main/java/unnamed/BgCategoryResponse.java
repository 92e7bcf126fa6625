/*
 * Gson-mapped response whose data object holds category_list, a list of BgCategory items, added to
 * BaseResponse. toString nests the data's toString, so a log line shows the whole list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BgCategoryResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private BgCategoryData response;

    /**
     * categoryList is a public field and stays null when category_list is missing from the JSON.
     */
    public final class BgCategoryData extends BaseResponseData {
        @Expose
        @SerializedName("category_list")
        public ArrayList<BgCategory> categoryList;

        public final String toString() {
            return "Response{bgCategoryList=" + this.categoryList + "}";
        }
    }

    public BgCategoryData getResponse() {
        return this.response;
    }

    public void setResponse(BgCategoryData bgCategoryData) {
        this.response = bgCategoryData;
    }

    public String toString() {
        return "GetAllBgCatResponse{response=" + this.response + '}';
    }
}
