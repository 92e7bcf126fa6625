/*
 * Shows a splash screen while two backend fetches run side by side: a featured image list and a
 * list of promoted apps. Each fetch first reads a stored bearer token, and when it is empty,
 * doGuestLogin asks for one and then re-enters the fetch that asked, chosen by a stage number.
 * Featured items are written into the content provider, keyed by img_id, and each image is then
 * preloaded and marked as cached. Promoted apps go into MarketingRepository, and the first one is
 * drawn into the ad views unless the ad-free purchase is recorded. NEWCatalogMainActivity is
 * opened two seconds after the featured request or the guest login settles.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppInfo;
import unnamed.CatalogSyncInfo;
import unnamed.CatalogSyncManager;
import unnamed.ContentProviderHolder;
import unnamed.DbQueryHelper;
import unnamed.Dimensions;
import unnamed.ErrorMessages;
import unnamed.FeaturedResponse;
import unnamed.GlideImageLoader;
import unnamed.GsonRequest;
import unnamed.ImageCallback;
import unnamed.ImageListItem;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadTarget;
import unnamed.ImageLoader;
import unnamed.LinkResponse;
import unnamed.LoadPriority;
import unnamed.MarketingApp;
import unnamed.MarketingRepository;
import unnamed.ApiError;
import unnamed.AppPreferences;
import unnamed.RequestManager;
import unnamed.SessionResponse;

/**
 * Implements OnClickListener itself, so the skip button is wired to this activity and its clicks
 * arrive in onClick below.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "SplashActivity";

    /**
     * Cancelled when the skip button is pressed; onClick checks it for null first, because nothing
     * in this class starts it.
     */
    private CountDownTimer countDownTimer;

    //UI References
    private RelativeLayout launcherAdView;
    /**
     * Made visible in onCreate while launcherAdView is set to GONE, so the splash layout is what
     * shows while the fetches run.
     */
    private RelativeLayout splashView;

    private LinearLayout adContainerView;
    private LinearLayout skipAdButton;
    private TextView countDownText;

    private ProgressBar progressBar;

    private ImageView appLogoImage;
    private ImageView bannerImage;
    private TextView appNameText;
    private TextView appDescriptionText;
    private TextView installButton;

    /**
     * Used only to test whether a featured image's img_id already has a row, which decides between
     * update and insert.
     */
    private DbQueryHelper dbHelper;

    /**
     * Holds the content resolver used for the featured-image writes, and records cached images
     * through addAsyncImage once they finish loading.
     */
    ContentProviderHolder imageStore;
    /**
     * Shared by the featured prefetch and the ad views; the prefetch callback recreates it if it
     * is null.
     */
    ImageLoader adLoader;

    /**
     * Last featured response from the server, forwarded to the next activity; while it is null, an
     * empty FeaturedResponse is sent instead.
     */
    FeaturedResponse featuredData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Built on the application context, so the loader does not depend on this activity's
        // lifetime.
        adLoader = new GlideImageLoader(getApplicationContext());

        dbHelper = new DbQueryHelper(this);
        // Must exist before fetchFeaturedImages runs, because the featured success callback skips
        // the database work when it is null.
        imageStore = new ContentProviderHolder(this);

//      Intialize UI elements
        launcherAdView = findViewById(R.id.launcherAdView);
        splashView = findViewById(R.id.splashView);

        TextView appVersion = findViewById(R.id.appVersion);
        adContainerView = findViewById(R.id.adContainer);
        skipAdButton = findViewById(R.id.btnSkipAd);
        ImageView skipIcon = findViewById(R.id.skipAdLoader);
        countDownText = findViewById(R.id.countDown);


        progressBar = findViewById(R.id.progressBar);

        appLogoImage = findViewById(R.id.curveAppImageView);
        bannerImage = findViewById(R.id.imgBanner);
        appNameText = findViewById(R.id.txtAppName);
        appDescriptionText = findViewById(R.id.txtAppSubDetail);
        installButton = findViewById(R.id.btnInstall);

        // The version label is filled once here and never updated afterwards.
        AppInfo appInfo = new AppInfo(this);
        appVersion.setText(appInfo.getAppVersion());

