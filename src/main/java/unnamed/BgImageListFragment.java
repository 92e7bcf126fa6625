/*
 * Shows a catalog's background images in a grid and turns the chosen image into either a result
 * for the caller or a newly started BackgroundActivity. Loading works as a chain: loadCatalog
 * posts loadImages, which sends a bearer-token request or falls back to doGuestLogin, and a good
 * reply refills the shared cards list behind ListImageAdapter. BgImageCardListener records a
 * tapped card in selectedCard and signals the host, and confirmSelection then acts on that card.
 * fromActivity decides both which host activity's progress is closed and what confirmSelection
 * does.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundActivity;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundCatalogActivity;
import com.talvabex.cpbackgroundchanger.ui.view.AutoFitRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BgImageListFragment extends Fragment {

    public static final String tag = "ow";
    /**
     * Package-private so that BgImageCardListener can set it. confirmSelection reads it.
     */
    CatalogImage selectedCard;
    /**
     * The one list ListImageAdapter is built over. Replies clear and refill it in place.
     */
    private final ArrayList<CatalogImage> cards = new ArrayList<>();
    private ListImageAdapter adapter;
    private AutoFitRecyclerView recyclerView;
    private DbQueryHelper dbQueryHelper;
    private int orientation = 0;
    private int isFeatured;
    private int catalogId;
    private int fromFragment;
    /**
     * 1 means the host is BackgroundCatalogActivity and a selection is returned as an activity
     * result. 2 means BackgroundCatalogActivity, and a selection opens BackgroundActivity. With
     * other values, progress is never hidden by this fragment and confirmSelection does nothing.
     */
    int fromActivity;
    private ImageLoader imageHelper;
    private ContentResolverHolder contentResolverHolder;
    /**
     * Set only by a reply with a non-null image list, checked by loadCatalog and cleared in
     * onResume.
     */
    private boolean loaded = false;
    private RelativeLayout emptyView;
    private LinearLayout retryView;

    /**
     * Every instance gets orientation 1 and is_featured 0. The caller supplies the catalog id,
     * from_fragment and from_activity.
     */
    public static BgImageListFragment newInstance(int catalogId, int fromFragment, int fromActivity) {
        BgImageListFragment fragment = new BgImageListFragment();
        Bundle args = new Bundle();
        args.putInt("orientation", 1);
        args.putInt("catalog_id", catalogId);
        args.putInt("is_featured", 0);
        args.putInt("from_fragment", fromFragment);
        args.putInt("from_activity", fromActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posting to a Handler on the current looper delays the request until the running main-thread
     * message, such as onCreate, has finished. A completed load blocks further posts until
     * onResume.
     */
    private void loadCatalog() {
        if (!this.loaded) {
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    BgImageListFragment.this.loadImages(BgImageListFragment.this.catalogId);
                }
            });
        }
    }

    /**
     * Gets a guest session token. It is saved and the load for the same catalog repeated only when
     * the reply holds a non-empty token, so a missing token does not cause a loop back into
     * doGuestLogin.
     */
    private void doGuestLogin(final int catalogId) {
        try {
            GsonRequest<SessionResponse> sessionRequest = new GsonRequest<>("https://api.backend.example/api/public/api/doLoginForGuest", "{}", SessionResponse.class, null, new Response.Listener<SessionResponse>() {
                @Override
                public final void onResponse(SessionResponse response) {
                    String sessionToken = response.getResponse().getSessionToken();

                    if (sessionToken != null && sessionToken.length() > 0) {
                        AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                        BgImageListFragment.this.loadImages(catalogId);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    if (BgImageListFragment.this.getActivity() != null) {
                        ErrorMessages.getErrorMessage(error);
                        // The host's progress is hidden, and with nothing loaded the retry view
                        // offers another load.
                        if (BgImageListFragment.this.fromActivity == 1 || BgImageListFragment.this.fromActivity == 2) {
                            ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                        }
                        if (retryView != null && cards.isEmpty()) {
                            retryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // When the fragment is detached, the login request is never queued.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                sessionRequest.setShouldCache(false);
                // One attempt only: zero retries within Dimensions.timeoutMs.
                sessionRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, 1.0f));
                RequestManager.getInstance(activity).addToRequestQueue(sessionRequest);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs selectedCard to be set, which BgImageCardListener.onItemClick does. For fromActivity
     * 1, the compressed image path goes back to the starting activity. For 2, it opens
     * BackgroundActivity. Any other value does nothing.
     */
    public final void confirmSelection() {
        Intent intent;
        Activity activity;
        switch (fromActivity) {
            case 1:
                activity = getActivity();
                if (activity != null) {
                    intent = new Intent();
                    // The caller receives RESULT_OK with the path under selected_img_path, and
                    // finish returns control to it. When the fragment is detached, nothing
                    // happens.
                    intent.putExtra("selected_img_path", selectedCard.getCompressedImg());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    break;
                }
                break;
            case 2:
                // is_custom_design 0 marks a plain background image under bg_image.
                // CustomRatioFragment sends 1 with a json_obj design instead.
                intent = new Intent(getActivity(), BackgroundActivity.class);
                Bundle bund = new Bundle();
                bund.putString("bg_image", selectedCard.getCompressedImg());
                bund.putInt("is_custom_design", 0);
                intent.putExtras(bund);
                startActivity(intent);
                break;
        }
    }

    /**
     * Requests the catalog's images with the stored token, or starts doGuestLogin when no token is
     * saved. The success listener fills cards or shows the empty view, and the error listener may
     * retry. Only exceptions raised while building and queuing are caught here.
     */
    @SuppressWarnings("rawtypes")
    public final void loadImages(int catalogId) {
        try {
            String sessionToken = AppPreferences.getInstance().getSessionToken();
            if (sessionToken != null && sessionToken.length() != 0) {
                CatalogSyncInfo catalogSyncInfo = new CatalogSyncInfo();
                catalogSyncInfo.setCatalogId(catalogId);
                final Gson gson = new Gson();
                final String request = gson.toJson(catalogSyncInfo, CatalogSyncInfo.class);
                // Final copy used by the error listener to retry for this same catalog.
                final int finalCatalogId = catalogId;
                final Map<String, String> headers = new HashMap<>();
                // The token is fixed for this request. Later saves only affect the next call.
                headers.put("Authorization", "Bearer " + sessionToken);
                GsonRequest catalogRequest = new GsonRequest<>("https://api.backend.example/api/public/api/getImagesByCatalogId", request, CatalogImageResponse.class, headers, new Response.Listener<CatalogImageResponse>() {
                    @Override
                    public final void onResponse(CatalogImageResponse response) {
                        if (BgImageListFragment.this.getActivity() != null) {
                            // Both outcomes first hide the host's progress, using the method that
                            // matches fromActivity. A non-null but empty images list still counts
                            // as success.
                            if (response.getData() != null && response.getData().catalogImageList != null) {
                                switch (BgImageListFragment.this.fromActivity) {
                                    case 1:
                                        ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                        break;
                                    case 2:
                                        ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                        break;
                                }
                                cards.clear();
                                cards.addAll(response.getData().catalogImageList);
                                // When the reply comes before onViewCreated, the list is filled
                                // without notifying anyone. The adapter created later over the
                                // same list still shows the items.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    retryView.setVisibility(View.GONE);
                                }
                                // This is set even when the views were not updated, and then retry
                                // taps are ignored until the next onResume.
                                loaded = true;
                            } else {
                                switch (BgImageListFragment.this.fromActivity) {
                                    case 1:
                                        ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                        break;
                                    case 2:
                                        ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                        break;
                                }
                                // Shows the empty view once the views exist. The previous
                                // contents of cards stay as they were.
                                if (recyclerView != null) {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    retryView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        if (BgImageListFragment.this.getActivity() != null) {
                            // Status-based recovery applies only to ApiError. Other errors go to
                            // ErrorMessages.
                            if (error instanceof ApiError) {
                                ApiError backgroundError = (ApiError) error;

                                switch (backgroundError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        // A 400 starts a guest login, which loads again once it
                                        // has saved a token.
                                        BgImageListFragment.this.doGuestLogin(finalCatalogId);
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        // A non-empty errCause replaces the stored token before
                                        // the immediate reload reads it; without one a guest
                                        // login fetches a new token.
                                        String updateToken = backgroundError.getErrCause();
                                        if (updateToken != null && !updateToken.isEmpty()) {
                                            AppPreferences.getInstance().saveSessionToken(updateToken);
                                            BgImageListFragment.this.loadImages(finalCatalogId);
                                        } else {
                                            BgImageListFragment.this.doGuestLogin(finalCatalogId);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                ErrorMessages.getErrorMessage(error);
                            }
                            // Progress is hidden after every error, even when a reload was just
                            // queued. That reload's own reply handles its progress again.
                            switch (BgImageListFragment.this.fromActivity) {
                                case 1:
                                    ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                    break;
                                case 2:
                                    ((BackgroundCatalogActivity) BgImageListFragment.this.getActivity()).dismissProgress();
                                    break;
                            }
                        }
                    }
                });
                // Extra headers repeat the endpoint and the request JSON next to the body.
                catalogRequest.addHeader("api_name", "https://api.backend.example/api/public/api/getImagesByCatalogId");
                catalogRequest.addHeader("request_json", request);
                // The cached entry is soft-expired (fullExpire false) before queuing. Volley may
                // therefore answer from the cache and then refresh it, and onResponse can run
                // twice.
                catalogRequest.setShouldCache(true);
                RequestManager.getInstance(getActivity()).getRequestQueue().getCache().invalidate(catalogRequest.getCacheKey(), false);
                catalogRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, 1.0f));
                RequestManager.getInstance(getActivity()).addToRequestQueue(catalogRequest);
            } else {
                doGuestLogin(catalogId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing arguments leave every field at its default and skip the first load.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.contentResolverHolder = new ContentResolverHolder(getActivity());
            this.dbQueryHelper = new DbQueryHelper(getActivity());
            this.imageHelper = new GlideImageLoader(getActivity());
            this.orientation = arguments.getInt("orientation", 0);
            this.catalogId = arguments.getInt("catalog_id");
            this.isFeatured = arguments.getInt("is_featured");
            this.fromFragment = arguments.getInt("from_fragment");
            this.fromActivity = arguments.getInt("from_activity");
            // The load may start before the adapter exists, which the null check on the adapter in
            // the response handler covers.
            loadCatalog();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // This layout is list_new. Unlike the sticker fragment, no list container is kept.
        View view = layoutInflater.inflate(R.layout.list_new, viewGroup, false);
        this.retryView = (LinearLayout) view.findViewById(R.id.retryView);
        this.emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        this.recyclerView = (AutoFitRecyclerView) view.findViewById(R.id.listBgImg);
        // A retry tap uses loadCatalog and so obeys the loaded flag.
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BgImageListFragment.this.loadCatalog();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after onCreate lets retry taps reload after the user comes back, even
        // when a load has already succeeded.
        this.loaded = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter shares cards with the response handler, and its image loader uses the
        // application context.
        this.adapter = new ListImageAdapter(getActivity(), new GlideImageLoader(getActivity().getApplicationContext()), this.cards);
        this.recyclerView.setAdapter(this.adapter);
        // The listener holds this fragment so that a tap can set selectedCard and read
        // fromActivity.
        this.adapter.itemListener = new BgImageCardListener(this);
    }
}
