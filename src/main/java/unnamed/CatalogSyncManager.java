/*
 * Downloads the catalog list for one sub category and mirrors it into the catalogs table behind
 * BusinessCardContentProvider. Construction starts the sync at once through fetchCatalogs, which
 * needs a session token from AppPreferences. Without one it calls guestLogin, whose
 * SessionTokenListener saves the new token and calls fetchCatalogs again. Requests go through the
 * shared RequestManager queue and answer on Volley callbacks, so results arrive after the
 * constructor has returned. The stored token is the state these calls share, and API errors 400
 * and 401 replace it, from the error or a guest login, before the fetch is retried.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public final class CatalogSyncManager {
    private int retryCount=1;
    final Context context;
    /**
     * Supplies the ContentResolver used for updates, inserts and change notifications.
     */
    private final CategoryRepository catalogResolver;
    /**
     * Used only to test whether a catalog row with a given sync id already exists.
     */
    private final DbQueryHelper dbHelper;

    /**
     * Starts network work right away, so creating an instance always issues a request, and nothing
     * is written until a response arrives.
     */
    public CatalogSyncManager(Context context){
        this.context = context;
        catalogResolver = new CategoryRepository(context);
        dbHelper = new DbQueryHelper(context);
        fetchCatalogs();
    }

    /**
     * Posts an empty JSON object with no headers. Success goes to SessionTokenListener; a failure
     * is only passed to ErrorMessages, and the sync then stops.
     */
    final void guestLogin(){
        String REQUEST_JSON = "{}";

        // Request a guest session token
        final GsonRequest<SessionResponse> guestLoginRequest = new GsonRequest<>("https://api.example/backend/api/public/api/doLoginForGuest", REQUEST_JSON, SessionResponse.class, null, new SessionTokenListener(this), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(context !=null){
                    ErrorMessages.getErrorMessage(error);
                }
            }
        });

        // Without a context no RequestManager can be reached, so the request is built but never
        // sent.
        if(context !=null) {
            // Don't cache this response
            guestLoginRequest.setShouldCache(false);

            // Zero retries means a timeout after Dimensions.timeoutMs goes straight to the error
            // listener.
            guestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(guestLoginRequest);
        }
    }

    final void fetchCatalogs(){
        String sessionToken = AppPreferences.getInstance().getSessionToken();
        // An empty stored token is treated like a missing one, and this call returns after
        // starting the guest login instead of sending a request.
        if(sessionToken == null || sessionToken.length()==0){
            guestLogin();return;
        }

        // RequestJson
        CatalogSyncInfo catalogSyncInfo = new CatalogSyncInfo();
        catalogSyncInfo.setSubCategoryId(154);

        String REQUEST_JSON = new Gson().toJson(catalogSyncInfo, CatalogSyncInfo.class);
        String API_TO_CALL = "https://api.example/backend/api/public/api/getCatalogBySubCategoryId";

        //API Auth Header
        Map<String, String> headerParams = new HashMap<>();
        // The token is sent as a bearer credential, which is why a token must exist before the
        // request is built.
        headerParams.put("Authorization", "Bearer " + sessionToken);

        // Request the catalogs of the sub category
        final GsonRequest<CategorySyncResponse> catalogsRequest = new GsonRequest<>(API_TO_CALL, REQUEST_JSON, CategorySyncResponse.class, headerParams, new Response.Listener<CategorySyncResponse>() {
            @Override
            public void onResponse(CategorySyncResponse response) {
                // An empty category list leaves the table untouched.
                if(context !=null && response.getData().getCategoryList().size()>0){
                    for (Category category : response.getData().getCategoryList()) {
                        // Only categories with isFeatured equal to 0 are stored; featured ones are
                        // skipped.
                        if((category.getIsFeatured()== 0) && dbHelper != null && catalogResolver != null){
                            // Update the stored catalog if present, otherwise insert it
                            if(dbHelper.exists(BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS, "sync_catalog_id", Long.valueOf(category.getCatalogId()))) {
                                ContentResolver resolver = catalogResolver.contentResolver;
                                Uri catalogsUri = BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS;
                                ContentValues values = new ContentValues();
                                values.put("sync_catalog_id", category.getCatalogId());
                                values.put("sync_catalog_name", category.getName());
                                values.put("compressed_img", category.getCompressedImg());
                                values.put("is_cache", category.getIsCache());
                                values.put("is_offline", category.getIs_offline());
                                values.put("is_featured", category.getIsFeatured());
                                values.put("is_free", category.getIsFree());
                                values.put("updated_time", DbQueryHelper.getCurrentDateTime());
                                // The update path writes neither offline_json nor created_at, so
                                // those keep the values from the first insert.
                                resolver.update(catalogsUri, values, "sync_catalog_id =?", new String[]{String.valueOf(category.getCatalogId())});
                                // Observers of the catalogs URI are told about the change; here
                                // this happens only after updates.
                                catalogResolver.contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS, null);
                            }else {
                                try {
                                    ContentResolver resolver = catalogResolver.contentResolver;
                                    Uri catalogsUri = BusinessCardContentProvider.CONTENT_URI_CAD_CATALOGS;
                                    ContentValues values = new ContentValues();
                                    values.put("sync_catalog_id", category.getCatalogId());
                                    values.put("sync_catalog_name", category.getName());
                                    values.put("compressed_img", category.getCompressedImg());
                                    values.put("is_cache", category.getIsCache());
                                    values.put("is_offline", category.getIs_offline());
                                    values.put("is_featured", category.getIsFeatured());
                                    values.put("is_free", category.getIsFree());
                                    values.put("offline_json", category.getOffline_json());
                                    values.put("created_at", DbQueryHelper.getCurrentDateTime());
                                    values.put("updated_time", DbQueryHelper.getCurrentDateTime());
                                    resolver.insert(catalogsUri, values);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(context !=null){
                    String setToken = null;
                    boolean error_message = true;
                    if(error instanceof ApiError){
                        ApiError apiError = (ApiError)error;
                        // Only codes 400 and 401 are handled; other API codes end the sync
                        // silently.
                        switch (apiError.getCode()) {
                            case HttpURLConnection.HTTP_BAD_REQUEST:
                                // A guest login fetches again with its new token.
                                guestLogin();
                                error_message = false;
                                break;
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                // The error cause carries a replacement token. A non-empty one is
                                // saved and the fetch retried; without one a guest login follows.
                                setToken = apiError.getErrCause();
                                if(setToken!=null && !setToken.isEmpty()){
                                    AppPreferences.getInstance().saveSessionToken(setToken);
                                    fetchCatalogs();
                                }else {
                                    guestLogin();
                                }
                                error_message = false;
                                break;
                        }
                    }else {
                        ErrorMessages.getErrorMessage(error);
                    }
                }
            }
        });


        if(context !=null) {
            // Extra headers describing the request
            catalogsRequest.addHeader("api_name",API_TO_CALL);
            // Adds the endpoint and the JSON body as extra headers next to the authorization
            // header.
            catalogsRequest.addHeader("request_json",REQUEST_JSON);
            // Cache this response, but drop any cached copy first
            catalogsRequest.setShouldCache(true);
            // With fullExpire false, Volley's invalidate only marks the cached entry as needing
            // refresh. The new response is still cached, and the old copy is no longer treated as
            // fresh.
            RequestManager.getInstance(context.getApplicationContext()).getRequestQueue().getCache().invalidate(catalogsRequest.getCacheKey(), false );

            catalogsRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(catalogsRequest);
        }
    }
}
