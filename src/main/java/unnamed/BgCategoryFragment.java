/*
 * Shows a paged, pull-to-refresh grid of background categories fetched from a JSON API, and opens
 * a category screen when a row is tapped. loadCategories posts one page request with a bearer
 * token from AppPreferences. When no token is stored, it runs loadGuestLogin instead, and a
 * successful login saves a token and restarts from page 1. Responses are merged into the shared
 * categories list, which the adapter reads directly, so every change to that list is paired with
 * an adapter notification. The adapter drives paging through its page, hasMore and isLoading
 * fields and loadMoreListener, which appends a null placeholder row while the next page loads.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;
import com.talvabex.cpbackgroundchanger.ui.view.AutoFitRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BgCategoryFragment extends Fragment {
    /**
     * Host activity cast in onAttach; it is notified once from onCreate, which runs after
     * onAttach.
     */
    private BgCategoryCallback callback;
    AutoFitRecyclerView recyclerView;
    PhotoListAdapter adapter;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;
    /**
     * Backing list shared by reference with PhotoListAdapter. A null entry is the loading-row
     * placeholder added by loadMoreListener and dropped when a response arrives. Each change must
     * be followed by the matching adapter notify call.
     */
    final ArrayList<BgCategory> categories = new ArrayList();
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Requests one page. Page 1 first empties the list, as the initial load and swipe refresh do.
     * load only decides whether the blocking progress dialog is shown; paging passes false. On a
     * 401 error with a renewed token, the same page and flag are requested again.
     */
    void loadCategories(final Integer page, final Boolean load) {
        // page is unboxed for this comparison, so a null page throws here.
        if (page == 1) {
            categories.clear();
            adapter.notifyDataSetChanged();
        }
        final String sessionToken = AppPreferences.getInstance().getSessionToken();
        // With no token, nothing is requested for this page: loadGuestLogin fetches a token and
        // then reloads page 1, whatever page was asked for.
        if (sessionToken == null || sessionToken.length() == 0) {
            loadGuestLogin();
        } else {
            BaseCategory baseCategory = new BaseCategory();
            baseCategory.setPage(page);
            final String url = "https://api.example/backend/api/public/api/getAllCategory";
            // The request body is a BaseCategory with only its page set, serialized by Gson.
            final String requestJson = new Gson().toJson(baseCategory,
                    BaseCategory.class);
            if (load) {
                showProgressDialog();
            }
            // Cleared before sending so the adapter does not ask for another page while this one
            // is in flight. It is set back to true only when a response reports isNextPage.
            adapter.hasMore = false;
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization",
                    "Bearer " + sessionToken);
            GsonRequest<BgCategoryResponse> getAllBgImageRequest = new GsonRequest<>(
                    url,
                    requestJson,
                    BgCategoryResponse.class,
                    headerMap,
                    new Response.Listener<BgCategoryResponse>() {
                        @Override
                        public void onResponse(BgCategoryResponse response) {
                            adapter.isLoading = false;
                            new StringBuilder("getAllBgImageRequest Response : ").append(response.getResponse().categoryList.size());
                            dismissProgressDialog();
                            // Drops the trailing null placeholder. After the removal, the new size
                            // equals the old last index, which is the position passed to
                            // notifyItemRemoved.
                            if (categories.size() > 0 && categories.get(categories.size() - 1) == null) {
                                categories.remove(categories.size() - 1);
                                adapter.notifyItemRemoved(categories.size());
                            }
                            // Responses can arrive after the fragment is detached. In that case
                            // nothing else is touched and hasMore stays false.
                            if (getActivity() != null && isAdded()) {
                                if (response.getResponse().categoryList.size() > 0) {
                                    // Ids are matched only against rows present before this
                                    // response, so duplicates within one response are all added.
                                    // Example: with list ids 3, 5 and response ids 5, 7, only 7 is
                                    // added.
                                    final ArrayList<BgCategory> bgCatList = new ArrayList<>(categories);
                                    for (BgCategory bgCat : response.getResponse().categoryList) {
                                        boolean objectExists = false;
                                        int objectId = bgCat.getCategoryId();
                                        for (BgCategory object : bgCatList) {
                                            if (object != null && object.getCategoryId() == objectId) {
                                                objectExists = true;
                                            }
                                        }
                                        if (!objectExists) {
                                            categories.add(bgCat);
                                        }
                                    }
                                    // One notification is sent after the merge, for the rows
                                    // appended after the snapshot.
                                    adapter.notifyItemRangeInserted(bgCatList.size(), categories.size() - bgCatList.size());
                                }
                                // Example: a page 2 response with isNextPage true sets
                                // adapter.page to 3, so the next load-more call asks for page 3.
                                if (response.getResponse().isNextPage) {
                                    adapter.page = page + 1;
                                    adapter.hasMore = true;
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // As after a reply, loading ends and the placeholder goes.
                            adapter.isLoading = false;
                            if (categories.size() > 0 && categories.get(categories.size() - 1) == null) {
                                categories.remove(categories.size() - 1);
                                adapter.notifyItemRemoved(categories.size());
                            }

                            if (getActivity() != null && isAdded()) {
                                boolean showMsg = true;
                                if (error instanceof ApiError) {
                                    ApiError apiError = (ApiError) error;

                                    // A 400 starts a guest login, which reloads page 1. A 401
                                    // saves errCause as the new token when it is non-empty and
                                    // retries the same page, else starts a guest login. Both
                                    // codes suppress the snackbar; every other code shows the
                                    // ApiError message.
                                    switch (apiError.getCode()) {
                                        case HttpURLConnection.HTTP_BAD_REQUEST:
                                            loadGuestLogin();
                                            showMsg = false;
                                            break;
                                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                                            String token = apiError.getErrCause();
                                            if (token != null && !token.isEmpty())
                                            {
                                                AppPreferences.getInstance().saveSessionToken(token);
                                                loadCategories(page, load);
                                            } else {
                                                loadGuestLogin();
                                            }
                                            showMsg = false;
                                            break;
                                    }
                                    if (showMsg) {
                                        Snackbar.make(recyclerView, apiError.getMessage(), Snackbar.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Errors that are not ApiError are turned into display text by
                                    // ErrorMessages.
                                    String message = ErrorMessages.getErrorMessage(error);
                                    Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG).show();
                                }
                            }
                            // Runs whether or not the fragment is still attached, because the
                            // dialog may have been shown before the request.
                            dismissProgressDialog();
                        }
                    }
            );

            Activity context = getActivity();
            // The request is queued only while the fragment is attached to an activity.
            if (context != null && isAdded()) {
                // Extra headers carry the endpoint and the JSON body alongside the request.
                getAllBgImageRequest.addHeader("api_name", url);
                getAllBgImageRequest.addHeader("request_json",
                        requestJson);
                getAllBgImageRequest.setShouldCache(true);

                // Soft-expires any cached entry for this key (fullExpire false), so Volley treats
                // it as needing a refresh and goes back to the network instead of serving it as
                // fresh.
                RequestManager.getInstance(context.getApplicationContext()).getRequestQueue().getCache().invalidate(getAllBgImageRequest.getCacheKey(), false);

                // Uses the timeout from Dimensions.timeoutMs, zero retries and a backoff
                // multiplier of 1.0, so a timed-out request reaches the error listener after one
                // attempt.
                getAllBgImageRequest.setRetryPolicy(new DefaultRetryPolicy(
                        Dimensions.timeoutMs,
                        0,
                        1.0F));
                RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(getAllBgImageRequest);
            }
        }
    }

    /**
     * Posts an empty JSON object with no auth header. A non-empty token in the reply is saved, and
     * page 1 is reloaded with the dialog while the fragment is still added. An empty token only
     * dismisses the dialog, and nothing further is loaded.
     */
    private void loadGuestLogin() {
        showProgressDialog();
        final String url = "https://api.example/backend/api/public/api/doLoginForGuest";
        final String requestJson = "{}";

        GsonRequest<SessionResponse> doGuestLoginRequest = new GsonRequest<>(
                url,
                requestJson,
                SessionResponse.class,
                null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public void onResponse(SessionResponse response) {
                        dismissProgressDialog();
                        String session = response.getResponse().getSessionToken();
                        if (session != null && session.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            // Once the user has left the screen, only the token is kept.
                            if (getActivity() != null && isAdded()) {
                                loadCategories(1, true);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            String errorMsg = ErrorMessages.getErrorMessage(error);
                            Snackbar.make(recyclerView, errorMsg, Snackbar.LENGTH_LONG).show();
                        }
                        dismissProgressDialog();
                    }
                }
        );
        Activity context = getActivity();
        if (context != null && isAdded()) {
            // Not cached, so every guest login reaches the network.
            doGuestLoginRequest.setShouldCache(false);
            doGuestLoginRequest.setRetryPolicy(new DefaultRetryPolicy(
                    Dimensions.timeoutMs,
                    0,
                    1.0F));
            RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(doGuestLoginRequest);
        }
    }

    /**
     * The dialog is created once and reused, and it needs an attached activity for getActivity and
     * getString. It is not cancelable, so it stays up until dismissProgressDialog runs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            String message = getString(R.string.please_wait);
            progressDialog.setMessage(message);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists or when it is already hidden.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement BgCategoryCallback.
        callback = (BgCategoryCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback.onFragmentCreated();
        // Uses the application context, so the loader is not tied to this activity's lifetime.
        imageLoader = new GlideImageLoader(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_bg_category_img, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        // recyclerView is needed both by the adapter and as the anchor view for every snackbar.
        recyclerView = (AutoFitRecyclerView) v.findViewById(R.id.listAllImage);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AdView adView = (AdView) view.findViewById(R.id.adView);
        new AdHelper(getActivity()).loadAdIfNotPro(adView);

        // The adapter must exist before loadCategories below, which dereferences it. It holds the
        // same categories list.
        adapter = new PhotoListAdapter(getActivity(), imageLoader, categories, recyclerView);

        recyclerView.setAdapter(adapter);

        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemChecked(int pos, Boolean check) {

            }

            @Override
            public void onItemClick(View view, int pos) {
                // Guards against stale positions and against tapping the null placeholder row.
                if (categories != null && categories.size() > pos && categories.get(pos) != null) {
                    Intent in = new Intent(getActivity(), BaseFragmentActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("cat_name", categories.get(pos).getName());
                    bundle.putInt("cat_id", categories.get(pos).getCategoryId());
                    in.putExtra("bundle", bundle);

                    // The target screen hosts a HomeFragment passed as an extra, and the bundle
                    // carries cat_name and cat_id for it.
                    in.putExtra("EXTRA_FRAGMENT_SIGNUP", new HomeFragment());
                    startActivity(in);
                }
            }

            @Override
            public void onItemClick(int pos, String res) {

            }

            @Override
            public void onItemClick(int pos, Object object) {

            }
        };

        adapter.loadMoreListener = new CheckedChangeListener() {
            @Override
            public void onItemChecked(final int pageToLoad, Boolean hasMore) {
                // The placeholder insert is posted to run after the current layout pass. It is
                // queued before the request is sent, and the response removes it as the trailing
                // null.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        categories.add(null);
                        adapter.notifyItemInserted(categories.size() - 1);
                    }
                });

                // When hasMore is false, no page is requested. A second posted runnable removes the
                // placeholder, and it runs after the insert because both share the view's message
                // queue.
                if (hasMore) {
                    loadCategories(pageToLoad, false);
                } else {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            categories.remove(categories.size() - 1);
                            adapter.notifyItemRemoved(categories.size());
                        }
                    });
                }
            }
        };

        // The first page loads with the progress dialog as soon as the view exists.
        loadCategories(1, true);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getActivity(),
                R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops immediately, and the progress dialog shows loading
                // instead.
                loadCategories(1, true);
                swipeRefresh.setRefreshing(false);
            }
        });
    }
}
