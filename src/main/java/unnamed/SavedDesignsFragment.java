/*
 * Lists the user's saved designs from a content provider with the highest id first, lets a long
 * action delete one after confirmation, and opens a tapped design full screen. loadDesigns
 * rebuilds the shared designs list from a query and notifies the adapter. It runs on create, on
 * every resume, and two seconds after the page becomes visible. For users without the ad-free
 * purchase, an interstitial ad sits between the tap and the editor: selectedDesign remembers the
 * tapped item, and openDesignEditor runs either at once or from the ad's onAdClosed. A header card
 * opens the custom-ratio screen.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;

public class SavedDesignsFragment extends Fragment {
    public static final String TAG = "pe";
    private CardView staticCard;
    RecyclerView recyclerView;
    CategoryImageAdapter adapter;
    private TextView categoryName;
    /**
     * Backing list shared by reference with CategoryImageAdapter; it is replaced in place by
     * loadDesigns, never reassigned.
     */
    final ArrayList<MyDesign> designs = new ArrayList<>();
    private LinearLayout emptyLayout;
    private RelativeLayout emptyView, createOwnLayout;
    /**
     * Set on tap and read later by openDesignEditor, possibly only after the interstitial closes.
     */
    MyDesign selectedDesign;
    WallpaperInserter designStore;
    private AdHelper adHelper;
    /**
     * Stays null for users who bought the ad-free option, which turns loadAd into a no-op.
     */
    InterstitialAd interstitialAd;

    private final int modeOne = 1;
    private final int modeTwo = 2;
    private int selectedIndex = 0;

    public SavedDesignsFragment() {
        // Required empty public constructor
    }

    /**
     * Returns without changes while designStore is unset. Otherwise it reads the id and url of
     * every row into a temporary list and then replaces designs with it. Any exception, such as a
     * missing column making getColumnIndex return -1, is caught and printed, which can leave
     * designs empty.
     */
    private void loadDesigns() {
        try {
            if (designStore == null) {
                return;
            }
            designs.clear();
            // Rows are collected separately so designs changes in one step, followed by a single
            // notification.
            ArrayList<MyDesign> savedImages = new ArrayList<>();
            // Saved designs only (the featured rows in the same table have no url), highest id
            // first.
            Cursor cursor = designStore.contentResolver.query(BusinessCardContentProvider.CONTENT_URI, null, "url IS NOT NULL", null, "id DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MyDesign design = new MyDesign();
                        design.id = cursor.getInt(cursor.getColumnIndex("id"));
                        design.url = cursor.getString(cursor.getColumnIndex("url"));
                        savedImages.add(design);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            designs.addAll(savedImages);
            // adapter is still null on the call from onCreate, because onViewCreated builds it
            // later.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    void loadAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(AdHelper.buildAdRequest());
        }
    }

    public void openDesignEditor() {
        // Opens only when a design with a real id is selected. id is null-checked before the
        // comparison with -1 because it is a boxed value.
        if (selectedDesign != null && selectedDesign.id != null && selectedDesign.id != -1) {
            Intent in = new Intent(getActivity(), BaseFragmentActivity.class);
            FullScreenImageFragment fragment = new FullScreenImageFragment();
            Bundle bundle = new Bundle();
            // The hosted fragment receives from_activity 100 and the design's url as
            // img_file_path.
            bundle.putInt("from_activity", 100);
            bundle.putString("img_file_path", selectedDesign.url);
            in.putExtra("bundle", bundle);
            in.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
            startActivity(in);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new AdHelper(getActivity());
        // The store is created before loadDesigns, which returns early while it is null.
        designStore = new WallpaperInserter(getActivity());
        loadDesigns();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cat_img_list, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.listAllImgByCat);
        emptyView = (RelativeLayout) v.findViewById(R.id.emptyView);
        createOwnLayout = (RelativeLayout) v.findViewById(R.id.layCreateOwn);
        emptyLayout = (LinearLayout) v.findViewById(R.id.layout_Empty);
        categoryName = (TextView) v.findViewById(R.id.categoryName);
        staticCard = (CardView) v.findViewById(R.id.static_Card);
        // The static card is always shown as the "create own" entry above the list.
        staticCard.setVisibility(View.VISIBLE);
        categoryName.setText(getString(R.string.create_own));
        createOwnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), BaseFragmentActivity.class);
                in.putExtra("EXTRA_FRAGMENT_SIGNUP", new CustomRatioFragment());
                startActivity(in);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDesigns();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentUtils.setupRecyclerView(getActivity(), recyclerView);
        adapter = new CategoryImageAdapter(getActivity(), new GlideImageLoader(getActivity()), designs);
        recyclerView.setAdapter(adapter);
        adapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemChecked(final int pos, Boolean remove) {

                try {
                    String title = getResources().getString(R.string.confirm);
                    String message = getResources().getString(R.string.delete_design_message);
                    String buttonYes = getResources().getString(R.string.yes);
                    String buttonNo = getResources().getString(R.string.no);
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(
                            title, message, buttonYes, buttonNo);
                    alertDialogFragment.setListener(new ConfirmDialogListener() {

                        @Override
                        public void onResult(int action) {
                            // Only the positive button deletes; any other action leaves the design
                            // in place.
                            if(action==DialogInterface.BUTTON_POSITIVE)
                            {
                                if(designs.get(pos) != null) {
                                    MyDesign design = designs.get(pos);
                                    if (design != null) {
                                        int designId = design.id;
                                        // Deletes the provider row by id, then removes the same
                                        // index from the list and notifies the adapter, so list
                                        // positions and adapter positions stay aligned.
                                        designStore.contentResolver.delete(BusinessCardContentProvider.CONTENT_URI, "id = " + designId, null);
                                        designs.remove(pos);
                                        adapter.notifyItemRemoved(pos);
                                    }
                                }
                            }
                        }
                    });
                    FragmentActivity context = getActivity();
                    if (context != null) {
                        // The dialog is shown only while an activity is attached.
                        AlertDialogFragment.showDialog(
                                alertDialogFragment, context);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onItemClick(View view, int pos) {

            }

            @Override
            public void onItemClick(int pos, String res) {

            }

            @Override
            public void onItemClick(int pos, Object object) {
                try {
                    // Ignores clicks whose payload is not a MyDesign.
                    if (object == null || !(object instanceof MyDesign)) {
                        return;
                    }
                    MyDesign myDesign = (MyDesign) object;
                    if (myDesign == null) {
                        return;
                    }
                    selectedDesign = myDesign;
                    // With the ad-free purchase, the editor opens directly. With a loaded ad, the
                    // ad is shown and onAdClosed opens the editor. Otherwise an ad is requested
                    // for next time and the editor opens now.
                    if (AppPreferences.getInstance().isAdFreePurchased()) {
                        openDesignEditor();
                    } else if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        loadAd();
                        openDesignEditor();
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };

        // The interstitial is created and its first ad requested only for users without the
        // ad-free purchase.
        if (!AppPreferences.getInstance().isAdFreePurchased()) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstital_ad1_img_crop));
            loadAd();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Requests the next ad before opening the editor for the design tapped before
                    // the ad was shown.
                    loadAd();

                    openDesignEditor();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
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

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Reloads two seconds after the page becomes visible. The Handler posts to the calling
            // thread's looper. If this runs before onCreate, loadDesigns returns early because
            // designStore is still null.
            new Handler().postDelayed(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    try {
                        loadDesigns();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }, 2000);
        }
    }
}
