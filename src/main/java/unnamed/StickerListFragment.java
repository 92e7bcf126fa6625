/*
 * Shows the images of one catalog in a grid and fetches them from a backend through Volley,
 * authorised by a stored session token. newInstance packs the catalog id and two caller codes into
 * arguments. onCreate reads them and schedules loadImages through loadCatalog, while onCreateView
 * and onViewCreated build the views and a StickerAdapter over the shared cards list. With no
 * stored token, loadImages runs doGuestLogin, which saves a new token and calls loadImages again;
 * replies of 400 or 401 also lead back into loadImages. A good reply refills cards in place and
 * sets loaded, which onResume clears, and card taps go to StickerCardListener.
 */
package unnamed;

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
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundCatalogActivity;
import com.talvabex.cpbackgroundchanger.ui.view.AutoFitRecyclerView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StickerListFragment extends Fragment {

    public static final String tag = "ov";
    /**
     * StickerCardListener assigns the tapped card here before it calls the host activity.
     */
    public CatalogImage selectedCard;
    /**
     * The adapter is built over this exact list. Replies clear and refill it instead of replacing
     * it, so notifyDataSetChanged shows the new items without giving the adapter a new list.
     */
    private final ArrayList<CatalogImage> cards = new ArrayList<>();
    private AutoFitRecyclerView recyclerView;
    private StickerAdapter adapter;
    private DbQueryHelper dbQueryHelper;
    private int orientation = 0;
    private int isFeatured;
    private int catalogId;
    private int fromFragment;
    /**
     * Caller code read by StickerCardListener: 1 and 2 select BackgroundCatalogActivity. Any
     * other value makes a tap only record selectedCard.
     */
    public int fromActivity;
    private ImageLoader imageLoader;
    private ContentResolverHolder contentResolverHolder;
    /**
     * Becomes true only after a reply with a non-null image list. loadCatalog sends nothing while
     * it is true, and onResume sets it back to false.
     */
    private boolean loaded = false;
    private RelativeLayout listLayout, emptyView;
    private LinearLayout retryView;

    /**
     * Only the three parameters vary: orientation is always stored as 1 and is_featured as 0. For
     * example, newInstance(5, 0, 1) loads catalog 5 and sends taps to
     * BackgroundCatalogActivity.
     */
    public static StickerListFragment newInstance(int catalogId, int fromFragment, int fromActivity) {
        StickerListFragment fragment = new StickerListFragment();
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
     * new Handler() binds to the looper of the calling thread, so a call from onCreate starts
     * loadImages only after the current main-thread message finishes. While loaded is true,
     * nothing is posted.
     */
    private void loadCatalog() {
        if (!this.loaded) {
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    StickerListFragment.this.loadImages(StickerListFragment.this.catalogId);
                }
            });
        }
    }

    /**
     * Asks for a guest session with an empty JSON body and no extra headers. Only a non-empty
     * token in the reply is saved and followed by loadImages for the same catalog. A null or empty
     * token ends the chain here instead of returning to loadImages, which would call doGuestLogin
     * again.
     */
    private void doGuestLogin(final int catalogId) {
        try {
            GsonRequest<SessionResponse> sessionRequest = new GsonRequest<>("https://api.backend.example/api/public/api/doLoginForGuest", "{}", SessionResponse.class, null, new Response.Listener<SessionResponse>() {
                @Override
                public final void onResponse(SessionResponse response) {
                    String sessionToken = response.getResponse().getSessionToken();

                    if (sessionToken != null && sessionToken.length() > 0) {
                        AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                        StickerListFragment.this.loadImages(catalogId);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {
                    if (StickerListFragment.this.getActivity() != null) {
                        ErrorMessages.getErrorMessage(error);
                        // The host's progress is hidden, and with nothing loaded the retry view
                        // offers another load.
                        ((BackgroundCatalogActivity) StickerListFragment.this.getActivity()).dismissProgress();
                        if (retryView != null && cards.isEmpty()) {
                            retryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // When the fragment is detached there is no activity to hand to RequestManager, so the
            // login request is not queued and nothing further happens.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                sessionRequest.setShouldCache(false);
                // With zero retries, Volley makes one attempt bounded by Dimensions.timeoutMs, and
                // the 1.0 backoff multiplier never takes effect.
                sessionRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs, 0, 1.0f));
                RequestManager.getInstance(activity).addToRequestQueue(sessionRequest);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the catalog id as the JSON of a CatalogSyncInfo, with the stored token as a bearer
     * Authorization header. Without a token it goes to doGuestLogin instead. Exceptions thrown
     * while building or queuing the request are caught and printed, but the listeners run later,
     * outside this try block.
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
                // The anonymous listeners use this copy to retry for the same catalog this call
                // was made for.
                final int finalCatalogId = catalogId;
                final Map<String, String> headers = new HashMap<>();
                // The token is read once at the start. A token saved later by the error handler
                // only affects the next loadImages call.
                headers.put("Authorization", "Bearer " + sessionToken);
                GsonRequest catalogRequest =
                    new GsonRequest<>(
                            "https://api.backend.example/api/public/api/getImagesByCatalogId",
                            request, CatalogImageResponse.class, headers,
                            new Response.Listener<CatalogImageResponse>() {
                                @Override
                                public final void onResponse(CatalogImageResponse response) {
                                    if (getActivity() != null) {
                                        // A null data object or a null images list counts as
                                        // empty. An empty but non-null list takes the success
                                        // path, giving an empty grid and setting loaded.
                                        if (response.getData() != null && response.getData().catalogImageList != null) {
                                            ((BackgroundCatalogActivity) StickerListFragment.this.getActivity()).dismissProgress();
                                            cards.clear();
                                            cards.addAll(response.getData().catalogImageList);
                                            // Before onViewCreated the adapter is still null.
                                            // cards is filled anyway, and the adapter built later
                                            // over the same list shows those items, but the view
                                            // visibility is left as inflated.
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                emptyView.setVisibility(View.GONE);
                                                retryView.setVisibility(View.GONE);
                                            }
                                            // This is set even when the adapter was null, so a
                                            // retry tap does nothing until onResume clears the
                                            // flag.
                                            loaded = true;
                                        } else {
                                            ((BackgroundCatalogActivity) StickerListFragment.this.getActivity()).dismissProgress();
                                            // Once the views exist, the empty view replaces the
                                            // grid. cards keeps whatever the last successful reply
                                            // stored.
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
                            if (StickerListFragment.this.getActivity() != null) {
                                // Only ApiError gives a status code and an errCause to act on. Any
                                // other Volley error is just handed to ErrorMessages.
                                if (error instanceof ApiError) {
                                    ApiError backgroundError = (ApiError) error;

                                    switch (backgroundError.getCode()) {
                                        case HttpURLConnection.HTTP_BAD_REQUEST:
                                            // On 400, a guest login starts, and its success
                                            // handler loads again.
                                            StickerListFragment.this.doGuestLogin(finalCatalogId);
                                            break;
                                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                                            // A non-empty errCause is saved as the session token
                                            // before the retry reads it, while null or empty starts
                                            // a guest login instead of retrying the old token.
                                            String updateToken = backgroundError.getErrCause();
                                            if (updateToken != null && !updateToken.isEmpty()) {
                                                AppPreferences.getInstance().
                                                        saveSessionToken(updateToken);
                                                StickerListFragment.this.loadImages(finalCatalogId);
                                            } else {
                                                StickerListFragment.this.doGuestLogin(finalCatalogId);
                                            }
                                            break;
                                        // Other status codes only reach the progress hiding below.
                                        default:
                                            break;
                                    }
                                } else {
                                    ErrorMessages.getErrorMessage(error);
                                }
                                ((BackgroundCatalogActivity) StickerListFragment.this.getActivity()).dismissProgress();
                            }
                        }
                    });
                // The endpoint name and the request JSON are also sent as the api_name and
                // request_json headers, in addition to the body.
                catalogRequest.addHeader("api_name", "https://api.backend.example/api/public/api/getImagesByCatalogId");
                catalogRequest.addHeader("request_json", request);
                // Caching is on, but the stored entry is soft-expired first because invalidate is
                // called with fullExpire false. Volley can then deliver the cached copy and
                // refresh it from the network, so onResponse may run twice for one request.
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
     * With no arguments nothing is read and no load is scheduled, so catalogId stays 0.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.contentResolverHolder = new ContentResolverHolder(getActivity());
            this.dbQueryHelper = new DbQueryHelper(getActivity());
            this.imageLoader = new GlideImageLoader(getActivity());
            // Bundle.getInt returns 0 for a missing key, so the explicit default for orientation
            // matches the plain getInt calls that follow.
            this.orientation = arguments.getInt("orientation", 0);
            this.catalogId = arguments.getInt("catalog_id");
            this.isFeatured = arguments.getInt("is_featured");
            this.fromFragment = arguments.getInt("from_fragment");
            this.fromActivity = arguments.getInt("from_activity");
            // The load can start before onViewCreated has made the adapter, which is why the
            // response handler checks the adapter for null.
            loadCatalog();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The view is inflated unattached, and the container attaches it.
        View view = layoutInflater.inflate(R.layout.sticker_list_new, viewGroup, false);
        this.listLayout = (RelativeLayout) view.findViewById(R.id.layout_List);
        this.retryView = (LinearLayout) view.findViewById(R.id.retryView);
        this.recyclerView = (AutoFitRecyclerView) view.findViewById(R.id.listBgImg);
        this.emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        // A retry tap goes through loadCatalog, so it does nothing while loaded is true.
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StickerListFragment.this.loadCatalog();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate's load has been scheduled. Clearing the flag here means a
        // retry tap after coming back to the fragment loads again, even if an earlier load
        // succeeded.
        this.loaded = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter holds cards by reference and gets an image loader on the application
        // context. getActivity() is non-null at this point in the view lifecycle.
        this.adapter = new StickerAdapter(getActivity(), new GlideImageLoader(getActivity().getApplicationContext()), this.cards);
        this.recyclerView.setAdapter(this.adapter);
        // Taps reach StickerCardListener, which holds this fragment so it can set selectedCard and
        // read fromActivity.
        this.adapter.itemListener = new StickerCardListener(this);
    }
}
