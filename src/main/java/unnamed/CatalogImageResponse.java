/*
 * Gson-mapped response whose data object holds image_list as CatalogImage records. toString nests
 * the data's toString, which prints each image's fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CatalogImageResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private CatalogImageData data;

    public final class CatalogImageData extends BaseResponseData {
        /**
         * The Java name catalogImageList differs from the JSON key image_list; the annotation
         * decides the mapping, and the list is null when the key is missing.
         */
        @Expose
        @SerializedName("image_list")
        public ArrayList<CatalogImage> catalogImageList;

        public final String toString() {
            return "Data{catalogImageList=" + this.catalogImageList + "}";
        }
    }

    public CatalogImageData getData() {
        return this.data;
    }

    public void setData(CatalogImageData catalogImageData) {
        this.data = catalogImageData;
    }

    public String toString() {
        return "GetCatalogImageResponse{data=" + this.data + '}';
    }
}
