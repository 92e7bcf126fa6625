/*
 * Shows a paged list of background images for one category, opens a tapped image in
 * BackgroundActivity, and shows an interstitial ad to users without the ad-free purchase. onCreate
 * reads the category id and title from the arguments. onViewCreated wires the adapter and its
 * load-more callback, which appends a null row and asks for the next page, and then starts the
 * first load. loadPage sends the category request with the stored session token, merges the
 * returned images by id into the shared bgImages list and stores the next page number on the
 * adapter. With no token, on a 400 reply or on a 401 without a new token, it logs in as a guest.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundActivity;
import com.talvabex.cpbackgroundchanger.ui.helper.WrapContentLinearLayoutManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {
    private AdHelper advertiseHandler;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    /**
     * The adapter holds this same list instance. A null element marks a page that is still
     * loading, and it is stripped when a page response or a guest-login error arrives.
     */
    final ArrayList<BackgroundImages> bgImages = new ArrayList<>();
    /**
     * Sent with every page request; it stays 0 when there are no arguments or no cat_id key.
     */
    private int selectedCatId;
    RecyclerView listAllBg;
    private SwipeRefreshLayout swipeRefresh;
    BackgroundAdapter popularBackgroundAdapter;
    /**
     * Read once in onCreate; when true, no interstitial is ever created or shown.
     */
    private boolean hasPurchasedPro;
    private InterstitialAd mInterstitialAd;
    /**
     * This private counter is only ever reset to 0, so the empty-state check compares raw counts
     * with zero.
     */
    private int adCount = 0;
    private ImageLoader imageLoader;

    /**
     * loadPage clears the list again and notifies the adapter when page is 1, so a reload always
     * ends in a full refresh starting at page 1.
     */
    private void reloadBackgrounds() {
        this.bgImages.clear();
        this.adCount = 0;
        loadPage(1, true);
    }

    /**
     * Page 1 wipes the list first, while later pages append. progressbar_visibility shows the
     * blocking dialog; scroll-triggered pages pass false.
     */
    final void loadPage(Integer page, Boolean progressbar_visibility) {
        // Comparing the Integer to 1 unboxes it, so a null page throws here.
        if (page == 1) {
            bgImages.clear();
            popularBackgroundAdapter.notifyDataSetChanged();
        }
        String token = AppPreferences.getInstance().getSessionToken();
        // With no token nothing is requested. The guest login stores a token and calls
        // reloadBackgrounds, which restarts at page 1 whatever page was asked for.
        if (token == null || token.length() == 0) {
            loginAsGuest();
            return;
        }
        CategoryMapping categoryMapping = new CategoryMapping();
        categoryMapping.setPage(page);
        categoryMapping.setCategoryId(selectedCatId);
        Gson gson = new Gson();
        final String requestJson = gson.toJson(categoryMapping, CategoryMapping.class);
        if (progressbar_visibility) {
            showProgressBarWithoutHide();
        }
        // Cleared for the whole request and set again only when a response reports a next page, so
        // an error or a last page leaves it false.
        popularBackgroundAdapter.hasMore = false;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        GsonRequest<CategoryImageResponse> request = new GsonRequest<>("", requestJson, CategoryImageResponse.class, headers,
                new Response.Listener<CategoryImageResponse>() {
                    @Override
                    public final void onResponse(final CategoryImageResponse response) {
                        new StringBuilder(" bgImageByCat Response : ").append(response.getResponse().categoryImageList.size());
                        hideProgressBar();
                        popularBackgroundAdapter.isLoading = false;
                        // Drops the trailing null row added by the load-more callback. After the
                        // removal, the new size equals the removed index, which is why it is
                        // passed to notifyItemRemoved.
                        if (bgImages.size() > 0 && bgImages.get(bgImages.size() - 1) == null) {
                            bgImages.remove(bgImages.size() - 1);
                            popularBackgroundAdapter.notifyItemRemoved(bgImages.size());
                        }
                        // The null row is removed even after the fragment has detached, but no
                        // view is touched past this point.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        if (response.getResponse().categoryImageList.size() > 0) {
                            ArrayList<BackgroundImages> newImages = response.getResponse().categoryImageList;
                            // Duplicates are checked against a snapshot of the list taken before
                            // this page, not against each other. For example, with ids {1,2}
                            // already shown and a response of {2,3}, only 3 is added, and the
                            // adapter is told of the rows added after the snapshot.
                            ArrayList<BackgroundImages> existing = new ArrayList<>(bgImages);
                            // skip images already present in the list
                            for (BackgroundImages newBg : newImages) {
                                int newId = newBg.getBackgroundImgId();
                                boolean alreadyExist = false;
                                for (BackgroundImages e : existing)
                                    if (e != null && e.getBackgroundImgId() == newId)
                                        alreadyExist = true;
                                if (!alreadyExist)
                                    bgImages.add(newBg);
                            }
                            popularBackgroundAdapter.notifyItemRangeInserted(existing.size(), bgImages.size() - existing.size());
                        }
                        if (response.getResponse().isNextPage) {
                            // Stores the page number for the next load-more; after page 3 with
                            // isNextPage, the adapter holds 4.
                            popularBackgroundAdapter.page = page + 1;
                            popularBackgroundAdapter.hasMore = true;
                        }
                        // The empty view shows when either the adapter or the list holds no items
                        // beyond adCount, which currently means no images at all.
                        if (popularBackgroundAdapter == null || popularBackgroundAdapter.getItemCount() - adCount == 0
                                || bgImages == null || bgImages.size() - adCount == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listAllBg.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listAllBg.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (getActivity() != null && isAdded()) {
                            // Stays true unless the status code led to a retry or a guest login
                            // below; any other ApiError shows its own message in a Snackbar.
                            boolean isCommonError = true;
                            String errorMsg;
                            if (error instanceof ApiError) {
                                ApiError apiError = (ApiError) error;
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        loginAsGuest();
                                        isCommonError = false;
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        // For 401 a non-empty error cause is saved as the new
                                        // session token, and then the same page is requested
                                        // again with the same dialog setting; without one a guest
                                        // login fetches a new token.
                                        String token = apiError.getErrCause();
                                        if (token != null && !token.isEmpty()) {
                                            AppPreferences.getInstance().saveSessionToken(token);
                                            loadPage(page, progressbar_visibility);
                                        } else {
                                            loginAsGuest();
                                        }
                                        isCommonError = false;
                                        break;
                                }
                                if (isCommonError) {
                                    Snackbar.make(listAllBg, apiError.getMessage(), Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                // Errors that are not ApiError get a message from ErrorMessages
                                // instead.
                                errorMsg = ErrorMessages.getErrorMessage(error);
                                Snackbar.make(listAllBg, errorMsg, Snackbar.LENGTH_LONG).show();
                            }
                        }
                        // Runs on every error path, attached or not.
                        hideProgressBar();
                    }
                });
        final Activity activity = getActivity();
        // The request is built either way but queued only while the fragment is attached.
        if (activity != null && isAdded()) {
            request.addHeader("api_name", "");
            request.addHeader("request_json", requestJson);
            // Caching stays on, but invalidate(key, false) only soft-expires any stored entry for
            // this request. Volley may then hand back the cached page and still refresh it from
            // the network.
            request.setShouldCache(true);
            RequestManager.getInstance(activity.getApplicationContext())
                    .getRequestQueue().getCache().invalidate(request.getCacheKey(), false);
            // Zero retries with a backoff multiplier of 1.0, so one attempt is made and it times
            // out after Dimensions.timeoutMs.
            request.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0, 1.0F));
            RequestManager.getInstance(activity.getApplicationContext()).addToRequestQueue(request);
        }
    }

    /**
     * Requests a guest session with an empty JSON body and no extra headers. On success it stores
     * the token and reloads from page 1.
     */
    private void loginAsGuest() {
        this.showProgressBarWithoutHide();
        GsonRequest<SessionResponse> request = new GsonRequest<>(
                "https://backend.example/api/public/api/doLoginForGuest",
                "{}",
                SessionResponse.class,
                null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public final void onResponse(SessionResponse response) {
                        hideProgressBar();
                        String token = response.getResponse().getSessionToken();
                        // A null or empty token only hides the dialog and leaves the list as it
                        // was.
                        if (token != null && token.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            reloadBackgrounds();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (getActivity() != null && isAdded()) {
                    String errorMsg = ErrorMessages.getErrorMessage(error);
                    Snackbar.make(listAllBg, errorMsg, Snackbar.LENGTH_LONG).show();
                }
                hideProgressBar();

                // With nothing loaded, the error view appears, and tapping it reloads. Otherwise
                // the loaded images stay and only a pending null row is dropped.
                if (bgImages == null || bgImages.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    if (bgImages.size() > 0 && bgImages.get(bgImages.size() - 1) == null) {
                        bgImages.remove(bgImages.size() - 1);
                        popularBackgroundAdapter.notifyItemRemoved(bgImages.size());
                    }
                }
            }
        });
        // Queued only while attached; getActivity() is dereferenced just below.
        if (getActivity() == null || !isAdded())
            return;
        // Unlike page requests, login replies are not cached, so each login goes to the network.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                0, 1.0F));
        RequestManager.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so a purchase made while this fragment exists takes effect only when it is
        // created again.
        hasPurchasedPro = AppPreferences.getInstance().isAdFreePurchased();
        advertiseHandler = new AdHelper(getActivity());
        imageLoader = new GlideImageLoader(getActivity().getApplicationContext());
        AppConfig.homeShown = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedCatId = bundle.getInt("cat_id");
            String title = "";
            // A missing cat_name leaves the title empty; setToolbarTitle needs the host set in
            // onAttach, which runs before onCreate.
            if (bundle.getString("cat_name") != null) {
                title = bundle.getString("cat_name");
            }
            setToolbarTitle(title);
        }
    }


    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are only looked up here; the adapter, ads and listeners are wired in onViewCreated
        // once the view exists.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        errorView = (RelativeLayout) view.findViewById(R.id.errorView);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        listAllBg = (RecyclerView) view.findViewById(R.id.listAllBg);
        return view;
    }

    /**
     * Of the ItemClickListener callbacks, only the String variant reacts; the others are left
     * empty.
     */
    @Override
    public final void onItemChecked(int position, Boolean checked) {
    }

    public final void onItemClick(int position, Bundle bundle) {

    }

    @Override
    public final void onItemClick(int position, Object obj) {

    }

    @Override
    public final void onItemClick(int position, String link) {
        // The image activity starts first, so a ready ad opens on top of it. When no ad is loaded,
        // this click only starts a load for a later click.
        Intent intent = new Intent(getActivity(), BackgroundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bg_image", link);
        intent.putExtras(bundle);
        startActivity(intent);
        if (!hasPurchasedPro) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                loadInterstitialAd();
            }
        }
    }

    @Override
    public final void onItemClick(View view, int position) {

    }

    @Override
    public final void onRefresh() {
        reloadBackgrounds();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ImmersiveUi.enterImmersiveMode(getActivity());
    }

    final void loadInterstitialAd() {
        // A no-op for users with the ad-free purchase, whose ad object is never created.
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(AdHelper.buildAdRequest());
        }
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listAllBg.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        if (!hasPurchasedPro) {
            // Created and loading before the listener is set. onAdClosed starts a new load so that
            // an ad is ready for the next tap.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.interstital_ad1_img_crop));
            loadInterstitialAd();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }

        this.listAllBg.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter gets the bgImages instance itself, so every change to the list here is
        // followed by a matching notify call.
        this.popularBackgroundAdapter = new BackgroundAdapter(getActivity(), imageLoader, bgImages, listAllBg);
        this.listAllBg.setAdapter(popularBackgroundAdapter);
        this.popularBackgroundAdapter.itemClickListener = this;
        // Called by the adapter to load more. It posts a null row, then either fetches the given
        // page or posts that row's removal. Changes go through listAllBg.post so that they run in
        // a later main-thread message rather than inside the RecyclerView callback that fired
        // this.
        this.popularBackgroundAdapter.loadMoreListener = new CheckedChangeListener() {
            @Override
            public final void onItemChecked(final int page, Boolean hasMore) {
                listAllBg.post(new Runnable() {
                    @Override
                    public final void run() {
                        bgImages.add(null);
                        popularBackgroundAdapter.notifyItemInserted(bgImages.size() - 1);
                    }
                });
                if (hasMore) {
                    // Fetched without the dialog; the response removes the trailing null row.
                    loadPage(page, false);
                } else {
                    listAllBg.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Posts run in order, so the null row added by the first post is
                            // always in place before this removes it.
                            bgImages.remove(bgImages.size() - 1);
                            popularBackgroundAdapter.notifyItemRemoved(bgImages.size());
                        }
                    });
                }
            }
        };
        // The first load must come after the adapter exists, because loadPage notifies
        // popularBackgroundAdapter straight away.
        this.reloadBackgrounds();

        this.swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        this.swipeRefresh.setOnRefreshListener(this);
        // The error view becomes visible only after a failed guest login with an empty list; a tap
        // retries from page 1.
        this.errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                reloadBackgrounds();
            }
        });
    }
}
