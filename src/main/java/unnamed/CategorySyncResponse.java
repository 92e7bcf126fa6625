/*
 * Gson-mapped sync response: the data object carries a Category list with a last sync time string
 * and a total record count. BaseResponse supplies the common fields, and getData returns null when
 * the data key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CategorySyncResponse extends BaseResponse implements Serializable {
    @Expose
    @SerializedName("data")
    private CategorySyncData data;

    public CategorySyncData getData() {
        return this.data;
    }

    public void setData(CategorySyncData data) {
        this.data = data;
    }

    /**
     * categoryList stays null, not empty, when category_list is missing, so callers must check it
     * before iterating.
     */
    public final class CategorySyncData implements Serializable {
        @Expose
        @SerializedName("category_list")
        private ArrayList<Category> categoryList = null;
        @Expose
        @SerializedName("last_sync_time")
        private String lastSyncTime;
        @Expose
        @SerializedName("total_record")
        private Integer totalRecord;

        public final ArrayList<Category> getCategoryList() {
            return this.categoryList;
        }

        public final String getLastSyncTime() {
            return this.lastSyncTime;
        }

        public final Integer getTotalRecord() {
            return this.totalRecord;
        }

        public final void setCategoryList(ArrayList<Category> categoryList) {
            this.categoryList = categoryList;
        }

        public final void setLastSyncTime(String lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
        }

        public final void setTotalRecord(Integer totalRecord) {
            this.totalRecord = totalRecord;
        }

        /**
         * Prints the count, the sync time and the list, which uses each Category's own toString.
         */
        public final String toString() {
            return "Data{totalRecord=" + this.totalRecord + ", lastSyncTime='" + this.lastSyncTime + '\'' + ", categoryList=" + this.categoryList + "}";
        }
    }
}
