/*
 * Volley POST request that sends a JSON string body and turns the reply into either an instance of
 * responseType or an ApiError. The reply is first read as ApiResponse, and its in-body "code"
 * field, not the HTTP status, picks the outcome. Code 200 parses the full body as responseType and
 * delivers it to the listener; every other code becomes an error for the error listener. Extra
 * headers added through addHeader feed the cache key.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    private final String body;
    private int statusCode;
    private final String contentType;
    private Map<String, String> extraHeaders = new HashMap();
    private final Response.Listener<T> listener;
    private Map<String, String> headers;
    private final Class<T> responseType;

    public GsonRequest(String url, String body, Class<T> responseType, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.responseType = responseType;
        this.headers = headers;
        this.listener = listener;
        contentType = "application/json";
    }

    public final void addHeader(String key, String value) {
        extraHeaders.put(key, value);
    }

    @Override
    protected final void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public final byte[] getBody() {
        String text;
        if (body != null) {
            text = body;
        } else {
            text = "";
        }
        // String.getBytes() uses the platform default charset, and a null body sends zero bytes.
        return text.getBytes();
    }

    @Override
    public final String getBodyContentType() {
        if (contentType != null) {
            return contentType;
        }
        return "application/json";
    }

    @Override
    public final String getCacheKey() {
        // Each extra header is appended as key=value after the parent's key. For a parent key K
        // and header lang=en the result is "Klang=en"; with no extra headers the parent key comes
        // back unchanged.
        String cacheKey = super.getCacheKey();
        if (extraHeaders == null || extraHeaders.size() <= 0) {
            return cacheKey;
        }
        for (Map.Entry entry : extraHeaders.entrySet()) {
            cacheKey = cacheKey + ((String) entry.getKey()) + "=" + ((String) entry.getValue());
        }
        return cacheKey;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // A null or empty map is replaced by a fresh map. A non-empty map passed to the
        // constructor is modified in place, so the caller's map also gains Accept.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap();
        }
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            statusCode = networkResponse.statusCode;
            // Decodes with the charset named in the reply headers, falling back to Volley's
            // default when none is given.
            String json = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            ApiResponse apiResponse = gson.fromJson(json, ApiResponse.class);
            // Only an in-body code of 200 counts as success; a reply with HTTP status 200 but
            // in-body code 401 still yields an error.
            if (apiResponse.getCode().intValue() == 200) {
                return Response.success(gson.fromJson(json, responseType),
                        HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
            // For 401 with the message "Token Expired." in any letter case, the error's cause is
            // the fresh token from data.new_token.
            if (apiResponse.getCode().intValue() == 401 && apiResponse.isTokenExpire()) {
                return Response.error(new ApiError(Integer.valueOf(401), "Application is unable to communicate with server",
                        gson.fromJson(json, TokenResponse.class)
                                .getResponse().getSessionToken()));
            }
            // For 440 the cause is the session's userId, so userId 57 gives cause "57"; if data or
            // userId is absent the cause is empty.
            if (apiResponse.getCode().intValue() == 440) {
                SessionResponse sessionResponse = gson.fromJson(json,
                        SessionResponse.class);
                if (sessionResponse.getResponse() == null
                        || sessionResponse.getResponse().userId == null) {
                    return Response
                            .error(new ApiError(apiResponse.getCode(), apiResponse.getMessage(), ""));
                }
                return Response.error(new ApiError(Integer.valueOf(440), apiResponse.getMessage(),
                        String.valueOf(sessionResponse.getResponse().userId.intValue())));
            }
            // For any other non-200 code, a data.type of exactly "user" re-codes the error as 427
            // with the userId, if any, as cause. Otherwise the original code and message pass
            // through with an empty cause.
            SessionResponse sessionResponse = gson.fromJson(json, SessionResponse.class);
            if (sessionResponse.getResponse() == null
                    || sessionResponse.getResponse().type == null
                    || !sessionResponse.getResponse().type.equals("user")) {
                return Response
                        .error(new ApiError(apiResponse.getCode(), apiResponse.getMessage(), ""));
            }
            return Response.error(new ApiError(Integer.valueOf(427), apiResponse.getMessage(),
                    sessionResponse.getResponse().userId == null ? "" : String.valueOf(sessionResponse.getResponse().userId.intValue())));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Response.error(new ApiError(Integer.valueOf(201), "Application is unable to communicate with server", ""));
            return Response.error(new ParseError(e));
        }
    }
}
