/*
 * Gson-mapped response whose data object carries a session token, added to the shared BaseResponse
 * fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private SessionData response;

    public SessionData getResponse() {
        return this.response;
    }

    public void setResponse(SessionData data) {
        this.response = data;
    }

    /** The token in the data object, or null when the reply has no data object. */
    public String getSessionToken() {
        return this.response == null ? null : this.response.getSessionToken();
    }

    /**
     * Holds only the value of the token key; getSessionToken returns null when that key is
     * absent.
     */
    public final class SessionData implements Serializable {
        @Expose
        @SerializedName("token")
        private String sessionToken;
        @Expose
        @SerializedName("user_id")
        Integer userId;
        @Expose
        @SerializedName("type")
        String type;

        public final String getSessionToken() {
            return this.sessionToken;
        }

        public final void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }
}
