/*
 * Shows a saved image whose path arrives in the launching intent and offers share, full-screen,
 * delete, rate and home actions around it. For users without the ad-free purchase it also runs a
 * banner, an interstitial and a list of in-house ads fetched from a backend. onCreate stores the
 * path in imgPath, and the click handler reuses that value for every share, full-screen and delete
 * action. onResume counts visits, may show a rating dialog after a delay, and starts the ad-list
 * fetch. loadAdvertisements and guestLogin call each other: a missing or rejected session token
 * leads to a guest login, and the request is retried once a new token is saved.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiError;
import unnamed.AdHelper;
import unnamed.AlertDialogFragment;
import unnamed.AppPreferences;
import unnamed.CatalogSyncInfo;
import unnamed.ConfirmDialogListener;
import unnamed.Dimensions;
import unnamed.ErrorMessages;
import unnamed.FileUtils;
import unnamed.GlideImageLoader;
import unnamed.GsonRequest;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImmersiveUi;
import unnamed.InHouseAdAdapter;
import unnamed.IntentUtils;
import unnamed.LinkResponse;
import unnamed.MarketingApp;
import unnamed.AppRatingDialog;
import unnamed.RequestManager;
import unnamed.SessionResponse;
import unnamed.FullScreenImageFragment;

/**
 * The activity is the one click listener for every button and the preview image, and onClick picks
 * the action by view id.
 */
