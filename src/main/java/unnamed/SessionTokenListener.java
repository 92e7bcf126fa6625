/*
 * Receives the guest login response and saves its session token in AppPreferences. Because
 * fetchOnSuccess is always 1, it then calls fetchCatalogs on the same manager to continue the
 * sync.
 */
package unnamed;

import com.android.volley.Response;

final class SessionTokenListener implements Response.Listener<SessionResponse> {
    final int fetchOnSuccess;
    final CatalogSyncManager catalogSyncManager;

    SessionTokenListener(CatalogSyncManager catalogSyncManager) {
        this.catalogSyncManager = catalogSyncManager;
        this.fetchOnSuccess = 1;
    }

    @Override
    public void onResponse(SessionResponse response) {
        // Store the new session token and start fetching catalogs
        String sessionToken = response.getSessionToken();
        // A missing or empty token is ignored, and no fetch follows.
        if (sessionToken != null && sessionToken.length() > 0) {
            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
            if (fetchOnSuccess == 1) {
                catalogSyncManager.fetchCatalogs();
            }
        }
    }
}
