/*
 * Shows background catalogs as tabs over a ViewPager, with one BgImageListFragment per catalog,
 * and handles the ad-free purchase and the ads around it. onCreate reads the catalog list (an
 * optional "Featured" entry, then the local catalogs from CategoryRepository), builds a fragment
 * for each, and scrolls to the catalog id passed in the intent. In-app billing setup queries the
 * inventory, and the result is written to the ad-free flag in AppPreferences. Every ad path reads
 * that flag: the banner, the interstitial and the promo-link pager. Promo links are fetched with a
 * bearer session token, and when the token is missing or rejected a guest login runs first and
 * then fetches again.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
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
import com.talvabex.cpbackgroundchanger.BuildConfig;
import com.talvabex.cpbackgroundchanger.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AdHelper;
import unnamed.ApiError;
import unnamed.AdvPagerAdapter;
import unnamed.AppPreferences;
import unnamed.BgImageListFragment;
import unnamed.BillingHelper;
import unnamed.BillingReceiver;
import unnamed.BillingResult;
import unnamed.Category;
import unnamed.CatalogSyncInfo;
import unnamed.CategoryRepository;
import unnamed.ContentResolverHolder;
import unnamed.Dimensions;
import unnamed.ErrorMessages;
import unnamed.GlideImageLoader;
import unnamed.GsonRequest;
import unnamed.ImmersiveUi;
import unnamed.Inventory;
import unnamed.LinkResponse;
import unnamed.NetworkUtils;
import unnamed.Purchase;
import unnamed.RecommendedAppsFragment;
import unnamed.RequestManager;
import unnamed.SessionResponse;

public class BackgroundCatalogActivity extends AppCompatActivity implements View.OnClickListener,
		BillingReceiver.BillingReceiverListener {
	/**
	 * Log tag; the debug-only Log.wtf calls in this class use it.
	 */
	public static final String TAG = BackgroundCatalogActivity.class.getSimpleName();
	/**
	 * Endpoint that returns the promo links shown in adPager.
	 */
	private static final String API_GET_LINK = "https://api.backend.example/api/public/api/getLink";
	/**
	 * Guest login endpoint; its response supplies the session token used by loadAdvertisements.
	 */
	private static final String API_DO_GUEST_LOGIN = "https://api.backend.example/api/public/api/doLoginForGuest";
	AdHelper adManager;
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private TabLayout tabLayout;
	ViewPager mainPager;
	private ImageView backButton;
	private ImageView moreAppsButton;
	private ViewPager adPager;
	private RelativeLayout buttonsLayout;
	private CirclePageIndicator adIndicator;
	private RelativeLayout adLayout;
	private FloatingActionButton myCollectionButton;
	private CategoryRepository catalogRepository;
	private ContentResolverHolder contentResolverHolder;
	private TransitionDrawable toolbarTransition;
	private ProgressDialog progressDialog;
	private AdView adView;
	private InterstitialAd interstitialAd;
	CatalogPagerAdapter pagerAdapter;
	/**
	 * True while the app bar is fully collapsed; the offset listener flips it so each collapse or
	 * expand runs its work only once.
	 */
	boolean isCollapsed = false;
	private BillingHelper billingHelper;
	BillingReceiver broadcastReceiver;
	/**
	 * Tab source: getCount and getPageTitle read it, and index i matches fragments.get(i).
	 */
	private final ArrayList<Category> catalogs = new ArrayList<>();
	private final ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Catalog id from the intent extra, defaulting to -1; the Featured entry also uses id -1, so
	 * with no extra the Featured tab (index 0) is selected when it exists.
	 */
	private int selectedCatalogId = -1;

	/**
	 * Next page for the promo slideshow; slideshowRunnable advances it.
	 */
	int adSlideIndex = 0;
	/**
	 * Created on the thread that builds the activity (the main thread), so posted runnables may
	 * touch views.
	 */
	final Handler handler = new Handler();
	private Runnable slideshowRunnable;
	/**
	 * 0 until the slideshow is first posted, then 1, so a repeated link response does not post a
	 * second chain.
	 */
	private int slideshowScheduled = 0;
	private boolean isCatalogLoaded = false;
	private int fromFragment = 0;
	private int catalogSource = 0;

	/**
	 * Sets the adapter before filling fragments and then calls notifyDataSetChanged, so the tabs
	 * and pages match the current catalogs. catalogs must already be filled, because one fragment
	 * is built per entry from its id, fromFragment and catalogSource.
	 */
	private void setupViewPager(ViewPager viewPager) {
		try {
			pagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			fragments.clear();
			for (int iCnt = 0; iCnt < catalogs.size(); iCnt++) {
				fragments.add(BgImageListFragment.newInstance(catalogs.get(iCnt).getCatalogId(), fromFragment, catalogSource));
			}
			pagerAdapter.notifyDataSetChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Back goes through onBackPressed; the more-apps button opens BaseFragmentActivity and
		// passes a RecommendedAppsFragment instance as an extra.
		switch (view.getId()) {
			case R.id.btnBack: {
				onBackPressed();
				break;
			}
			case R.id.btnMoreApp: {
				final Intent intent = new Intent(BackgroundCatalogActivity.this, BaseFragmentActivity.class);
				final RecommendedAppsFragment fragment = new RecommendedAppsFragment();
				intent.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Pages come from the activity's fragments list and titles from catalogs, so both lists must
	 * keep the same size and order.
	 */
	final class CatalogPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fragment currently shown, set through setPrimaryItem; refreshCurrentFragment casts it to
		 * BgImageListFragment.
		 */
		Fragment primaryFragment;
		/**
		 * Shadows the activity's fragments list and holds only instantiated pages by position;
		 * getItem therefore qualifies the outer list explicitly.
		 */
		final SparseArray<Fragment> fragments = new SparseArray<>();

		public CatalogPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return BackgroundCatalogActivity.this.fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return catalogs.get(position).getName();
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (primaryFragment != object) {
				primaryFragment = (Fragment) object;
			}
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may reuse a fragment already held by the FragmentManager, so the
			// returned instance is what gets recorded.
			final Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			adManager = new AdHelper(this);
			// Order below matters: the views are looked up first, then catalogs are loaded, then
			// setupViewPager runs, then scrollToSelectedCatalog. Any throw inside is printed, and
			// the rest of the setup is skipped.
			setContentView(R.layout.activity_business_card);
			catalogRepository = new CategoryRepository(this);
			contentResolverHolder = new ContentResolverHolder(this);
			selectedCatalogId = getIntent().getIntExtra("catalog_id", -1);
			fromFragment = getIntent().getIntExtra("from_fragment", 0);
			// Fixed source value handed to every BgImageListFragment.
			catalogSource = 2;
			findViewById(R.id.collapsingToolbarLayout);
			AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
			mainPager = findViewById(R.id.viewpager);
			tabLayout = findViewById(R.id.tabs);
			tabLayout.setupWithViewPager(mainPager);
			adPager = findViewById(R.id.pagerAdvertise);
			adIndicator = findViewById(R.id.advertiseIndicator);
			moreAppsButton = findViewById(R.id.btnMoreApp);
			backButton = findViewById(R.id.btnBack);
			buttonsLayout = findViewById(R.id.layBtns);
			adLayout = findViewById(R.id.layAdvertisePager);
			myCollectionButton = findViewById(R.id.btnMyCollection);
			adView = findViewById(R.id.adView);
			toolbar = findViewById(R.id.toolbar);
			toolbarTitle = findViewById(R.id.toolBarTitle);
			// The toolbar background in the layout must be a TransitionDrawable; otherwise this
			// cast throws, and the outer catch skips everything after it.
			toolbarTransition = (TransitionDrawable) toolbar.getBackground();
			toolbarTitle.setText("Backgrounds");
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				int previousOffset = -1;

				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					// Fully collapsed when the offset's magnitude equals the total scroll range;
					// for example a range of 300 with an offset of -300.
					if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
						if (!isCollapsed) {
							try {
								buttonsLayout.setVisibility(View.VISIBLE);
								// Ad-free users get a plain gradient background; others get the
								// 500 ms transition on the existing drawable.
								if (AppPreferences.getInstance().isAdFreePurchased()) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
										toolbar.setBackgroundDrawable(ContextCompat.getDrawable(BackgroundCatalogActivity.this, R.drawable.app_gradient_square));
									} else {
										toolbar.setBackground(ContextCompat.getDrawable(BackgroundCatalogActivity.this, R.drawable.app_gradient_square));
									}
								} else if (toolbarTransition != null) {
									toolbarTransition.startTransition(500);
								}

								// The promo pager is out of view while collapsed, so the slideshow
								// stops.
								if (handler != null && slideshowRunnable != null) {
									handler.removeCallbacks(slideshowRunnable);
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
							isCollapsed = true;
						}
					} else if (isCollapsed) {
						try {
							if (toolbarTransition != null) {
								toolbarTransition.reverseTransition(500);
							}
							if (handler != null && slideshowRunnable != null) {
								handler.removeCallbacks(slideshowRunnable);
								// Expanding restarts the slideshow after a 5 s delay; removing the
								// callback first keeps a single pending post.
								handler.postDelayed(slideshowRunnable, 5000);
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
						isCollapsed = false;
					}
				}
			});
			// Banner and interstitial load only when the ad-free flag is off at creation time.
			if (!AppPreferences.getInstance().isAdFreePurchased()) {
				adManager.loadAdIfNotPro(adView);
				interstitialAd = new InterstitialAd(getApplicationContext());
				interstitialAd.setAdUnitId(getString(R.string.interstitial_ad4_sidemenu_nav));
				loadInterstitialAd();
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// Queues the next interstitial and then lets the current page finish its
						// selection after the ad closes.
						loadInterstitialAd();
						refreshCurrentFragment();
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
			billingHelper = new BillingHelper(this, getString(R.string.PaymentKey));
			billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
				public void onSetupFinished(BillingResult result) {
					if (!result.isSuccess()) {
						showAndLogErrorDialog("Problem setting up in-app billing: " + result);
						return;
					}
					// billingHelper is nulled in onDestroy, so setup finishing after destruction
					// stops here.
					if (billingHelper == null) return;
					broadcastReceiver = new BillingReceiver(BackgroundCatalogActivity.this);
					// Registered only after setup succeeds, so onDestroy unregisters only when
					// broadcastReceiver is set.
					registerReceiver(broadcastReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
					try {
						ArrayList<String> additionalSkuList = new ArrayList<>();
						additionalSkuList.add(getString(R.string.PURCHASE_ID_AD_FREE));
						// The first query asks for the ad-free SKU details, so inventoryListener
						// can store the price.
						billingHelper.queryInventoryAsync(true, additionalSkuList, inventoryListener);
					} catch (BillingHelper.BillingException e) {
						Crashlytics.logException(e);
					}
				}
			});
			catalogs.clear();
			if (Boolean.parseBoolean(getString(R.string.is_featured_category_required))) {
				// Added first, so it becomes tab 0, when the resource string parses as "true"
				// (case-insensitive).
				catalogs.add(new Category(-1, "Featured", 0, ""));
			}
			catalogs.addAll(catalogRepository.getLocalCatalogs());
			// Spinner shows only when online; it closes through dismissProgress, which onDestroy
			// and the request error listeners call.
			if (NetworkUtils.isConnected()) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.please_wait));
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				} else if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
			setupViewPager(mainPager);
			// Keeps up to three pages on each side of the current one alive.
			mainPager.setOffscreenPageLimit(3);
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
			adPager.setClipChildren(false);
			// The promo pager is requested only for users without the ad-free purchase.
			if (!AppPreferences.getInstance().isAdFreePurchased()) {
				loadAdvertisements();
			}

			moreAppsButton.setOnClickListener(this);
			backButton.setOnClickListener(this);
			try {
				YoYo.with(Techniques.Pulse).duration(700).repeat(YoYo.INFINITE).playOn(moreAppsButton);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			scrollToSelectedCatalog();

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is printed.
		try {
			if (broadcastReceiver != null) {
				unregisterReceiver(broadcastReceiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (billingHelper != null) {
			billingHelper.dispose();
			// Nulling makes pending setup and inventory callbacks return early.
			billingHelper = null;
		}
		dismissProgress();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Hides ads if a purchase landed while this screen was shown.
			if (AppPreferences.getInstance().isAdFreePurchased()) {
				hideAds();
			}
			if (handler != null && slideshowRunnable != null) {
				handler.removeCallbacks(slideshowRunnable);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImmersiveUi.enterImmersiveMode(this);
		try {
			if (AppPreferences.getInstance().isAdFreePurchased()) {
				hideAds();
			}
			// Restarts the slideshow only while expanded, matching the offset listener, which
			// stops it on collapse.
			if (!isCollapsed && handler != null && slideshowRunnable != null) {
				handler.removeCallbacks(slideshowRunnable);
				handler.postDelayed(slideshowRunnable, 5000);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	final BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
	};

	/**
	 * Either way the current fragment's confirmSelection runs: right away when ad-free or when no
	 * ad is ready (a load then starts), or from onAdClosed after a shown ad.
	 */
	public final void showInterstitialAd() {
		if (AppPreferences.getInstance().isAdFreePurchased()) {
			refreshCurrentFragment();
		} else {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				loadInterstitialAd();
				refreshCurrentFragment();
			}
		}
	}

	final void loadInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.loadAd(AdHelper.buildAdRequest());
		}
	}

	/**
	 * Does nothing when no page has become primary yet.
	 */
	final void refreshCurrentFragment() {
		if (pagerAdapter != null) {
			final BgImageListFragment fragment = (BgImageListFragment) pagerAdapter.primaryFragment;
			if (fragment != null) {
				fragment.confirmSelection();
			}
		}
	}

	@Override
	public void receivedBroadcast() {
		try {
			billingHelper.queryInventoryAsync(false, null, inventoryListener);
		} catch (BillingHelper.BillingException e) {
			if (Crashlytics.getInstance() != null) {
				Crashlytics.logException(e);
				Crashlytics.log(Log.ERROR, "TryOnStudio: receivedBroadcast", "Error querying inventory. Another async operation in progress.");
			}
		}
	}

	final BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		@Override
		public void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null) return;
			// A failed query shows an error dialog and leaves the stored ad-free flag unchanged.
			if (result.isFailure()) {
				final String msg = "Failed to query inventory:" + result;
				if (Crashlytics.getInstance() != null) {
					Crashlytics.log(Log.ERROR, "TryOnStudio", msg);
				}
				BackgroundCatalogActivity.this.showAndLogErrorDialog("Error: " + msg);
				return;
			}
			// Store the price of the ad-free item
			try {
				// Any failure reading the price, such as missing SKU details, is only printed, so
				// the purchase check below still runs.
				final String price = inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE)).price;
				inventory.getSkuDetails(getString(R.string.PURCHASE_ID_AD_FREE));
				AppPreferences.getInstance().savePurchasePrice(price);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			final Purchase mGasPurchase = inventory.getPurchase(getString(R.string.PURCHASE_ID_AD_FREE));
			// isPremiumUnlocked returns true, so the result depends only on whether the inventory
			// holds the ad-free purchase.
			final boolean isMethodline = mGasPurchase != null && isPremiumUnlocked();
			if (BuildConfig.DEBUG) {
				Log.wtf(TAG, "Ad Free ITEM Payload: " + mGasPurchase);
				Log.wtf(TAG, "User " + (isMethodline ? "HAS" : "DOES NOT HAVE") + " Ad Free version.");
			}
			// No purchase clears both the ad-free and restore flags; a purchase sets ad-free, and
			// sets restore the first time.
			if (mGasPurchase == null || !isMethodline) {
				AppPreferences.getInstance().setAdFreePurchased(false);
				AppPreferences.getInstance().setRestorePurchased(false);
			} else {
				AppPreferences.getInstance().setAdFreePurchased(true);
				if (!AppPreferences.getInstance().isRestorePurchased()) {
					final Gson gson = new Gson();
					gson.toJson(mGasPurchase, Purchase.class);
					AppPreferences.getInstance().setRestorePurchased(true);
				}
			}
		}
	};

	static boolean isPremiumUnlocked() {
		return true;
	}

	protected void showAndLogErrorDialog(final String message) {
		try {
			// Failures while showing, such as the window being gone, are only printed.
			AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundCatalogActivity.this, R.style.Dialog_Theme);
			builder.setMessage(message);
			builder.setNeutralButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private void scrollToSelectedCatalog() {
		if (BuildConfig.DEBUG) {
			Log.wtf(TAG, "selected_catalog_Id : " + selectedCatalogId);
		}
		// Selects the first catalog whose id matches; with no match the pager stays on page 0.
		for (int iCnt = 0; iCnt < catalogs.size(); iCnt++) {
			if (catalogs.get(iCnt).getCatalogId() == selectedCatalogId) {
				tabLayout.setScrollPosition(iCnt, 0, true);
				mainPager.setCurrentItem(iCnt);
				break;
			}
		}
	}

	/**
	 * Without a stored token, hands off to loginAsGuest, which calls back here once it saves a
	 * token. advertisements keeps the last loaded links, so the error path can hide an area that
	 * never got content.
	 */
	private void loadAdvertisements() {
		ArrayList advertisements = new ArrayList<>();
		String sessionToken = AppPreferences.getInstance().getSessionToken();
		if (sessionToken == null ||
				sessionToken.length() == 0) {
			loginAsGuest();
			return;
		}
		final CatalogSyncInfo requestInfo = new CatalogSyncInfo();
		// Fixed request fields sent with the link query.
		requestInfo.setSubCategoryId(153);
		requestInfo.setType("Android");
		final Gson gson = new Gson();
		String requestBodyString = gson.toJson(requestInfo, CatalogSyncInfo.class);
		if (BuildConfig.DEBUG) {
			Log.wtf(TAG, "API_TO_CALL: " + API_GET_LINK + "\tRequest: \n" + requestBodyString);
		}

		Map<String, String> authentications = new HashMap<String, String>();
		authentications.put("Authorization", "Bearer " + sessionToken);

		final GsonRequest gsonRequest = new GsonRequest<>(API_GET_LINK,
				requestBodyString, LinkResponse.class, authentications,
				new Response.Listener<LinkResponse>() {
					@Override
					public void onResponse(LinkResponse response) {
						if (BuildConfig.DEBUG) {
							Log.wtf(TAG, "getAllAdvertise Response : " + response.getResponse().linkList.size());
						}
						BackgroundCatalogActivity activity = BackgroundCatalogActivity.this;
						if (activity != null) {
							// A non-empty list shows the area, binds the pager and starts the
							// slideshow; an empty list hides the area.
							if (response.getResponse().linkList.size() > 0) {
								adLayout.setVisibility(View.VISIBLE);
								advertisements.clear();
								advertisements.addAll(response.getResponse().linkList);
								AdvPagerAdapter pagerAdapter = new AdvPagerAdapter(activity, response.getResponse().linkList, new GlideImageLoader(activity.getApplicationContext()));
								adPager.setAdapter(pagerAdapter);
								try {
									if (!AppPreferences.getInstance().isAdFreePurchased()) {
										// Built once; later responses reuse the existing runnable,
										// and slideshowScheduled prevents a second post chain.
										if (handler == null || slideshowRunnable == null) {
											slideshowRunnable = new Runnable() {
												public void run() {
													// Advances one page every 5 s. With three links:
													// pages 1 and 2 are shown, then the index becomes 3,
													// which ViewPager clamps to the last page, and the
													// next tick resets it to 0.
													if (adSlideIndex >= adPager.getAdapter().getCount()) {
														adSlideIndex = 0;
													} else {
														adSlideIndex = adPager.getCurrentItem() + 1;
													}
													adPager.setCurrentItem(adSlideIndex, true);
													handler.postDelayed(this, 5000);
												}
											};
											if (slideshowScheduled == 0) {
												handler.postDelayed(slideshowRunnable, 5000);
												slideshowScheduled = 1;
											}
										}
									} else {
										hideAds();
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								adIndicator.setViewPager(adPager);
								adIndicator.setStrokeColor(ContextCompat.getColor(activity, R.color.color_app_divider));
								adIndicator.setFillColor(ContextCompat.getColor(activity, R.color.colorAccent));
							} else {
								adLayout.setVisibility(View.GONE);
							}
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (BuildConfig.DEBUG) {
					Log.wtf(TAG, "Response:" + error.getMessage());
				}
				boolean show = true;
				if (BackgroundCatalogActivity.this != null) {
					if (error instanceof ApiError) {
						ApiError apiError = (ApiError) error;
						if (BuildConfig.DEBUG) {
							Log.wtf(TAG, "Status Code: " + apiError.getCode());
						}
						// HTTP 400 triggers a fresh guest login. HTTP 401 uses the error cause as
						// a new token and fetches again, or logs in as guest if the cause is
						// empty. Neither case shows a message.
						switch (apiError.getCode()) {
							case HttpURLConnection.HTTP_BAD_REQUEST:
								loginAsGuest();
								show = false;
								break;
							case HttpURLConnection.HTTP_UNAUTHORIZED: {
								String token = apiError.getErrCause();
								if (token != null && !token.isEmpty()) {
									AppPreferences.getInstance().saveSessionToken(token);
									loadAdvertisements();
								} else {
									loginAsGuest();
								}
								show = false;
								break;
							}
						}
						// Other API errors show a snackbar and hide the promo area when nothing
						// was loaded before.
						if (show) {
							if (BuildConfig.DEBUG) {
								Log.wtf(TAG, "getAllAdvertise Response:" + apiError.getMessage());
							}
							Snackbar.make(mainPager, apiError.getMessage(), Snackbar.LENGTH_LONG).show();
							if (advertisements != null && advertisements.size() == 0) {
								adLayout.setVisibility(View.GONE);
							}
						}
					} else {
						String message = ErrorMessages.getErrorMessage(error);
						Snackbar.make(mainPager, message, Snackbar.LENGTH_LONG).show();
						if (advertisements != null && advertisements.size() == 0) {
							adLayout.setVisibility(View.GONE);
						}
					}
				}
				dismissProgress();
			}
		});
		if (this != null) {
			gsonRequest.addHeader("api_name", API_GET_LINK);
			gsonRequest.addHeader("request_json", requestBodyString);
			// Soft-expiring the cached entry lets Volley deliver the cached links first and then
			// refresh from the network, so onResponse may run twice.
			gsonRequest.setShouldCache(true);
			Cache cache = RequestManager.getInstance(this.getApplicationContext()).getRequestQueue().getCache();
			cache.invalidate(gsonRequest.getCacheKey(), false);
			// Uses the shared timeout, with zero retries.
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(gsonRequest);
		}
	}

	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void loginAsGuest() {
		// Posts an empty JSON object without an auth header; the result is not cached and is not
		// retried.
		final GsonRequest gsonRequest = new GsonRequest<>(API_DO_GUEST_LOGIN,
				"{}", SessionResponse.class, null,
				new Response.Listener<SessionResponse>() {
					@Override
					public void onResponse(SessionResponse response) {
						String token = response.getSessionToken();
						// The token is saved before loadAdvertisements runs again, so the retry
						// finds it.
						if (token != null && token.length() > 0) {
							AppPreferences.getInstance().saveSessionToken(response.getResponse().getSessionToken());
							loadAdvertisements();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (BuildConfig.DEBUG) {
					Log.wtf(TAG, "doGuestLoginRequest Response:" + error.getMessage());
				}
				if (BackgroundCatalogActivity.this != null) {
					String message = ErrorMessages.getErrorMessage(error);
				}
				// On failure the spinner closes and the promo area is hidden, since no links can
				// load without a session.
				dismissProgress();
				adLayout.setVisibility(View.GONE);
			}
		});
		if (this != null) {
			gsonRequest.setShouldCache(false);
			gsonRequest.setRetryPolicy(new DefaultRetryPolicy(Dimensions.timeoutMs,
					0,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(gsonRequest);
		}
	}

	/**
	 * INVISIBLE keeps the more-apps button's space in the layout, while the ad views collapse
	 * entirely.
	 */
	private void hideAds() {
		adView.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
		moreAppsButton.setVisibility(View.INVISIBLE);
	}
}
