/*
 * Common envelope that GsonRequest reads from every reply. The in-body code chooses success or
 * error, and the message feeds ApiError and the token-expiry check.
 */
package unnamed;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    private final String tokenConst = "Token Expired.";
    private String cause;
    private Integer code;
    private String message;

    public String getCause() {
        return cause;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Case-insensitive exact match: "token expired." counts, but "Token Expired" without the
     * period does not.
     */
    public boolean isTokenExpire() {
        return "Token Expired.".toLowerCase().equals(message.toLowerCase());
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
