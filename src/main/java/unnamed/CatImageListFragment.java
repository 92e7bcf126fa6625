/*
 * Shows a list of images from one of two sources. Origin 100 takes them from a FeaturedResponse in
 * the arguments, and origin 200 takes cached rows from a content provider. newInstance stores both
 * values, onCreateView picks the source and fills images, and onViewCreated then builds the
 * adapter over that same list. Tapping an image stores it in selectedImage and asks the host
 * activity to open the editor. If ad-free has not been bought and an interstitial is loaded, the
 * ad is shown instead. The host must be NEWCatalogMainActivity, since the click handler casts to
 * it.
 */
package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;
import com.talvabex.cpbackgroundchanger.ui.activity.NEWCatalogMainActivity;

import java.util.ArrayList;

public final class CatImageListFragment extends Fragment {

	private RecyclerView imageList;
	private final ArrayList<ImageListItem> images = new ArrayList<>();
	private CatImageAdapter imageAdapter;
	private CategoryRepository categoryDataSource;
	private ContentProviderHolder databaseHelper;
	private RelativeLayout emptyView;
	private int fromActivity, loadCount = 0;

	public ImageListItem selectedImage;
	private ImageLoader imageLoader;

	public static CatImageListFragment newInstance(int fromActivity, FeaturedResponse featuredData) {
		CatImageListFragment fragment = new CatImageListFragment();
		Bundle args = new Bundle();
		// Both values are stored as Serializable. onCreateView reads the origin back with getInt,
		// which works because the stored value is a boxed Integer.
		args.putSerializable("from_activity", fromActivity);
		args.putSerializable("featured_data", featuredData);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Rebuilds images from rows where is_cache is 1, newest updated_time first. Each row maps five
	 * columns onto an ImageListItem.
	 */
	private void loadFromDatabase() {
		if (databaseHelper != null) {
			images.clear();
			ArrayList<ImageListItem> samples = new ArrayList<>();
			Cursor cursor = databaseHelper.contentResolver.query(BusinessCardContentProvider.CONTENT_URI, null,
					"is_cache = ?", new String[]{"1"}, "updated_time DESC");
			// A null cursor is handled like a query with no rows: images stays empty and the empty
			// view is shown when the views exist.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ImageListItem item = new ImageListItem();
						item.setImgId(cursor.getInt(cursor.getColumnIndex("img_id")));
						item.setImageType(cursor.getInt(cursor.getColumnIndex("image_type")));
						item.setOriginalCompressedImg(cursor.getString(cursor.getColumnIndex("original_compressed_img")));
						item.setDisplayCompressedImg(cursor.getString(cursor.getColumnIndex("display_compressed_img")));
						item.setIsCache(cursor.getInt(cursor.getColumnIndex("is_cache")));
						samples.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			images.addAll(samples);
			// On first creation this runs from onCreateView before the adapter exists, so only the
			// empty branch changes visibility. Filled data becomes visible once onViewCreated
			// attaches the adapter.
			if (images.size() > 0) {
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
					imageList.setVisibility(View.VISIBLE);
				}
			} else {
				if (imageList != null && emptyView != null) {
					imageList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (imageList != null && emptyView != null) {
				imageList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper = new ContentProviderHolder(getActivity());
		categoryDataSource = new CategoryRepository(getActivity());
		imageLoader = new GlideImageLoader(getActivity());
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cat_img_list, container, false);

		imageList = (RecyclerView) rootView.findViewById(R.id.listAllImgByCat);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);

		Bundle args = getArguments();
		if (args != null) {
			fromActivity = args.getInt("from_activity");
			// Only codes 100 and 200 load data. Any other value leaves images unchanged and
			// changes no visibility.
			if (fromActivity == 100) {
				FeaturedResponse feaData = (FeaturedResponse) args.getSerializable("featured_data");
				images.clear();
				// A null at any level of the featured data falls through to the empty view.
				if (feaData != null && feaData.getData() != null && feaData.getData().getImageList() != null) {
					images.addAll(feaData.getData().getImageList());
					if (imageAdapter != null) {
						imageAdapter.notifyDataSetChanged();
						imageList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				} else {
					if (imageList != null && emptyView != null) {
						imageList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else if (fromActivity == 200) {
				loadFromDatabase();
			}
		} else {
			if (imageList != null && emptyView != null) {
				imageList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentUtils.setupRecyclerView(getActivity(), imageList);
		// The adapter is built over the images list filled in onCreateView, so data loaded before
		// this point appears as soon as the adapter is set.
		imageAdapter = new CatImageAdapter(getActivity(), new GlideImageLoader(getActivity().getApplicationContext()), images);
		imageList.setAdapter(imageAdapter);
		imageAdapter.itemListener = new ItemClickListener() {
			@Override
			public final void onItemChecked(int position, Boolean isChecked) {

			}

			@Override
			public final void onItemClick(int position, Object item) {
				try {
					if (item != null && item instanceof ImageListItem) {
						ImageListItem listedImage = (ImageListItem) item;
						if (listedImage != null) {
							// Stored in the public field before any navigation happens.
							selectedImage = listedImage;
							NEWCatalogMainActivity catalogMainActivity = (NEWCatalogMainActivity) getActivity();
							// With ad-free bought, the editor opens at once. Otherwise a loaded
							// interstitial is shown and the editor is not opened here. If no ad is
							// ready, a new load starts and the editor opens without one.
							if (AppPreferences.getInstance().isAdFreePurchased()) {
								catalogMainActivity.openBackgroundEditor();
							} else {
								if (catalogMainActivity.interstitialAd != null && catalogMainActivity.interstitialAd.isLoaded()) {
									catalogMainActivity.interstitialAd.show();
								} else {
									catalogMainActivity.loadInterstitialAd();
									catalogMainActivity.openBackgroundEditor();
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public final void onItemClick(int _pos, String _catName) {

			}

			@Override
			public final void onItemClick(View view, int position) {
			}
		};
	}
}
