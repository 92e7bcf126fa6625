/*
 * Shows a list of recommended apps, fetched from the backend, in a RecyclerView with separate
 * empty and error views. onViewCreated wires an AdCardAdapter to the shared appList and calls
 * loadAppList. loadAppList needs a stored session token; without one it calls guestLogin, whose
 * success saves a token and calls loadAppList again. The link request's success handler appends
 * new links to appList, notifies the adapter and switches between the list and the empty view. Its
 * error handler either re-authenticates and reloads (status 400 or 401) or shows a Snackbar and
 * the error view, and tapping the error view starts another load.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class RecommendedAppsFragment extends BaseFragment implements RecommendedAppsCallback {

    private RecyclerView listAllApp;
    private RelativeLayout errorView, emptyView;
    private AdCardAdapter appAdapter;
    /**
     * Backing list handed to AdCardAdapter by reference; it is final and changed in place, and the
     * adapter is notified of each insert and of the clear, so both sides always see the same rows.
     */
    final ArrayList<MarketingApp> appList = new ArrayList<>();
    private ProgressDialog progress;

    /**
     * Shows the progress indicator and clears the list before choosing between the link request
     * and a guest login, so every call starts from an empty list.
     */
    private void loadAppList() {
        showProgressBarWithoutHide();
        appList.clear();
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }

        final String session = AppPreferences.getInstance().getSessionToken();
        // A null or empty token goes to guestLogin, which calls back into this method once it has
        // saved a token.
        if (session != null && session.length() != 0) {
            final String API_NAME = "https://backend.example/api/public/api/getLink";
            // The request body is this BaseCategory serialized by Gson; its sub category id and
            // type are fixed here.
            final BaseCategory request = new BaseCategory();
            request.setSubCategoryId(153);
            request.setType("Android");
            final String REQUEST_JSON = new Gson().toJson(request, BaseCategory.class);

            HashMap<String, String> customHeader = new HashMap<>();
            // Authorization uses the Bearer scheme with the stored session token.
            customHeader.put("Authorization", "Bearer " + session);
            GsonRequest<LinkResponse> strReq = new GsonRequest<>(API_NAME, REQUEST_JSON,
                    LinkResponse.class, customHeader,
                    new Response.Listener<LinkResponse>() {
                        @Override
                        public void onResponse(LinkResponse response) {
                            // The progress indicator is hidden before the attachment check, so it
                            // is dismissed even when the fragment has gone.
                            hideProgressBar();

                            // Links are merged only while the fragment is attached and the
                            // response holds a non-empty links list; otherwise appList stays as
                            // loadAppList left it.
                            if (getActivity() != null && isAdded() && response.getResponse() != null &&
                                    response.getResponse().linkList != null &&
                                    response.getResponse().linkList.size() > 0) {
                                // Snapshot of the rows present before this response; each new link
                                // is checked against it and not against rows added in this loop.
                                final ArrayList<MarketingApp> existingApps = new ArrayList<>(appList);
                                for (MarketingApp link : response.getResponse().linkList) {
                                    boolean isAlreadyExists = false;
                                    final int newLinkId = link.getLinkId();
                                    for (MarketingApp data : existingApps) {

                                        if (data == null)
                                            continue;

                                        final int existingLinkId = data.getLinkId();
                                        // Matching is by link id only, for example with snapshot
                                        // ids 5 and 9 a returned link with id 9 is skipped while
                                        // id 12 is appended.
                                        if (existingLinkId == newLinkId) {
                                            isAlreadyExists = true;
                                        }
                                    }

                                    if (!isAlreadyExists) {
                                        appList.add(link);
                                        if (appAdapter != null) {
                                            // The row was just appended, so its position is size
                                            // minus one, for example position 2 when the list now
                                            // holds 3 rows.
                                            appAdapter.notifyItemInserted(appList.size() - 1);
                                        }
                                    }
                                }
                            }
                            // This runs for every success response, including an empty one, so an
                            // empty result shows the empty view and hides the list.
                            if (appList == null || appList.size() == 0) {
                                RecommendedAppsFragment.this.emptyView.setVisibility(View.VISIBLE);
                                RecommendedAppsFragment.this.listAllApp.setVisibility(View.GONE);
                            } else {
                                RecommendedAppsFragment.this.emptyView.setVisibility(View.GONE);
                                RecommendedAppsFragment.this.listAllApp.setVisibility(View.VISIBLE);
                            }
                            // Any successful response clears an error shown by an earlier failed
                            // attempt.
                            RecommendedAppsFragment.this.errorView.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // When detached, only the progress indicator is hidden and no view is
                            // touched.
                            if (getActivity() == null || !isAdded()) {
                                hideProgressBar();
                                return;
                            }

                            if (error instanceof ApiError) {
                                final ApiError apiError = (ApiError) error;
                                boolean isShowError = true;
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        // request a new guest session, which loads the list again

                                        guestLogin();
                                        isShowError = false;
                                        break;

                                    // errCause is read as a replacement session token: a non-empty
                                    // one is saved and loadAppList runs again, else a guest login
                                    // fetches one; the Snackbar and error view are skipped for
                                    // both 400 and 401.
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        final String sessionToken = apiError.getErrCause();
                                        if (sessionToken != null && !sessionToken.isEmpty()) {
                                            AppPreferences.getInstance().saveSessionToken(sessionToken);
                                            loadAppList();
                                        } else {
                                            guestLogin();
                                        }
                                        isShowError = false;
                                        break;
                                }
                                // Any other status shows the ApiError message, and the error view
                                // appears only when no rows are loaded, so rows already on screen
                                // stay visible.
                                if (isShowError) {
                                    Snackbar.make(listAllApp, apiError.getMessage(), Snackbar.LENGTH_LONG).show();
                                    if (appList == null || appList.size() == 0) {
                                        errorView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // Errors that are not ApiError are turned into display text by
                                // ErrorMessages.
                                final String errMsg = ErrorMessages.getErrorMessage(error);
                                Snackbar.make(listAllApp, errMsg, Snackbar.LENGTH_LONG).show();
                                if (appList == null || appList.size() == 0) {
                                    errorView.setVisibility(View.VISIBLE);
                                }
                            }
                            hideProgressBar();


                        }
                    });

            if (getActivity() != null && isAdded()) {
                // The API name and the request JSON are also sent as extra headers beside the
                // body.
                strReq.addHeader("api_name", API_NAME);
                strReq.addHeader("request_json", REQUEST_JSON);
                strReq.setShouldCache(true);
                // With fullExpire false, Volley marks a cached entry for this key as needing
                // refresh instead of dropping it, so a cached copy can be delivered before the
                // network result; the link id check above keeps the second delivery from adding
                // the same rows twice.
                RequestManager.getInstance(getActivity()).getRequestQueue().getCache().invalidate(strReq.getCacheKey(), false);
                // Dimensions.timeoutMs as timeout, zero retries and a backoff multiplier of 1, so
                // a failed attempt goes straight to the error listener.
                strReq.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, 1.0f));

                // The request is queued only while the fragment is attached.
                RequestManager.getInstance(getActivity()).addToRequestQueue(strReq);
            }
        } else {
            guestLogin();
        }

    }

    /**
     * Requests a guest session with an empty JSON object body and no custom headers; a non-empty
     * returned token is saved and loadAppList restarts, otherwise only the progress indicator is
     * hidden.
     */
    private void guestLogin() {
        showProgressBarWithoutHide();
        final String API_TO_CALL = "https://backend.example/api/public/api/doLoginForGuest";
        String jsonRequest = "{}";
        GsonRequest<SessionResponse> strReq = new GsonRequest<>(API_TO_CALL, jsonRequest,
                SessionResponse.class, null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public void onResponse(SessionResponse response) {
                        hideProgressBar();
                        final String sessionToken = response.getResponse().getSessionToken();
                        if (sessionToken != null && sessionToken.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            loadAppList();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Snackbar is shown only while attached, but the error view and
                        // progress indicator are updated in either case.
                        if (getActivity() != null && isAdded()) {
                            final String errMsg = ErrorMessages.getErrorMessage(error);
                            Snackbar.make(listAllApp, errMsg, Snackbar.LENGTH_LONG).show();
                        }
                        if (appList == null || appList.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                        hideProgressBar();
                    }
                });

        if (getActivity() != null && isAdded()) {
            // Guest login responses are never cached, so each call reaches the network.
            strReq.setShouldCache(false);
            strReq.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, 1.0f));
            RequestManager.getInstance(getActivity()).addToRequestQueue(strReq);

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is set in onCreate, before the view exists.
        setToolbarTitle(getString(R.string.recommended));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.view_marketing_fragment, container, false);
        listAllApp = (RecyclerView) view.findViewById(R.id.listAllApp);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        ((TextView) view.findViewById(R.id.labelError)).setText(String.format(getString(R.string.err_error_list), getString
                (R.string.app_name)));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listAllApp.setLayoutManager(layoutManager);

        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The adapter is created only when an activity is present and receives appList itself,
            // so later inserts appear without setting a new adapter.
            appAdapter = new AdCardAdapter(activity, new GlideImageLoader(getActivity().getApplicationContext()),
                    appList);
            listAllApp.setAdapter(appAdapter);
        }
        // Loading starts each time the view is created, so returning to this fragment fetches the
        // list again.
        loadAppList();
        // Tapping the error view retries the whole load, including a guest login when no token is
        // stored.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendedAppsFragment.this.loadAppList();
            }
        });
    }
}
