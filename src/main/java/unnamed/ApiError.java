/*
 * Volley error that carries the server's code, message and a cause string. GsonRequest fills the
 * cause with a new token, a user id or an empty string, depending on the code.
 */
package unnamed;

import com.android.volley.VolleyError;

public final class ApiError extends VolleyError {
    private Integer code;
    private String message;
    private String errCause;

    public ApiError(Integer code, String message, String errCause) {
        this.code = code;
        this.message = message;
        this.errCause = errCause;
    }

    public final Integer getCode() {
        return code;
    }

    public final String getErrCause() {
        return errCause;
    }

    /**
     * Returns the field set here, not the message held by VolleyError.
     */
    @Override
    public final String getMessage() {
        return message;
    }

    public final void setCode(Integer code) {
        this.code = code;
    }

    public final void setErrCause(String errCause) {
        this.errCause = errCause;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