//      Fetch Featured Images and Store
        fetchFeaturedImages();

//      Mirror the catalogs of the sub category for the categories tab
        new CatalogSyncManager(this);


//      Get and Retrieve advertisements
        fetchAdvertisements();
        // Draws whatever MarketingRepository already holds right away; fetchAdvertisements calls
        // showAdvertisement again once fresh links arrive, unless the purchase is recorded.
        if (!AppPreferences.getInstance().isAdFreePurchased()) {
            showAdvertisement();
        }

        skipAdButton.setOnClickListener(this);

        // The skip icon's drawable is cast to Animatable and started only on API 21 and later;
        // below that it stays static.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        ((Animatable) skipIcon.getDrawable()).start();

        // Starts with the splash layout visible and the launcher ad layout gone.
        splashView.setVisibility(View.VISIBLE);
        launcherAdView.setVisibility(View.GONE);
    }


    /**
     * Requests the featured image list with the session token, stores every item, then schedules
     * the move to the catalog screen. With no token, it hands off to doGuestLogin(2), which calls
     * back here after a login that returns a token.
     */
    private void fetchFeaturedImages() {
        String token = AppPreferences.getInstance().getSessionToken();

        // A null and an empty token are treated alike: no request is sent, and no navigation is
        // scheduled on this path.
        if ((token == null || token.length() == 0)) {
            doGuestLogin(2);
            return;
        }
        String API_TO_CALL = "https://api.backend.example/api/public/api/getSampleImagesForMobile";
        CatalogSyncInfo catalogSyncInfo = new CatalogSyncInfo();
        // Fixed subcategory id sent in the request body; the ad request uses a different fixed id.
        catalogSyncInfo.setSubCategoryId(154);

        Gson gson = new Gson();
        // The same JSON is used as the POST body and as the request_json header added below.
        String requestJson = gson.toJson(catalogSyncInfo, CatalogSyncInfo.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);

        GsonRequest<FeaturedResponse> getAllFeaturedRequest = new GsonRequest<>(
                API_TO_CALL,
                requestJson,
                FeaturedResponse.class,
                headers,
                new Response.Listener<FeaturedResponse>() {
                    @Override
                    public void onResponse(FeaturedResponse response) {
                        if (SplashActivity.this != null) {

                            // Stored before the list is checked, so even a response with no images
                            // is passed on to the next activity.
                            featuredData = response;

                            if (response.getData().getImageList() != null && response.getData().getImageList().size() > 0) {
                                final ArrayList<ImageListItem> featuredList = response.getData().getImageList();

                                if (featuredList != null) {
                                    for (final ImageListItem imageListItem : featuredList) {
                                        if (dbHelper != null) {
                                            if (imageStore != null) {

                                                // Existence is checked by img_id alone, so a
                                                // repeated id refreshes its one row instead of
                                                // adding a second.
                                                boolean exists = dbHelper.exists(BusinessCardContentProvider.CONTENT_URI,
                                                        "img_id",
                                                        imageListItem.getImgId().longValue());

                                                // Refresh the stored row, or add a new one
                                                if (exists == true) {
                                                    ContentResolver resolver = imageStore.contentResolver;
                                                    Uri contentUri = BusinessCardContentProvider.CONTENT_URI;
                                                    ContentValues values = new ContentValues();
                                                    values.put("img_id", imageListItem.getImgId());
                                                    values.put("image_type", imageListItem.getImageType());
                                                    values.put("original_compressed_img", imageListItem.getOriginalCompressedImg());
                                                    values.put("display_compressed_img", imageListItem.getDisplayCompressedImg());
                                                    values.put("is_cache", imageListItem.getIsCache());
                                                    // Both timestamps are set to the current time on
                                                    // this update path as well as on insert, so
                                                    // created_time follows the latest refresh.
                                                    values.put("created_time", DbQueryHelper.getCurrentDateTime());
                                                    values.put("updated_time", DbQueryHelper.getCurrentDateTime());
                                                    // The selection argument is the id as a string,
                                                    // matching the img_id placeholder in the where
                                                    // clause.
                                                    resolver.update(contentUri, values, "img_id =?",
                                                            new String[]{String.valueOf(imageListItem.getImgId())});
                                                    // Observers of the whole content URI are told of the
                                                    // change, whereas the insert path notifies only the
                                                    // new row's URI.
                                                    imageStore.contentResolver.notifyChange(BusinessCardContentProvider.CONTENT_URI, null);
                                                } else {
                                                    try {
                                                        ContentResolver resolver = imageStore.contentResolver;
                                                        Uri contentUri = BusinessCardContentProvider.CONTENT_URI;
                                                        ContentValues values = new ContentValues();
                                                        values.put("img_id", imageListItem.getImgId());
                                                        values.put("image_type", imageListItem.getImageType());
                                                        values.put("original_compressed_img", imageListItem.getOriginalCompressedImg());
                                                        values.put("display_compressed_img", imageListItem.getDisplayCompressedImg());
                                                        values.put("is_cache", imageListItem.getIsCache());
                                                        values.put("created_time", DbQueryHelper.getCurrentDateTime());
                                                        values.put("updated_time", DbQueryHelper.getCurrentDateTime());
                                                        Uri insertedUri = resolver.insert(contentUri, values);
                                                        // Any throwable from the insert is printed and
                                                        // swallowed, so one bad item does not stop the rest
                                                        // of the list from being stored.
                                                        imageStore.contentResolver.notifyChange(insertedUri, null);
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Each item posts its own 50 ms delayed task on a
                                                // Handler created on the callback's thread, so image
                                                // loads start after the database writes for that
                                                // pass.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The URL and id are read inside the task and
                                                            // captured as finals for the result callback below.
                                                            final String myUrl = imageListItem.getDisplayCompressedImg();
                                                            final int imgId = imageListItem.getImgId();
                                                            // The loader may have been cleared since onCreate,
                                                            // so a fresh one is built on this activity before
                                                            // use.
                                                            if (adLoader == null) {
                                                                adLoader = new GlideImageLoader(SplashActivity.this);
                                                            }
                                                            // Loads the image at low priority as a Bitmap; the
                                                            // listener hooks do nothing, and the real work is in
                                                            // the ImageCallback.
                                                            adLoader.loadImage(myUrl, new ImageLoadListener<Bitmap>() {
                                                                @Override
                                                                public boolean onLoadFailed() {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onResourceReady() {
                                                                    return false;
                                                                }
                                                            }, new ImageCallback() {

                                                                @Override
                                                                public void onResult(Object result, ImageLoadTarget target) {
                                                                    try {
                                                                        // Builds a minimal record with only URL, id and
                                                                        // is_cache set to 1, marking this image as already
                                                                        // loaded.
                                                                        ImageListItem image = new ImageListItem();
                                                                        image.setDisplayCompressedImg(myUrl);
                                                                        image.setImgId(imgId);
                                                                        image.setIsCache(1);

                                                                        if (imageStore != null) {
                                                                            imageStore.addAsyncImage(image);
                                                                        }
                                                                    } catch (Throwable e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                            }, LoadPriority.LOW);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, 50);

                                            }
                                        }

                                    }
                                }
                            }
                        }

                        // Navigation is scheduled two seconds after every success callback, even
                        // when the list was empty or the database helpers were null.
                        new Handler().postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, NEWCatalogMainActivity.class);
                                intent.putExtra("featured_data",
                                        (SplashActivity.this.featuredData != null) ?
                                                SplashActivity.this.featuredData : new FeaturedResponse());
                                intent.putExtra("from_activity", 100);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        boolean showError = true;
                        if (SplashActivity.this != null) {
                            if (error instanceof ApiError) {
                                ApiError apiError = (ApiError) error;
                                // A 400 triggers a fresh guest login, which re-enters
                                // fetchFeaturedImages with the new token.
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        doGuestLogin(2);
                                        showError = false;
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        // On 401 the server's error cause is taken as a
                                        // replacement token: a non-empty one is saved and the
                                        // request retried, else a guest login fetches one.
                                        String errCause = apiError.getErrCause();//retrieve token from web-server
                                        if (errCause != null && !errCause.isEmpty()) {
                                            AppPreferences.getInstance().saveSessionToken(errCause);//save
                                            fetchFeaturedImages();
                                        } else {
                                            doGuestLogin(2);
                                        }
                                        showError = false;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Errors that are not ApiError are passed to getErrorMessage, and
                                // no retry follows.
                                ErrorMessages.getErrorMessage(error);
                            }
                        }
                        // Runs after errors that no retry follows; a retry schedules navigation
                        // itself, two seconds after it settles.
                        if (showError)
                        new Handler().postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, NEWCatalogMainActivity.class);
                                intent.putExtra("featured_data",
                                        (SplashActivity.this.featuredData != null) ?
                                                SplashActivity.this.featuredData : new FeaturedResponse());
                                intent.putExtra("from_activity", 100);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }
                });
        if (SplashActivity.this != null) {
            getAllFeaturedRequest.addHeader("api_name", API_TO_CALL);
            getAllFeaturedRequest.addHeader("request_json", requestJson);
            // The response may be cached, but the existing entry is soft-expired first (fullExpire
            // false), so Volley can deliver the cached copy and still fetch from the network.
            getAllFeaturedRequest.setShouldCache(true);
            RequestManager.getInstance(SplashActivity.this).getRequestQueue()
                    .getCache().invalidate(getAllFeaturedRequest.getCacheKey(), false);
            // Zero retries: each call makes a single attempt within Dimensions.timeoutMs, and
            // retries happen only through the error handler above.
            getAllFeaturedRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue is taken from a shared singleton, so the request does not depend on this
            // activity's own objects.
            RequestManager.getInstance(SplashActivity.this).addToRequestQueue(getAllFeaturedRequest);
        }
    }


    /**
     * Fetches the promoted-app links with the stored PhotoLab token and publishes them to
     * MarketingRepository. With no token, it hands off to doGuestLogin(1), which saves a PhotoLab
     * token and calls back here.
     */
    private void fetchAdvertisements() {
        String token = AppPreferences.getInstance().getSessionToken();
        if (token == null || token.length() == 0) {
            doGuestLogin(1);
            return;
        }
        String API_TO_CALL = "https://api.backend.example/api/public/api/getLink";
        CatalogSyncInfo syncInfo = new CatalogSyncInfo();
        // Asks for the first page of a fixed subcategory, filtered to the "Android" type.
        syncInfo.setPage(1);
        syncInfo.setSubCategoryId(153);
        syncInfo.setType("Android");
        Gson gson = new Gson();
        String requestJson = gson.toJson(syncInfo, CatalogSyncInfo.class);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        GsonRequest<LinkResponse> getAllAdFetchRequest = new GsonRequest<>(
                API_TO_CALL,
                requestJson,
                LinkResponse.class,
                headers,
                new Response.Listener<LinkResponse>() {
                    @Override
                    public void onResponse(LinkResponse response) {
                        // An empty links list leaves the repository untouched and shows nothing
                        // new.
                        if (SplashActivity.this != null && response.getResponse().linkList.size() > 0) {
                            // The repository list is replaced outright, so showAdvertisement later
                            // reads these links instead of any older ones.
                            MarketingRepository.getInstance().marketingItems = response.getResponse().linkList;
                            // The links are still stored when the ad-free purchase is recorded;
                            // only the display step is skipped.
                            if (AppPreferences.getInstance().isAdFreePurchased()) {
                                return;
                            }
                            SplashActivity.this.showAdvertisement();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashActivity.this != null) {
                            if (error instanceof ApiError) {
                                ApiError apiError = (ApiError) error;
                                // Codes other than 400 and 401 match no case, so nothing further
                                // happens; an ad failure never triggers navigation.
                                switch (apiError.getCode()) {
                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                        doGuestLogin(1);
                                        break;
                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                        String errCause = apiError.getErrCause();//retrieve token from web-server
                                        if (errCause != null && !errCause.isEmpty()) {
                                            // The replacement token is saved as the session token,
                                            // which the retry below reads again.
                                            AppPreferences.getInstance().saveSessionToken(errCause);//save
                                            fetchAdvertisements();
                                        } else {
                                            doGuestLogin(1);
                                        }
                                        break;
                                }
                            } else {
                                ErrorMessages.getErrorMessage(error);
                            }
                        }
                    }
                });
        if (SplashActivity.this != null) {
            getAllAdFetchRequest.addHeader("api_name", API_TO_CALL);
            getAllAdFetchRequest.addHeader("request_json", requestJson);
            // Same soft-expire-then-fetch cache handling as the featured request, on the queue
            // from the application context.
            getAllAdFetchRequest.setShouldCache(true);
            RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                    .getCache().invalidate(getAllAdFetchRequest.getCacheKey(), false);
            getAllAdFetchRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(getAllAdFetchRequest);
        }
    }

    /**
     * Obtains a guest token, saves it as the PhotoLab token, and re-enters the fetch named by
     * stage: 1 for advertisements, 2 for featured images, and nothing for any other value.
     */
    private void doGuestLogin(final int stage) {
        String API_TO_CALL = "https://api.backend.example/api/public/api/doLoginForGuest";

        // Sends an empty JSON object with no headers, since this call exists to obtain a token
        // when none is stored.
        GsonRequest<SessionResponse> loginRequest = new GsonRequest<SessionResponse>(
                API_TO_CALL,
                "{}",
                SessionResponse.class,
                null,
                new Response.Listener<SessionResponse>() {
                    @Override
                    public void onResponse(final SessionResponse response) {
                        String sessionToken = response.getSessionToken();
                        // A null or empty token in the reply ends the flow here: neither fetch is
                        // re-entered and no navigation is scheduled.
                        if (sessionToken != null && sessionToken.length() > 0) {
                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                            switch (stage) {
                                case 1:
                                    SplashActivity.this.fetchAdvertisements();
                                    break;
                                case 2:
                                    SplashActivity.this.fetchFeaturedImages();
                                    break;

                                default:
                                    break;

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SplashActivity.this != null) {
                            ErrorMessages.getErrorMessage(error);
                        }


                        // A failed login still opens the catalog two seconds later, with an empty
                        // response unless featuredData was set earlier.
                        new Handler().postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashActivity.this, NEWCatalogMainActivity.class);
                                intent.putExtra("featured_data",
                                        (SplashActivity.this.featuredData != null) ?
                                                SplashActivity.this.featuredData : new FeaturedResponse());
                                intent.putExtra("from_activity", 100);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);
                    }
                });
        if (this != null) {
            // Caching is turned off for login, so every call reaches the server for a new token.
            loginRequest.setShouldCache(false);
            loginRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(loginRequest);
        }
    }

    /**
     * Fills the ad views from the first promoted app in the repository and loads its logo and
     * banner images. It does nothing when the list is empty or its first entry is null.
     */
    private void showAdvertisement() {

        List<MarketingApp> marketingApps = MarketingRepository.getInstance().getMarketingItems(SplashActivity.this, true);
        // Copies the returned list, so the checks and reads below work on this copy.
        List<MarketingApp> marketingAppList = new ArrayList<>(marketingApps);

        if (marketingAppList.size() > 0 && marketingAppList.get(0) != null) {
            final MarketingApp marketingApp = marketingAppList.get(0);

            // The ad container is looked up by id here, then shown only once there is an app to
            // display.
            findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
            appNameText.setText(marketingApp.getName());
            appDescriptionText.setText(marketingApp.getAppDescription());

            // The spinner is tied only to the logo load; the listener hides it whether that load
            // succeeds or fails.
            progressBar.setVisibility(View.VISIBLE);
            ImageLoadListener<Drawable> loadListener = new ImageLoadListener<Drawable>() {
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
            };

            adLoader.loadImage(appLogoImage,marketingApp.getAppLogoThumbnailImg(),loadListener);

            // A banner that fails to load is replaced with the app_img_loader drawable, so the
            // slot is not left blank.
            adLoader.loadImage(bannerImage, marketingApp.getCompressedImg(), new ImageLoadListener<Drawable>() {
                @Override
                public boolean onLoadFailed() {

                    bannerImage.setImageResource(R.drawable.app_img_loader);

                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    return false;
                }
            });

        }
    }

    /**
     * Only the skip button is handled; it stops the countdown timer when one exists and changes no
     * views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSkipAd:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                break;
        }

    }
}
