/*
 * Gson-mapped response whose data object holds image_list, a list of ImageListItem. Unlike most
 * inner data classes here, FeaturedData does not extend BaseResponseData; it implements
 * Serializable directly.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeaturedResponse extends BaseResponse implements Serializable {
    @Expose
    @SerializedName("data")
    private FeaturedData data;

    public final class FeaturedData implements Serializable {
        @Expose
        @SerializedName("image_list")
        private ArrayList<ImageListItem> imageList = null;

        public final ArrayList<ImageListItem> getImageList() {
            return this.imageList;
        }

        public final void setImageList(ArrayList<ImageListItem> imageList) {
            this.imageList = imageList;
        }

        public final String toString() {
            return "Data{imageList=" + this.imageList + "}";
        }
    }

    public FeaturedData getData() {
        return this.data;
    }

    public void setData(FeaturedData featuredData) {
        this.data = featuredData;
    }

    /**
     * Nests FeaturedData's toString, which prints the list through each item's own toString.
     */
    public String toString() {
        return "GetAllFeaturedResponse{data=" + this.data + '}';
    }
}
