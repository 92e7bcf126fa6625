/*
 * The network layer against the backend stand-in (J14): a guest token opens a list, a token the
 * server did not issue comes back as an expired one with a new token as its cause, and any other
 * code reaches the error listener with that code, by GsonRequest's rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each test sends real requests through the app's RequestQueue to the BackendServer that Backend
 * starts for the class, then drives the main looper until an answer is delivered. The post helper
 * gives both listeners the same AtomicReference, so the caller gets back either the parsed
 * response or the VolleyError and casts it to whichever one the test expects. The last test also
 * calls parseNetworkResponse and ErrorMessages directly on hand-built responses, without any
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest extends Backend {

    /**
     * With a null token the header map is null, so the request goes out with no Authorization
     * header, as a guest login needs.
     */
    private static <T> Object post(String name, String body, Class<T> type, String token) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        GsonRequest<T> request = new GsonRequest<>("https://api.backend.example/api/public/api/" + name, body, type,
                token == null ? null : new HashMap<>(Collections.singletonMap("Authorization", "Bearer " + token)),
                result::set, result::set);
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // Backend.await gives up after 600 steps of 100 ms of clock, so if no listener fires
        // within 60 s this returns null.
        Backend.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void guestTokenOpensTheCatalogList() throws Exception {
        SessionResponse login = (SessionResponse) post("doLoginForGuest", "{}", SessionResponse.class, null);
        String token = login.getResponse().getSessionToken();
        assertNotNull(token);

        CatalogImageResponse images = (CatalogImageResponse) post("getImagesByCatalogId", "{\"catalog_id\":11}",
                CatalogImageResponse.class, token);
        assertEquals(200, images.getCode().intValue());
        assertEquals(3, images.getData().catalogImageList.size());
    }

    @Test
    public void unknownTokenComesBackAsExpiredWithANewToken() throws Exception {
        // The server never issued "stale", so it refuses it, using Backend's defaults (401 with a
        // renewed token), which its @After restores after every test.
        ApiError error = (ApiError) post("getLink", "{\"sub_category_id\":153}", LinkResponse.class, "stale");
        assertEquals(401, error.getCode().intValue());
        assertTrue(error.getErrCause().length() > 0);

        // The server keys links by sub_category_id and platform, here "153/Android".
        LinkResponse links = (LinkResponse) post("getLink", "{\"sub_category_id\":153,\"platform\":\"Android\"}",
                LinkResponse.class, error.getErrCause());
        assertEquals(3, links.getResponse().linkList.size());
    }

    @Test
    public void otherCodesReachTheErrorListener() throws Exception {
        String token = ((SessionResponse) post("doLoginForGuest", "{}", SessionResponse.class, null))
                .getResponse().getSessionToken();
        // With no catalog_id the server answers code 201 inside an HTTP 200 reply, and the test
        // expects that code on the error listener.
        Object reply = post("getImagesByCatalogId", "{}", CatalogImageResponse.class, token);
        assertTrue(reply instanceof VolleyError);
        assertEquals(201, ((ApiError) reply).getCode().intValue());
        assertEquals("", ((ApiError) reply).getErrCause());

        // This request is never queued, so its null listeners are not used: parseNetworkResponse
        // is called directly on a response built by hand.
        GsonRequest<CatalogImageResponse> request = new GsonRequest<>("https://api.backend.example/api/public/api/getLink",
                "{}", CatalogImageResponse.class, null, null, null);
        VolleyError user = request.parseNetworkResponse(new NetworkResponse(
                "{\"code\":403,\"message\":\"m\",\"cause\":\"\",\"data\":{\"type\":\"user\"}}".getBytes())).error;
        assertEquals(427, ((ApiError) user).getCode().intValue());
        assertEquals("Invalid card", ErrorMessages.getErrorMessage(new ServerError(new NetworkResponse(401,
                "{\"error\":\"Invalid card\"}".getBytes(), false, 0, Collections.emptyList()))));
    }
}
