/*
 * Runs the main catalog screen: three tabs of image fragments in a pager under a collapsing app
 * bar, a banner slideshow fetched from a backend, ads, in-app billing and a two-press exit.
 * onCreate wires the views, ads, tabs and billing in one pass. The app bar offset listener,
 * onPause and onResume share one handler and one slide Runnable, and they stop and restart it. The
 * ad-free flag in AppPreferences is read throughout. The inventory listener writes that flag after
 * billing setup or a purchases-updated broadcast. Advert loading needs a session token, so
 * loadAdvertise and guestLogin hand control back and forth until a request with a stored token
 * succeeds or one fails.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiError;
import unnamed.AdHelper;
import unnamed.AdvPagerAdapter;
import unnamed.AppPreferences;
import unnamed.AppRatingDialog;
import unnamed.BaseCategory;
import unnamed.BillingHelper;
import unnamed.BillingReceiver;
import unnamed.BillingResult;
import unnamed.CatImageListFragment;
import unnamed.CategoryListFragment;
import unnamed.Dimensions;
import unnamed.ErrorMessages;
import unnamed.FeaturedResponse;
import unnamed.GlideImageLoader;
import unnamed.GsonRequest;
import unnamed.ImmersiveUi;
import unnamed.Inventory;
import unnamed.IntentUtils;
import unnamed.LinkResponse;
import unnamed.MarketingDialogFragment;
import unnamed.Purchase;
import unnamed.RecommendedAppsFragment;
import unnamed.SavedDesignsFragment;
import unnamed.SessionResponse;
import unnamed.SettingsFragment;
import unnamed.RequestManager;

/**
 * Acts as the click listener for both header buttons and receives billing broadcasts through
 * receivedBroadcast.
 */
