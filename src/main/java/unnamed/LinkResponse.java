/*
 * Gson-mapped response whose data object holds link_list, a list of MarketingApp entries, reached
 * through getResponse.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LinkResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private LinkData response;

    public LinkData getResponse() {
        return response;
    }

    public void setResponse(LinkData linkData) {
        this.response = linkData;
    }

    /**
     * linkList is a public field, null when link_list is absent.
     */
    public final class LinkData extends BaseResponseData {
        @Expose
        @SerializedName("link_list")
        public ArrayList<MarketingApp> linkList;
    }
}
