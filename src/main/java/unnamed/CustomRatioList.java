/*
 * Wraps the customRatio JSON array as a list of RatioItem; the list stays null until Gson or
 * setCustomRatio fills it, and the getter hands back that same list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomRatioList implements Serializable {
    @Expose
    @SerializedName("customRatio")
    private ArrayList<RatioItem> customRatio = null;

    public ArrayList<RatioItem> getCustomRatio() {
        return this.customRatio;
    }

    public void setCustomRatio(ArrayList<RatioItem> customRatio) {
        this.customRatio = customRatio;
    }
}
