/*
 * Turns a Volley error into a message string for the user. A timeout gives the generic server
 * message, and server or auth failures may take an "error" text from the reply body. Network and
 * no-connection failures give the internet message, and anything else falls back to the error's
 * own message.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class ErrorMessages {
    private static String parseServerError(Object error) {
        String message = "Application is unable to connect with server.";
        NetworkResponse networkResponse = ((VolleyError) error).networkResponse;
        if (networkResponse == null) {
            return message;
        }
        int statusCode = networkResponse.statusCode;
        // Only HTTP 401, 404 and 422 bodies are read; any other status, or a missing response,
        // yields the default text.
        if (statusCode != 401 && statusCode != 404 && statusCode != 422) {
            return message;
        }
        // The body is read as a flat string map, so a reply like {"error":"Invalid card"} gives
        // "Invalid card". Any exception while parsing is printed and the default text kept.
        try {
            Map hashMap = new Gson()
                    .fromJson(new String(networkResponse.data), new TypeToken<Map<String, String>>() {
                    }.getType());
            if (hashMap != null && hashMap.containsKey("error")) {
                message = (String) hashMap.get("error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static String getErrorMessage(Object error) {
        boolean matches = error instanceof TimeoutError;
        String message = "Application is unable to connect with server.";
        if (matches) {
            return message;
        }
        // These classes are tested before the network branch, so that order decides the message
        // when an error matches more than one test.
        if ((error instanceof ServerError) || (error instanceof AuthFailureError)) {
            matches = true;
        } else {
            matches = false;
        }
        if (matches) {
            return parseServerError(error);
        }
        if (error instanceof NetworkError) {
            matches = true;
        } else {
            matches = error instanceof NoConnectionError;
        }
        if (matches) {
            message = "Application is unable to connect with internet.";
        } else {
            // Any other input must be a VolleyError, since it is cast before its message is read.
            message = ((VolleyError) error).getMessage();
        }
        return message;
    }
}
