/*
 * Gson model for a reply whose "data" object carries a "new_token" string. GsonRequest reads it
 * when the server reports an expired token and passes that token on as the ApiError cause.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenResponse implements Serializable {
    public final class TokenData implements Serializable {

        @Expose
        @SerializedName("new_token")
        private String sessionToken;

        public final String getSessionToken() {
            return sessionToken;
        }

        public final void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }
    }

    @Expose
    @SerializedName("data")
    private TokenData response;

    public TokenData getResponse() {
        return response;
    }

    public void setResponse(TokenData tokenData) {
        response = tokenData;
    }
}