public class NEWCatalogMainActivity extends AppCompatActivity
        implements View.OnClickListener, BillingReceiver.BillingReceiverListener {

    public static final String logTag = NEWCatalogMainActivity.class.getSimpleName();

    /**
     * Stays null when an ad-free purchase is already recorded at creation. loadInterstitialAd then
     * does nothing and no close listener exists.
     */
    public InterstitialAd interstitialAd;
    CatalogPagerAdapter pagerAdapter;
    /**
     * Holds the last app bar state so collapse and expand work runs once per change. onResume
     * reads it to keep the slideshow stopped while the bar is collapsed.
     */
    boolean isAppBarCollapsed = false;
    ViewPager advertiseViewPager;
    ProgressDialog progressDialog;
    private FeaturedResponse featuredData;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RelativeLayout advertiseLayout;
    private RelativeLayout buttonsLayout;
    private CirclePageIndicator advertiseIndicator;

    private ImageView moreAppButton;
    private ImageView settingButton;

    private Toolbar toolbar;
    private TransitionDrawable toolbarTransition;
    private AppBarLayout appBarLayout;
    private AdHelper adRequestHelper;

    private AdView bannerAd;

    /**
     * Stays -1 only when there is no launching intent. Otherwise it is read from the extra with 0
     * as the default and passed to the featured tab fragment.
     */
    private int fromActivity = -1;

    /**
     * Holds the page the slideshow moved to last. It is compared with the adapter's count to wrap
     * back to the first page.
     */
    int advertiseIndex = 0;

    /**
     * Created as a field during construction on the main thread, so slide callbacks run on the UI
     * thread. Every slideshow post and removal goes through this one instance.
     */
    final android.os.Handler handler = new android.os.Handler();

    /**
     * Stays 0 until the first slide is scheduled and becomes 1 afterwards, so the very first post
     * happens once even if adverts load again.
     */
    private int slideState = 0;
    private Runnable slideRunnable;
    /**
     * Becomes true on the first back press and is cleared 2 seconds later. A second press inside
     * that window exits.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every setup step sits in one catch-all. A throw at any point is only printed and skips
        // all later steps, for example leaving billing or the tabs unset.
        try {

            adRequestHelper = new AdHelper(this);

            setContentView(R.layout.activity_main_new);

            Intent intent = getIntent();
            if (intent != null) {
                // Both the featured data and the origin code go unchanged to the featured tab; the
                // data may be null if the extra is absent.
                featuredData = (FeaturedResponse) intent.getSerializableExtra("featured_data");
                fromActivity = intent.getIntExtra("from_activity", 0);
            }

            // wire up controls, including collapsing toolbar
            findViewById(R.id.collapsingToolbarLayout);

            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

            viewPager = (ViewPager) findViewById(R.id.viewpager);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            advertiseViewPager = (ViewPager) findViewById(R.id.pagerAdvertise);
            advertiseIndicator = (CirclePageIndicator) findViewById(R.id.advertiseIndicator);

            moreAppButton = (ImageView) findViewById(R.id.btnMoreApp);
            settingButton = (ImageView) findViewById(R.id.btnSetting);

            buttonsLayout = (RelativeLayout) findViewById(R.id.layBtns);

            advertiseLayout = (RelativeLayout) findViewById(R.id.layAdvertisePager);
            bannerAd = (AdView) findViewById(R.id.adView);


            // toolbar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The layout must give the toolbar a TransitionDrawable background. Otherwise the cast
            // throws and the outer catch ends setup here.
            toolbarTransition = (TransitionDrawable) toolbar.getBackground();
            // switch the toolbar background when the app bar collapses
            // and back again when it expands
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                int previousOffset = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // are we collapsed?
                    if (Math.abs(offset) == appBarLayout.getTotalScrollRange()) {
                        // do this once only
                        if (!isAppBarCollapsed) {
                            // bar is now collapsed

                            try {

                                buttonsLayout.setVisibility(View.VISIBLE);

                                // Ad-free users get a fixed gradient instead of the cross-fade.
                                // Below API 16, only setBackgroundDrawable exists, hence the
                                // version split.
                                if (AppPreferences.getInstance().isAdFreePurchased()) {

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        toolbar.setBackgroundDrawable(ContextCompat.getDrawable
                                                (NEWCatalogMainActivity.this,
                                                        R.drawable.app_gradient_square));
                                    } else {
                                        toolbar.setBackground(ContextCompat.getDrawable
                                                (NEWCatalogMainActivity.this,
                                                        R.drawable.app_gradient_square));
                                    }

                                } else {
                                    if (toolbarTransition != null) {
                                        // Cross-fades the toolbar background from its first layer
                                        // to its second over 500 ms. reverseTransition undoes this
                                        // on expand.
                                        toolbarTransition.startTransition(500);
                                    }
                                }

                                if (handler != null && slideRunnable != null) {
                                    // The banner slideshow is scrolled out of view, so its pending
                                    // slide is cancelled.
                                    handler.removeCallbacks(slideRunnable);
                                }

                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // Set after the try block so the state still flips when the visual
                            // changes throw, which keeps this branch from rerunning on every
                            // offset.
                            isAppBarCollapsed = true;
                        }
                    } else {
                        // are we coming from a previously collapsed offset?
                        if (isAppBarCollapsed) {

                            // bar is expanding again

                            // will reverse collapsing bar gradient

                            if (toolbarTransition != null) {
                                toolbarTransition.reverseTransition(500);
                            }

                            // Removing first keeps at most one pending slide, so the slideshow
                            // does not double its speed. Slides resume 5 seconds after the bar
                            // expands.
                            if (handler != null && slideRunnable != null) {
                                handler.removeCallbacks(slideRunnable);
                                handler.postDelayed(slideRunnable, 5000);
                            }
                        }

                        // bar is now no longer collapsed
                        isAppBarCollapsed = false;
                    }
                }
            });


            // The banner and the interstitial are set up only when no ad-free purchase is recorded
            // at this point. A purchase found later hides the ad views in onPause and onResume
            // instead.
            if (!AppPreferences.getInstance().isAdFreePurchased()) {
                adRequestHelper.loadAdIfNotPro(bannerAd);


                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad4_sidemenu_nav));
                loadInterstitialAd();
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // A shown interstitial can't be shown again, so closing it starts loading
                        // the next one before the editor opens for the selected featured image.
                        loadInterstitialAd();
                        openBackgroundEditor();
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


            // set up the tab fragments
            pagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager());
            // Tab order follows addFragment order. Index 0 is the featured CatImageListFragment,
            // and openBackgroundEditor relies on that when it casts the current fragment.
            pagerAdapter.addFragment(CatImageListFragment.newInstance
                    (fromActivity, featuredData), "FEATURED");
            pagerAdapter.addFragment(new CategoryListFragment(), "CATEGORIES");
            pagerAdapter.addFragment(new SavedDesignsFragment(), "MY DESIGNS");
            viewPager.setAdapter(pagerAdapter);

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // Lets slide pages draw beyond the pager's own bounds instead of being clipped to
            // them.
            advertiseViewPager.setClipChildren(false);

            if (!AppPreferences.getInstance().isAdFreePurchased()) {
                // Starts the advert chain, which may first fetch a guest session token.
                loadAdvertise();
            }

            moreAppButton.setOnClickListener(this);
            settingButton.setOnClickListener(this);

            try {
                // Pulses the more-apps button every 700 ms for as long as the view lives.
                YoYo.with(Techniques.Pulse)
                        .duration(700)
                        .repeat(YoYo.INFINITE)
                        .playOn(moreAppButton);
            } catch (Throwable e) {
                e.printStackTrace();
            }


            ///////////// Get Purchase Details from market ///////////////////////

            String base64EncodedPublicKey = getString(R.string.PaymentKey);

            // Billing setup is asynchronous. Everything that needs a ready billing service runs
            // inside the setup callback below.
            billingHelper = new BillingHelper(this, base64EncodedPublicKey);

            // enable debug logging
            billingHelper.enableDebugLogging(true);

            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                public void onSetupFinished(BillingResult result) {

                    if (!result.isSuccess()) {
                        // there was a problem
                        if (Crashlytics.getInstance() != null) {
                            Crashlytics.log(Log.ERROR, "TryOnStudio", "Problem setting up in-app billing: " + result);
                        }
                        showError("Problem setting up in-app billing: " + result);
                        return;
                    }

                    // billing is set up, now query the owned items
                    if (billingHelper == null) return;

                    // The receiver is registered only after a successful setup, which is why
                    // onDestroy checks it for null before unregistering.
                    purchaseReceiver = new BillingReceiver(NEWCatalogMainActivity.this);
                    IntentFilter purchaseFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(purchaseReceiver, purchaseFilter);


                    try {
                        ArrayList<String> additionalSkuList = new ArrayList<String>();
                        additionalSkuList.add(getString(R.string.PURCHASE_ID_AD_FREE));
                        // The true flag and the ad-free SKU list let purchaseListener read that
                        // SKU's price. receivedBroadcast later re-queries with false and null.
                        billingHelper.queryInventoryAsync(true, additionalSkuList, purchaseListener);

                    } catch (BillingHelper.BillingException e) {
                        if (Crashlytics.getInstance() != null) {
                            Crashlytics.log(Log.ERROR, "TryOnStudio", "Error querying inventory. Another async operation in progress.");
                        }
                    }

                }
            });

            ///////////////////// Purchase on market ends//////////////////////

            if (intent.getIntExtra("showDialog", 0) != 1) {
                FragmentManager fm = getSupportFragmentManager();

                MarketingDialogFragment marketingDialogFragment =
                        MarketingDialogFragment.newInstance("Recommended For You");

                //optional styling
                marketingDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                marketingDialogFragment.show(fm, "marketing_fragment_name");


            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which is printed and ignored.
            if (purchaseReceiver != null) {
                unregisterReceiver(purchaseReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (billingHelper != null) {
            billingHelper.dispose();
            // Nulling the helper is the signal the setup and inventory callbacks check before
            // touching billing.
            billingHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Hides the ad views when an ad-free purchase has been recorded since creation, and
            // cancels the pending slide while the screen is hidden.
            if (AppPreferences.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }
            if (handler != null && slideRunnable != null) {
                handler.removeCallbacks(slideRunnable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is reapplied on every resume.
        ImmersiveUi.enterImmersiveMode(this);

        try {
            if (AppPreferences.getInstance().isAdFreePurchased()) {
                hideAdViews();
            }
            // The slideshow restarts only when the bar is expanded, with any older pending slide
            // removed first.
            if (!isAppBarCollapsed) {
                if (handler != null && slideRunnable != null) {
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 5000);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests a new interstitial with the shared ad request. This is a no-op when no interstitial
     * was created.
     */
    public void loadInterstitialAd() {

        if (interstitialAd != null) {

            interstitialAd.loadAd(AdHelper.buildAdRequest());
        }
    }

    /**
     * Serves fixed fragment instances from two parallel lists, so one index gives both a page's
     * fragment and its tab title.
     */
    final class CatalogPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList();
        private final ArrayList<String> pageTitles = new ArrayList();
        /**
         * The fragment of the page currently shown, which openBackgroundEditor reads.
         */
        Fragment currentFragment;

        public CatalogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Must be called before the adapter is set on the pager. Each call appends to both lists
         * so their indexes stay aligned.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment isn't already in the
            // FragmentManager, so the stored instance is used once per pager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            // The pager calls this with the fragment of the page now in front, which keeps
            // currentFragment pointing at the visible tab.
            if (currentFragment != object) {
                currentFragment = ((Fragment) object);
            }

            super.setPrimaryItem(container, position, object);
        }
    }

    BillingReceiver purchaseReceiver;

    BillingHelper billingHelper;

    /**
     * Opens BackgroundActivity for the image picked on the featured tab. It does nothing on any
     * other tab or before a fragment is current.
     */
    public void openBackgroundEditor() {

        if (pagerAdapter != null && viewPager != null) {

            if (viewPager.getCurrentItem() == 0) {

                CatImageListFragment fragForSelectedCategory =
                        (CatImageListFragment) pagerAdapter.currentFragment;

                if (fragForSelectedCategory != null) {

                    Intent bgActivitIntent = new Intent
                            (fragForSelectedCategory.getActivity(), BackgroundActivity.class);
                    Bundle extraBgBundle = new Bundle();

                    // The editor receives is_custom_design 0 and the selected image's original
                    // compressed image value.
                    extraBgBundle.putInt("is_custom_design", 0);
                    extraBgBundle.putString
                            ("bg_image", fragForSelectedCategory.selectedImage.getOriginalCompressedImg());
                    bgActivitIntent.putExtras(extraBgBundle);
                    fragForSelectedCategory.startActivity(bgActivitIntent);

                }
            }
        }
    }


    private static boolean isAdFree() {
        return true;
    }

    final BillingHelper.InventoryListener purchaseListener = new BillingHelper.InventoryListener() {
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                String logMsg = "Failed to query inventory:" + result;
                if (Crashlytics.getInstance() != null) {
                    Crashlytics.log(Log.ERROR, "TryOnStudio", logMsg);
                }
                showError(logMsg);
                return;
            }


            try {

                // A missing details entry throws here and is only printed, leaving the saved price
                // as it was.
                String purchasePrice = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).price;

                inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
                AppPreferences.getInstance().savePurchasePrice(purchasePrice);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Purchase adFreePayload = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));
            // isAdFree() returns true, so this flag comes down to whether the inventory holds a
            // purchase for the ad-free SKU.
            boolean isAdFree = adFreePayload != null && NEWCatalogMainActivity.isAdFree();


            // Found: mark ad-free, and set the restore flag once. Not found: clear both, so a
            // later query reverses an earlier grant.
            if (adFreePayload != null && isAdFree) {
                AppPreferences.getInstance().setAdFreePurchased(true);
                if (!AppPreferences.getInstance().isRestorePurchased()) {
                    Gson gson = new Gson();
                    gson.toJson(adFreePayload, Purchase.class);
                    AppPreferences.getInstance().setRestorePurchased(true);
                }
            } else {
                AppPreferences.getInstance().setAdFreePurchased(false);
                AppPreferences.getInstance().setRestorePurchased(false);
            }
        }
    };


    final BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
    };


    /**
     * Called by BillingReceiver when the store broadcasts a purchase change. Only ownership is
     * re-queried here, without item details.
     */
    @Override
    public void receivedBroadcast() {
        try {
            billingHelper.queryInventoryAsync(false, null, purchaseListener);
        } catch (BillingHelper.BillingException e) {

            if (Crashlytics.getInstance() != null) {
                Crashlytics.logException(e);
                Crashlytics.log(Log.ERROR, "TryOnStudio: receivedBroadcast", "Error querying inventory. Another async operation in progress.");
            }
        }
    }

    /**
     * Shows the message with an "Error: " prefix in a themed dialog with a single OK button. Any
     * failure to build or show it is only printed.
     */
    private void showError(String message) {
        String errorTxt = "Error: " + message;

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Theme);
            alertDialogBuilder.setMessage(errorTxt);
            alertDialogBuilder.setNeutralButton("OK", null);
            alertDialogBuilder.create().show();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The more-apps button is made INVISIBLE rather than GONE, so it keeps its space in the button
     * row.
     */
    private void hideAdViews() {
        bannerAd.setVisibility(View.GONE);
        advertiseLayout.setVisibility(View.GONE);
        moreAppButton.setVisibility(View.INVISIBLE);

    }


    private void loadAdvertise() {

        // A new list is made on each call, so the error listener sees only what this request's own
        // responses added.
        final ArrayList advData = new ArrayList<>();

        // get session token if not present already

        String sessionToken = AppPreferences.getInstance().getSessionToken();

        // Without a token, guestLogin fetches one and calls this method again on success.
        if (sessionToken == null || sessionToken.length() == 0) {
            guestLogin();
            return;
        }

        BaseCategory getLink = new BaseCategory();
        getLink.setSubCategoryId(153);
        getLink.setType("Android");

        final String request_json = new Gson().toJson(getLink, BaseCategory.class);
        final String api_name = "https://backend.example/api/public/api/getLink";

        // The stored session token goes as a bearer token on this request.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + sessionToken);

        final GsonRequest<LinkResponse> jsonObjectRequest =
                new GsonRequest<LinkResponse>
                        (
                                api_name,
                                request_json,
                                LinkResponse.class,
                                headers,
                                new Response.Listener<LinkResponse>() {

                                    @Override
                                    public void onResponse(LinkResponse response) {

                                        final Activity mActivity = NEWCatalogMainActivity.this;

                                        if (mActivity != null) {

                                            // The advert area is shown before the list is checked,
                                            // and it is hidden again when the list is empty.
                                            advertiseLayout.setVisibility(View.VISIBLE);

                                            if (response.getResponse().linkList.size() > 0) {

                                                // received advertise images set adapter
                                                advData.clear();
                                                advData.addAll(response.getResponse().linkList);

                                                final AdvPagerAdapter advPagerAdapter =
                                                        new AdvPagerAdapter(mActivity,
                                                                response.getResponse().linkList, new GlideImageLoader(getApplicationContext()));

                                                advertiseViewPager.setAdapter(advPagerAdapter);

                                                // slideshow start

                                                try {
                                                    if (!AppPreferences.getInstance().isAdFreePurchased()) {
                                                        // the slideshow is created and started only once
                                                        if (handler == null || slideRunnable == null) {
                                                            slideRunnable = new Runnable() {

                                                                public void run() {

                                                                    // With 3 pages, from page 1 the index becomes 2,
                                                                    // then 3. setCurrentItem clamps 3 to the last page.
                                                                    // On the next tick, 3 >= 3 resets the index to 0.
                                                                    if (advertiseIndex >= advertiseViewPager.getAdapter().getCount()) {
                                                                        advertiseIndex = 0;
                                                                    } else {
                                                                        advertiseIndex = advertiseViewPager.getCurrentItem() + 1;
                                                                    }

                                                                    advertiseViewPager.setCurrentItem(advertiseIndex, true);

                                                                    // Reposts itself, so slides advance every 5 seconds
                                                                    // until a removeCallbacks call.
                                                                    handler.postDelayed(this, 5000);
                                                                }
                                                            };

                                                            // The first slide is posted only here. Later
                                                            // restarts come from onResume and the bar expanding.
                                                            if (slideState == 0) {
                                                                handler.postDelayed(slideRunnable, 5000);
                                                                slideState = 1;
                                                            }
                                                        }
                                                    } else {
                                                        hideAdViews();
                                                    }
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }

                                                // slideshow end

                                                advertiseIndicator.setViewPager(advertiseViewPager);
                                                // Bound after the adapter is set, so the indicator
                                                // sees the current page count.
                                                advertiseIndicator.setStrokeColor(ContextCompat.getColor(mActivity, R.color.color_app_divider));
                                                advertiseIndicator.setFillColor(ContextCompat.getColor(mActivity, R.color.colorAccent));


                                            } else {
                                                advertiseLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (NEWCatalogMainActivity.this != null) {
                                            boolean statusCodeOk = true;

                                            if (error instanceof ApiError) {

                                                ApiError errorResp = (ApiError) error;
                                                switch (errorResp.getCode()) {
                                                    // A 400 answer gets a new guest session, whose
                                                    // success retries this request.
                                                    case HttpURLConnection.HTTP_BAD_REQUEST:
                                                        guestLogin();
                                                        statusCodeOk = false;
                                                        break;
                                                    // A 401 may carry a replacement token in its cause.
                                                    // It is stored and the request is retried with it.
                                                    // With no cause, a new guest login is made instead.
                                                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                                                        String cause = errorResp.getErrCause();
                                                        if (cause != null && cause.isEmpty() == false) {
                                                            AppPreferences.getInstance().saveSessionToken(cause);
                                                            loadAdvertise();
                                                        } else {
                                                            guestLogin();
                                                        }

                                                        statusCodeOk = false;
                                                        break;
                                                }

                                                // For other API error codes, the advert area is
                                                // hidden only if this call produced no adverts.
                                                if (statusCodeOk) {
                                                    if (advData != null) {
                                                        if (advData.size() == 0) {
                                                            advertiseLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }

                                            } else {
                                                ErrorMessages.getErrorMessage(error);

                                                // Errors other than ApiError also hide the area only
                                                // when no advert data arrived.
                                                if (advData != null) {
                                                    if (advData.size() == 0) {
                                                        advertiseLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

        if (this != null) {
            jsonObjectRequest.addHeader("api_name", api_name);
            jsonObjectRequest.addHeader("request_json", request_json);
            jsonObjectRequest.setShouldCache(true);

            // Volley's soft expiry serves the cached entry first and then refreshes it from the
            // network. The response listener may therefore run twice, and an error may follow
            // cached data.
            RequestManager.getInstance(getApplicationContext()).getRequestQueue()
                    .getCache().invalidate(jsonObjectRequest.getCacheKey(), false);

            // Uses the shared timeout with zero retries, so one failure goes straight to the error
            // listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Fetches a guest session token with an empty JSON body and no headers. On success it calls
     * loadAdvertise again.
     */
    private void guestLogin() {

        // need to get new session
        final String api_name = "https://backend.example/api/public/api/doLoginForGuest";

        final GsonRequest<SessionResponse> jsonObjectRequest =
                new GsonRequest<SessionResponse>
                        (
                                api_name,
                                "{}",
                                SessionResponse.class,
                                null,
                                new Response.Listener<SessionResponse>() {
                                    @Override
                                    public void onResponse(SessionResponse response) {
                                        String sessionToken = response.getSessionToken();

                                        // A non-empty token is stored and the advert request
                                        // retried with it. An empty token ends the chain with no
                                        // further action.
                                        if (sessionToken != null && sessionToken.length() > 0) {
                                            AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
                                            loadAdvertise();
                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (NEWCatalogMainActivity.this != null) {
                                            ErrorMessages.getErrorMessage(error);
                                        }
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        // A failed login leaves no token to fetch adverts with, so
                                        // the advert area is hidden.
                                        advertiseLayout.setVisibility(View.GONE);
                                    }
                                });

        if (this != null) {
            // Not cached, so each login reaches the server and returns a fresh token.
            jsonObjectRequest.setShouldCache(false);

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }
    }


    @Override
    public void onBackPressed() {

        // A second press inside the 2-second window runs the normal back handling and then ends
        // the whole process.
        if (backPressedOnce) {
            super.onBackPressed();
            System.exit(0);
            return;
        }

        this.backPressedOnce = true;

        // The first press shows the rating dialog until feedback is recorded; after that, a toast
        // is shown instead.
        if (!AppPreferences.getInstance().isFeedbackGiven()) {

            try {

                // A one-element array lets the listener below store the rating, because the
                // anonymous class can only capture final locals.
                final float[] selectedRating = {0};

                AppRatingDialog.Builder builder = new AppRatingDialog.Builder(NEWCatalogMainActivity.this);
                builder.icon = ContextCompat.getDrawable(NEWCatalogMainActivity.this, R.drawable.app_logo_with_shadow);
                builder.threshold = 4;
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

                // Google Play Store app URI
                builder.playStoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();

                builder.storeListener = new AppRatingDialog.Builder.StoreListener() {
                    @Override
                    public void onGoToStore(AppRatingDialog dialog) {
                        // Going to the store opens the app's Play Store page and records feedback
                        // as given, so later first presses show the toast.
                        IntentUtils.openPlayStore(NEWCatalogMainActivity.this, getPackageName());
                        AppPreferences.getInstance().setFeedbackGiven(true);
                        dialog.dismiss();
                    }
                };

                builder.negativeListener = new AppRatingDialog.Builder.NegativeListener() {
                    @Override
                    public void onNegative(AppRatingDialog dialog) {
                        // The negative choice closes the dialog and exits the process at once.
                        dialog.dismiss();
                        System.exit(0);
                    }
                };

                // Include feedback listeners
                builder.ratingChangedListener = new AppRatingDialog.Builder.RatingChangedListener() {
                    @Override
                    public void onRatingChanged(float rating) {
                        selectedRating[0] = rating;
                    }
                };

                builder.feedbackListener = new AppRatingDialog.Builder.FeedbackListener() {
                    @Override
                    public void onFeedbackSubmitted(String feedback) {
                        // Submitting sends an email with the feedback text and the last rating
                        // chosen in the dialog, then records feedback as given.
                        IntentUtils.sendEmailWithRating
                                (NEWCatalogMainActivity.this, "feedback@app.example",
                                        "FeedBack (" + getString(R.string.app_name) + ")",
                                        feedback, selectedRating[0]);
                        AppPreferences.getInstance().setFeedbackGiven(true);
                    }
                };
                AppRatingDialog ratingDialog = new AppRatingDialog(builder.context, builder);
                ratingDialog.show();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "press back again to exit app !", Toast.LENGTH_SHORT).show();
        }

        // Clears the flag after 2 seconds on a new main-thread handler, ending the double-press
        // window.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        NEWCatalogMainActivity.this.backPressedOnce = false;
                    }
                }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Both buttons open BaseFragmentActivity with a fragment instance in the same extra key:
        // settings for one, recommended apps for the other.
        switch (v.getId()) {
            case R.id.btnSetting:

                Intent intent = new Intent(this, BaseFragmentActivity.class);
                intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new SettingsFragment());
                startActivity(intent);

                break;

            case R.id.btnMoreApp:

                Intent recommendedAppIntent = new Intent(this, BaseFragmentActivity.class);
                recommendedAppIntent.putExtra("EXTRA_FRAGMENT_SIGNUP", new RecommendedAppsFragment());
                startActivity(recommendedAppIntent);

                break;

            default:
                break;
        }
    }
}
