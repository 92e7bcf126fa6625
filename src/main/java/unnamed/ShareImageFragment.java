/*
 * Runs the screen that follows a saved image. It lists promoted apps in a RecyclerView, shows
 * banner and interstitial ads, lets the user delete the image file or go back to the home screen,
 * and sometimes asks for a rating. onViewCreated first shows the app list cached in
 * MarketingRepository, then calls loadAdvertisements to refresh it from the network. If no token
 * is stored, loadAdvertisements hands off to loginAsGuest, which saves a token and calls
 * loadAdvertisements again. The lifecycle order matters: onCreate sets imageLoader and IMG_PATH,
 * and onCreateView sets listAllAds, before onViewCreated uses them. The stored token in
 * AppPreferences ties the two network paths together.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.BgChangerApplication;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;
import com.talvabex.cpbackgroundchanger.ui.activity.NEWCatalogMainActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareImageFragment extends BaseFragment implements SerializableMarker {
    /**
     * Path of the file removed by confirmDelete, read from the "img_file_path" argument in
     * onCreate. It stays null when the fragment has no arguments.
     */
    private String IMG_PATH = null;
    /**
     * Created in onCreate from the application context and passed to every adapter that showApps
     * builds.
     */
    private ImageLoader imageLoader;

    /**
     * Assigned in onCreateView. showApps and the guest-login Snackbar both depend on it, so
     * neither may run before the view exists.
     */
    private RecyclerView listAllAds;

    private AdHelper advertiseHandler;

    /**
     * Stays null when AdHelper.hasPurchasedPro is set, and every interstitial call first checks
     * for null.
     */
    private InterstitialAd mInterstitialAd;
    
    /**
     * Asks for a fresh interstitial. It is called once in onViewCreated and again whenever an ad
     * closes or a show is attempted before one is ready.
     */
    final void loadInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(AdHelper.buildAdRequest());
        }
    }

    /**
     * Adds a null entry at index 0 of the list it is given, so the caller's list is changed in
     * place, and then swaps in a new adapter rather than updating the old one.
     */
    private void showApps(ArrayList<MarketingApp> list) {
        list.add(0, null);
        InHouseAdAdapter adapter = new InHouseAdAdapter(getActivity(), imageLoader, list);
        listAllAds.setAdapter(adapter);
    }

    /**
     * Shows the interstitial if one has finished loading. Otherwise it starts a load so a later
     * call can show it. It does nothing when no interstitial was created.
     */
    private void showInterstitialOrLoad() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Sends a POST for page 1 of promoted links, filtered by the application's subCategoryId, with
     * the stored token as a Bearer header. With no token it logs in as a guest instead, and that
     * path calls back here once a token is saved.
     */
    private void loadAdvertisements() {
        String token = AppPreferences.getInstance().getSessionToken();
        // Both null and empty tokens count as absent.
        if (token == null || token.length() == 0) {
            loginAsGuest();
        } else {
            BaseCategory baseRequest = new BaseCategory();
            baseRequest.setPage(1);
            baseRequest.setSubCategoryId(BgChangerApplication.subCategoryId);
            baseRequest.setType("Android");

            String request = new Gson().toJson(baseRequest, BaseCategory.class);
            String apiToCall = "https://api.backend.example/backend/api/public/api/getLink";

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + token);

            // Volley calls both listeners after the request finishes, so each one checks that the
            // fragment is still attached before using the activity or views.
            final GsonRequest<LinkResponse> gsonRequest = new GsonRequest<>(
                    apiToCall,
                    request,
                    LinkResponse.class,
                    headers,
                    new Response.Listener<LinkResponse>() {
                        @Override
                        public void onResponse(LinkResponse response) {
                            new StringBuilder("getAllAdvertise Response : ").append(response.getResponse().linkList.size());
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }

                            // An empty list leaves the cache and the current adapter untouched. A
                            // non-empty one becomes the cached list, and showApps gets a copy.
                            if (response.getResponse().linkList.size() > 0) {
                                MarketingRepository.getInstance().marketingItems = response.getResponse().linkList;
                                showApps(new ArrayList<MarketingApp>(response.getResponse().linkList));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }

                            // Only ApiError codes 400 and 401 lead to a new load. For 400 a guest
                            // login fetches a token first. Any other code ends handling here.
                            if (error instanceof ApiError) {
                                ApiError apiError = (ApiError) error;
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        loginAsGuest();
                                        return;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        break;
                                    default:
                                        return;
                                }
                                // Any token found in the error cause is stored with
                                // saveSessionToken before the request is sent again; without
                                // one a guest login fetches a new token.
                                String newToken = apiError.getErrCause();
                                if (newToken != null && !newToken.isEmpty()) {
                                    AppPreferences.getInstance().saveSessionToken(newToken);
                                    loadAdvertisements();
                                } else {
                                    loginAsGuest();
                                }
                            } else {
                                ErrorMessages.getErrorMessage(error);
                            }
                        }
                    });

            Activity activity = getActivity();
            if (activity != null && isAdded()) {
                gsonRequest.addHeader("api_name", apiToCall);
                gsonRequest.addHeader("request_json", request);
                // Invalidating without full expiry keeps the cached entry usable but marks it for
                // refresh, so Volley still goes to the network.
                gsonRequest.setShouldCache(true);
                RequestManager.getInstance(activity.getApplicationContext()).getRequestQueue().getCache()
                        .invalidate(gsonRequest.getCacheKey(), false);
                // Zero retries with a backoff multiplier of 1.0. One timeout fails the request
                // straight to the error listener.
                gsonRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs.intValue(), 0, 1.0F));
                RequestManager.getInstance(activity.getApplicationContext()).addToRequestQueue(gsonRequest);
            }
        }
    }

    /**
     * Posts an empty JSON object with no headers and no caching. A non-empty session token in the
     * reply is saved as the token and restarts loadAdvertisements. Failures are shown in a long
     * Snackbar.
     */
    private void loginAsGuest() {
        String guestLoginRequest = "{}";
        final GsonRequest<SessionResponse> gsonRequest = new GsonRequest<>(
                "https://api.backend.example/backend/api/public/api/doLoginForGuest",
                guestLoginRequest,
                SessionResponse.class,
                null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public void onResponse(SessionResponse response) {
                        String sessionToken = response.getResponse().getSessionToken();
                        // A missing or empty token is ignored, so no retry loop starts from this
                        // listener.
                        if (sessionToken != null && sessionToken.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            loadAdvertisements();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }

                        String errMessage = ErrorMessages.getErrorMessage(error);
                        Snackbar.make(listAllAds, errMessage, Snackbar.LENGTH_LONG).show();
                    }
                });

        // The request is only queued while the fragment is attached, because the Volley singleton
        // needs the activity's application context.
        Activity activity = getActivity();
        if (activity != null && isAdded()) {
            gsonRequest.setShouldCache(false);
            gsonRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs.intValue(), 0, 1.0F));
            RequestManager.getInstance(activity.getApplicationContext()).addToRequestQueue(gsonRequest);
        }
    }


    /**
     * Shows a confirm dialog. Only result -1 deletes IMG_PATH, after trying to show an
     * interstitial. The activity is then closed, with a shared-element exit animation on API 22
     * and above and a plain finish on 21 and below.
     */
    public void confirmDelete() {
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(getString(R.string.dialog_confirm), getString(R.string.del_dialog), getString(R.string.delete), getString(R.string.no));
        fragment.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showInterstitialOrLoad();

                    FileUtils.deleteFile(IMG_PATH);
                    // The test is strictly greater than 21, so API 21 itself takes the plain
                    // finish path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().finishAfterTransition();
                    } else {
                        getActivity().finish();
                    }
                }
            }
        });

        AlertDialogFragment.showDialog(fragment, getActivity());
    }

    /**
     * Triggered by the back key. Result -1 closes only this activity and returns to editing. Any
     * other result goes to the home screen.
     */
    public void confirmJumpToHome() {
        AlertDialogFragment fragment = AlertDialogFragment.newInstanceCancelable(
                getString(R.string.dialog_confirm),
                getString(R.string.go_back_to_editing_dialog),
                "Edit",
                getString(R.string.drawer_home),
                "");

        fragment.setListener(new ConfirmDialogListener() {
            @Override
            public void onResult(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getActivity().finish();
                } else {
                    jumpToHome();
                }
            }
        });

        AlertDialogFragment.showDialog(fragment, getActivity());
    }

    /**
     * Starts the main activity with CLEAR_TOP, so activities above an existing instance are
     * removed, and passes the "showDialog" extra set to 1. On API 22 and above the status and
     * navigation bar backgrounds are shared in the transition. Either way it then tries to show an
     * interstitial.
     */
    public void jumpToHome() {
        Intent intent = new Intent(getActivity(), NEWCatalogMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showDialog", 1);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // The cast assumes the hosting activity is a BaseFragmentActivity.
            BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionUtils.makeTransitionPairs(activity)).toBundle());
        } else {
            startActivity(intent);
        }

        showInterstitialOrLoad();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The root view must be focusable in touch mode and hold focus, or the key listener would
        // never receive the back key.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is consumed. The matching ACTION_UP returns false and
                    // passes on.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmJumpToHome();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context lets the image loader outlive this activity without keeping a
        // reference to it.
        final Context appContext = getActivity().getApplicationContext();
        imageLoader = new GlideImageLoader(appContext);

        Bundle extras = getArguments();
        if (extras != null) {
            IMG_PATH = extras.getString("img_file_path");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_img, container, false);
        listAllAds = (RecyclerView) view.findViewById(R.id.listAllAds);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Counts resumes in AppPreferences. The check uses the value read before the increment, so the
     * prompt is offered on reads of 0, 3, 6 and so on. For example, the first resume reads 0 and
     * saves 1, and 0 % 3 == 0, so it prompts. Nothing is shown once feedback has been recorded as
     * given.
     */
    @Override
    public void onResume() {
        super.onResume();
        int counter = AppPreferences.getInstance().getFeedbackCounter();
        AppPreferences.getInstance().saveFeedbackCounter(counter + 1);
        if (counter % 3 == 0) {
            if (!AppPreferences.getInstance().isFeedbackGiven()) {
                // The Handler is created here in onResume, so the runnable is posted to the main
                // thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void run() {
                        // Any Throwable raised while building or showing the dialog is caught and
                        // printed, so it never reaches the looper.
                        try {
                            AppRatingDialog.Builder builder = new AppRatingDialog.Builder(getActivity());
                            builder.icon = ContextCompat.getDrawable(getActivity(), R.drawable.app_logo_with_shadow);
                            builder.threshold = 4.0F;
                            builder.title = "How was your experience with us?";
                            builder.titleTextColor = R.color.black;
                            builder.positiveText = "Not Now";
                            builder.negativeText = "Never";
                            builder.positiveTextColor = R.color.colorPrimary;
                            builder.negativeTextColor = R.color.grey_500;
                            builder.feedbackTextColor = R.color.black;
                            builder.formTitle = "Submit Feedback";
                            builder.feedbackFormHint = "Tell us where we can improve";
                            builder.submitText = "Submit";
                            builder.cancelText = "Cancel";
                            builder.ratingBarColor = R.color.colorPrimary;
                            builder.playStoreUrl = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                            // Opening the store and submitting written feedback both set the
                            // feedback-given flag, which stops all later prompts.
                            builder.storeListener = new AppRatingDialog.Builder.StoreListener() {
                                @Override
                                public void onGoToStore(AppRatingDialog dialog) {
                                    IntentUtils.openPlayStore(getActivity(), getActivity().getPackageName());
                                    AppPreferences.getInstance().setFeedbackGiven(true);
                                    dialog.dismiss();
                                }
                            };
                            builder.ratingChangedListener = new AppRatingDialog.Builder.RatingChangedListener() {
                                @Override
                                public void onRatingChanged(float rating) {

                                }
                            };
                            builder.feedbackListener = new AppRatingDialog.Builder.FeedbackListener() {
                                @Override
                                public void onFeedbackSubmitted(String feedback) {
                                    IntentUtils.sendEmail(getActivity(), "support@mail.example", "FeedBack", feedback);
                                    AppPreferences.getInstance().setFeedbackGiven(true);
                                }
                            };
                            builder.build().show();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000); //Show the dialog after 1 second delay
            }
        }
    }

    /**
     * Sets up the banner, then the interstitial for non-pro users, then shows a copy of the cached
     * app list. The copy means the null that showApps adds goes into the copy and not the
     * repository's own list. It then refreshes the list from the network.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Banner Ad
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        advertiseHandler = new AdHelper(getActivity());
        advertiseHandler.loadAdIfNotPro(mAdView);

        //Interstitial Ad
        if (!AdHelper.hasPurchasedPro && !AdHelper.hasPurchasedPro) {
            // The interstitial is only created when the user has not bought the pro version.
            // Otherwise mInterstitialAd stays null.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getActivity().getString(R.string.interstitial_ad3_final_img));
            loadInterstitialAd();
            mInterstitialAd.setAdListener(new AdListener() {
                // Loading again after each close means the next showInterstitialOrLoad can find an
                // ad ready.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }

        //Ad List
        showApps(new ArrayList<MarketingApp>(MarketingRepository.getInstance().getMarketingItems(getActivity(), false)));


        // A vertical, non-reversed layout. It is set after the first adapter, which RecyclerView
        // accepts in either order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listAllAds.setLayoutManager(layoutManager);

        loadAdvertisements();
    }
}