public class ShareImgActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the in-house ad list. It is shown or hidden depending on the ad-free purchase and on
     * whether the backend returned any ads.
     */
    private LinearLayout adContainer;
    private RecyclerView adList;

    /**
     * Stays null when the ad-free purchase exists, and the home button checks for that before
     * showing it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Used for the preview image and also handed to InHouseAdAdapter for the ad rows.
     */
    private ImageLoader imageLoader;

    private ProgressBar progressBar;

    private AdHelper adHelper;

    /**
     * Path from the "img_file_path" extra. It stays null when the extra is absent, and then a
     * placeholder drawable is shown instead.
     */
    String imgPath = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new GlideImageLoader(getApplicationContext());
        setContentView(R.layout.activity_share_new);

        adContainer = (LinearLayout) findViewById(R.id.layAdvertise);
        adList = (RecyclerView) findViewById(R.id.listAllAd);
        ImageView btnEmail, btnMessenger, btnFB, btnWP, btnInsta, btnShare, btnRateUs, btnDel, btnHome;
        btnEmail = (ImageView) findViewById(R.id.btnEmail);
        btnMessenger = (ImageView) findViewById(R.id.btnMessenger);
        btnFB = (ImageView) findViewById(R.id.btnFB);
        btnWP = (ImageView) findViewById(R.id.btnWP);
        btnInsta = (ImageView) findViewById(R.id.btnInsta);
        btnShare = (ImageView) findViewById(R.id.btnShare);
        btnRateUs = (ImageView) findViewById(R.id.btnRateUs);
        btnDel = (ImageView) findViewById(R.id.btnDel);
        btnHome = (ImageView) findViewById(R.id.btnHome);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ImageView previewView = (ImageView) findViewById(R.id.imageViewTest);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);


        adHelper = new AdHelper(this);

        if (getIntent() != null) {
            imgPath = getIntent().getStringExtra("img_file_path");
        }


        // Load image
        try {
            // When a path is present, the spinner stays visible until the loader reports either
            // success or failure. Both callbacks hide it.
            if (imgPath != null) {
                progressBar.setVisibility(View.VISIBLE);


                imageLoader.loadImage(previewView, FileUtils.toFileUri(imgPath), new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                });


            } else {
                progressBar.setVisibility(View.GONE);
                previewView.setImageResource(R.drawable.app_img_loader);
            }
        } catch (Throwable e) {
            // Any throwable while starting the load, including from FileUtils.toFileUri, only
            // hides the spinner, so the preview stays empty.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }


        // Set up the ad list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adList.setLayoutManager(layoutManager);
        // Turns off nested scrolling so the list moves with its surrounding layout instead of
        // scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(adList, false);


        // AdMob integration
        AdView adView = (AdView) findViewById(R.id.adView);
        adHelper.loadAdIfNotPro(adView);

        // The interstitial is only created and loaded without the ad-free purchase, so purchased
        // users never get one.
        if (!AppPreferences.getInstance().isAdFreePurchased()) {
            // Interstitial ad integration.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad3_final_img));

            if (interstitialAd != null) {
                interstitialAd.loadAd(AdHelper.buildAdRequest());
            }

            // Closing the interstitial is what opens the catalog, so the home button's navigation
            // finishes here whenever an ad was shown. The other callbacks only call the
            // superclass.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    openCatalog();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }


        btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnInsta.setOnClickListener(this);
        btnWP.setOnClickListener(this);
        btnFB.setOnClickListener(this);
        btnMessenger.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        previewView.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Immersive mode is applied again on every resume because the system bars can return while
        // the activity is in the background.
        ImmersiveUi.enterImmersiveMode(this);

        // The counter is read before it is incremented, so the check below uses the old value. The
        // first resume sees 0 and prompts, then the resumes that see 3, 6 and so on, which is
        // every third resume.
        int rCount = AppPreferences.getInstance().getFeedbackCounter();
        AppPreferences.getInstance().saveFeedbackCounter(rCount + 1);

        // Ask for a rating on every third visit until feedback was given.
        if (rCount % 3 == 0 && !AppPreferences.getInstance().isFeedbackGiven()) {
            // The dialog is posted one second later on the main thread rather than shown during
            // onResume itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    try {
                        // A one-element array lets the anonymous listeners share the latest star
                        // value. The rating listener writes it and the feedback callback reads it.
                        final float rating[] = {0.0f};
                        AppRatingDialog.Builder ratingDialogBuilder = new AppRatingDialog.Builder(ShareImgActivity.this);
                        ratingDialogBuilder.icon = ContextCompat.getDrawable(ShareImgActivity.this, R.drawable.app_logo_with_shadow);
                        ratingDialogBuilder.threshold = 4.0f;
                        ratingDialogBuilder.title = "How was your experience with us?";
                        // These colour fields take resource ids, not resolved colour values.
                        ratingDialogBuilder.titleTextColor = R.color.black;
                        ratingDialogBuilder.positiveText = "Not Now";
                        ratingDialogBuilder.negativeText = "Never";
                        ratingDialogBuilder.positiveTextColor = R.color.colorPrimary;
                        ratingDialogBuilder.negativeTextColor = R.color.grey_500;
                        ratingDialogBuilder.feedbackTextColor = R.color.black;
                        ratingDialogBuilder.formTitle = "Submit Feedback";
                        ratingDialogBuilder.feedbackFormHint = "Tell us where we can improve";
                        ratingDialogBuilder.submitText = "Submit";
                        ratingDialogBuilder.cancelText = "Cancel";
                        ratingDialogBuilder.ratingBarColor = R.color.colorPrimary;
                        ratingDialogBuilder.playStoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
                        // Submitting opens the store page and sets feedback as given, which stops
                        // every later resume from prompting.
                        ratingDialogBuilder.storeListener = new AppRatingDialog.Builder.StoreListener() {
                            @Override
                            public void onGoToStore(AppRatingDialog dialog) {
                                IntentUtils.openPlayStore(ShareImgActivity.this, getPackageName());
                                AppPreferences.getInstance().setFeedbackGiven(true);
                                dialog.dismiss();
                            }
                        };
                        ratingDialogBuilder.ratingChangedListener = new AppRatingDialog.Builder.RatingChangedListener() {
                            @Override
                            public void onRatingChanged(float newRating) {
                                rating[0] = newRating;
                            }
                        };
                        // Feedback sends the typed text and the last chosen rating by email, then
                        // sets feedback as given so the prompt stops.
                        ratingDialogBuilder.feedbackListener = new AppRatingDialog.Builder.FeedbackListener() {
                            @Override
                            public void onFeedbackSubmitted(String feedback) {
                                IntentUtils.sendEmailWithRating(ShareImgActivity.this, "feedback@company.example",
                                        "FeedBack (" + getString(R.string.app_name) + ")", feedback, rating[0]);
                                AppPreferences.getInstance().setFeedbackGiven(true);
                            }
                        };
                        ratingDialogBuilder.build().show();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }, 1000);
        }

        // loadAdvertisements hides the container synchronously before it queues its request, so
        // the next line makes it visible again at once. The response later hides it if no ads come
        // back.
        if (!AppPreferences.getInstance().isAdFreePurchased()) {
            loadAdvertisements();
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewTest:

                // Opens BaseFragmentActivity with a FullScreenImageFragment in the extras. A
                // bundle carries the same image path and a from_activity marker.
                Intent in = new Intent(this, BaseFragmentActivity.class);
                FullScreenImageFragment fragment = new FullScreenImageFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("from_activity", 200);
                bundle.putString("img_file_path", imgPath);

                in.putExtra("bundle", bundle);
                in.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
                startActivity(in);

                break;

            case R.id.btnShare:
                // The four share cases differ only in the target package string; btnShare passes
                // an empty one while the others name a specific app.
                IntentUtils.shareImage(ShareImgActivity.this, FileUtils.toFileUri(imgPath), "");
                break;
            case R.id.btnWP:
                IntentUtils.shareImage(ShareImgActivity.this, FileUtils.toFileUri(imgPath), "com.whatsapp");
                break;
            case R.id.btnInsta:
                IntentUtils.shareImage(ShareImgActivity.this, FileUtils.toFileUri(imgPath), "com.instagram.android");
                break;
            case R.id.btnFB:
                IntentUtils.shareImage(ShareImgActivity.this, FileUtils.toFileUri(imgPath), "com.facebook.katana");
                break;

            case R.id.btnBack:
                finish();
                break;

            // The interstitial is shown only when it exists and has finished loading. Otherwise
            // the catalog opens at once, so the user never waits for an ad.
            case R.id.btnHome:
                if (AppPreferences.getInstance().isAdFreePurchased() ||
                        interstitialAd == null || !interstitialAd.isLoaded()) {
                    openCatalog();
                } else {
                    interstitialAd.show();
                }

                break;

            case R.id.btnDel:
                try {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(
                            getString(R.string.dialog_confirm),
                            getString(R.string.del_dialog),
                            getString(R.string.delete),
                            getString(R.string.no)
                    );
                    dialog.setListener(new ConfirmDialogListener() {
                        @Override
                        public void onResult(int action) {

                            switch (action) {
                                // The file and its saved-design row are deleted before the activity closes.
                                // finishAfterTransition is used from API 21, where that method
                                // first exists, and plain finish is used below it.
                                case AlertDialog.BUTTON_POSITIVE: //Delete
                                    FileUtils.deleteFile(imgPath);
                                    getContentResolver().delete(BusinessCardContentProvider.CONTENT_URI, "url = ?", new String[]{imgPath});
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        finishAfterTransition();
                                    } else {
                                        finish();
                                    }
                                    break;
                                // A negative or any other action just lets the dialog close,
                                // leaving the file in place.
                                case AlertDialog.BUTTON_NEGATIVE: //No
                                default:
                                    break;
                            }
                        }
                    });
                    if (ShareImgActivity.this != null) {
                        AlertDialogFragment.showDialog(dialog, this);
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btnRateUs:
                IntentUtils.openPlayStore(ShareImgActivity.this, getPackageName());
                break;

        }
    }


    /**
     * Fetches the in-house ad list with the stored session token. With no token it starts a guest
     * login, which calls back here once it has one. Every throwable is caught, so ad failures
     * never reach the caller.
     */
    private void loadAdvertisements() {

        try {


            adContainer.setVisibility(View.GONE);
            String sessionToken = AppPreferences.getInstance().getSessionToken();
            // A null or empty token returns right after starting the guest login, so no ad request
            // is sent without an Authorization value.
            if (sessionToken == null || sessionToken.length() == 0) {
                guestLogin();
                return;
            }

            CatalogSyncInfo linkRequest = new CatalogSyncInfo();
            linkRequest.setSubCategoryId(153);
            linkRequest.setType("Android");

            String apiUrl = "https://api.backend.example/api/public/api/getLink";
            final Gson gson = new Gson();
            String request = gson.toJson(linkRequest, CatalogSyncInfo.class);

            // The session token goes in as a Bearer Authorization header, which the 401 path below
            // replaces when the server rejects it.
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + sessionToken);

            GsonRequest<LinkResponse> apiRequest = new GsonRequest<>(
                    apiUrl,
                    request,
                    LinkResponse.class,
                    headers,
                    new Response.Listener<LinkResponse>() {
                        @Override
                        public void onResponse(LinkResponse response) {

                            if (ShareImgActivity.this == null) return;

                            // A non-empty ads list shows the container and binds a new adapter. An
                            // empty list hides the container again.
                            if (response.getResponse().linkList.size() > 0) {
                                adContainer.setVisibility(View.VISIBLE);
                                ArrayList<MarketingApp> associateAds = response.getResponse().linkList;

                                InHouseAdAdapter adAdapter = new InHouseAdAdapter(ShareImgActivity.this, imageLoader, associateAds);
                                adList.setAdapter(adAdapter);


                            } else {
                                adContainer.setVisibility(View.GONE);
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (ShareImgActivity.this == null) return;

                            if (error instanceof ApiError) {

                                ApiError apiError = (ApiError) error;

                                // A 400 starts a guest login, which loads the ads again. A 401
                                // saves a non-empty errCause as the new session token and
                                // retries, or logs in as a guest when there is none. Any other
                                // code hides the container and stops here without retrying.
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        guestLogin();
                                        return;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        break;
                                    default:
                                        adContainer.setVisibility(View.GONE);
                                        return;
                                }

                                String errCause = apiError.getErrCause();
                                if (errCause != null && !errCause.isEmpty()) {
                                    AppPreferences.getInstance().saveSessionToken(errCause);
                                    loadAdvertisements();
                                } else {
                                    guestLogin();
                                }


                            } else {
                                ErrorMessages.getErrorMessage(error);
                                adContainer.setVisibility(View.GONE);
                            }

                        }
                    });

            if (ShareImgActivity.this == null) return;
            apiRequest.addHeader("api_name", apiUrl);
            apiRequest.addHeader("request_json", request);
            // Caching stays on, but the existing entry is invalidated with fullExpire false.
            // Volley then keeps it but marks it for refresh, so a cached list can arrive first and
            // the network result after it, and onResponse may run twice.
            apiRequest.setShouldCache(true);
            RequestManager.getInstance(getApplicationContext()).getRequestQueue().getCache().invalidate(apiRequest.getCacheKey(), false);
            // Zero retries with a backoff multiplier of 1 means a single attempt limited by
            // Dimensions.timeoutMs.
            apiRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs.intValue(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(apiRequest);


        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Requests a guest session with an empty JSON body and no extra headers. A non-empty token is
     * saved and loadAdvertisements is called again. A failure only shows a long Snackbar anchored
     * on the ad list and does not retry.
     */
    private void guestLogin() {

        String apiUrl = "https://api.backend.example/api/public/api/doLoginForGuest";

        String request = "{}";


        GsonRequest<SessionResponse> apiRequest = new GsonRequest<>(
                apiUrl,
                request,
                SessionResponse.class,
                null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public void onResponse(SessionResponse response) {

                        String sessionData = response.getSessionToken();
                        // An empty or null token is ignored, which ends the chain here instead of
                        // calling loadAdvertisements into another guest login.
                        if (sessionData != null && sessionData.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            loadAdvertisements();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (ShareImgActivity.this == null) return;

                        String errMsg = ErrorMessages.getErrorMessage(error);
                        Snackbar.make(adList, errMsg, Snackbar.LENGTH_LONG).show();

                    }
                });

        if (ShareImgActivity.this == null) return;
        // The login is never cached, so every call reaches the server and gets a fresh token.
        apiRequest.setShouldCache(false);
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs.intValue(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(apiRequest);

    }

    /**
     * The three flags start the catalog as the only activity in a fresh task. This activity and
     * everything below it are removed, so back does not return here.
     */
    public final void openCatalog() {

        if (ShareImgActivity.this == null) return;

        Intent intent = new Intent(this, NEWCatalogMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("showDialog", 1);
        intent.putExtra("from_activity", 200);
        startActivity(intent);
    }

}
