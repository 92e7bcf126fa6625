/*
 * Lists background categories from a repository in a RecyclerView, paints each card with a
 * gradient, and filters the list live as the user types in a search box. onViewCreated fills
 * bgCategories without duplicate catalog ids, builds the adapter around that list, and registers
 * this fragment as its listener. The search watcher reports back through onItemChecked, which
 * swaps the list for an empty view when nothing matches. Tapping a category opens the catalog
 * screen with its id, and the create-own tile opens a host activity carrying a
 * CustomRatioFragment. Categories are merged in again whenever the fragment becomes visible.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundCatalogActivity;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;

import java.util.ArrayList;

public final class CategoryListFragment extends Fragment implements ItemClickListener {

	private RecyclerView categoryList;
	/**
	 * This is the list handed to the adapter. addNewCategories only appends to it, and only
	 * onViewCreated clears it; setUserVisibleHint hands what it appended on to the adapter.
	 */
	private final ArrayList<Category> bgCategories = new ArrayList<>();
	private CategoryAdapter categoryAdapter;
	private CategoryRepository categoryDataSource;
	private DbQueryHelper dbQueryHelper;
	private RelativeLayout emptyView, createOwnLayout;
	private EditText searchInput;
	private TextView categoryNameText;
	/**
	 * These are parallel lists: index i in startColors pairs with index i in endColors, so both
	 * must always have the same length.
	 */
	private final ArrayList<String> startColors = new ArrayList<>();
	private final ArrayList<String> endColors = new ArrayList<>();

	/**
	 * Returns an empty list when the repository is missing. The repository is only created in
	 * onCreate.
	 */
	private ArrayList<Category> loadCategories() {
		ArrayList<Category> categories = new ArrayList<>();
		if (categoryDataSource != null) {
			categories.clear();
			categories.addAll(categoryDataSource.getCategories());
		}
		return categories;
	}

	/**
	 * Merges by catalog id: an incoming item is appended only when no existing item has the same
	 * id. The comparison uses a snapshot taken before the loop, so duplicates within the incoming
	 * list are all added. For example, existing ids {1,2} plus incoming {2,3,3} gives {1,2,3,3}.
	 * Null entries in the existing list are skipped.
	 */
	private void addNewCategories(ArrayList<Category> catList) {
		ArrayList<Category> existing = new ArrayList<>(bgCategories);
		int tempFlag;

		for (Category newItem : catList) {
			int catId = newItem.getCatalogId();
			tempFlag = 0;

			for (Category oldItem : existing) {
				if (oldItem != null && oldItem.getCatalogId() == catId) {
					tempFlag = 1;
				}
			}

			if (tempFlag == 0) {
				bgCategories.add(newItem);
			}
		}
	}

	/**
	 * Builds one left-to-right gradient per start/end colour pair, giving one drawable per pair.
	 * The adapter receives these in list order.
	 */
	private ArrayList<GradientDrawable> createGradientDrawables() {
		ArrayList<GradientDrawable> cardBackgrounds = new ArrayList<>();
		startColors.add("#d62739");
		startColors.add("#506ff1");
		startColors.add("#6095fd");
		startColors.add("#d57eeb");
		startColors.add("#fdbd72");

		startColors.add("#00bcff");
		startColors.add("#6e7cff");
		startColors.add("#a339c9");
		startColors.add("#36c930");
		startColors.add("#26e9a3");
		startColors.add("#8d53df");

		endColors.add("#ed5565");
		endColors.add("#e58df2");
		endColors.add("#96fcf7");
		endColors.add("#fcc889");
		endColors.add("#ff9997");

		endColors.add("#40d3f9");
		endColors.add("#ff53ff");
		endColors.add("#ef7b7b");
		endColors.add("#cfe14b");
		endColors.add("#0fbdd9");
		endColors.add("#6ebdf4");

		for (int i = 0; i < startColors.size(); i++) {
			// parseColor throws IllegalArgumentException on a malformed colour string. If
			// endColors were shorter than startColors, get(i) would throw.
			int colors[] = {Color.parseColor(startColors.get(i)), Color.parseColor(endColors.get(i))};
			cardBackgrounds.add(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		}
		return cardBackgrounds;
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers need a Context, so they are built here once the fragment is attached, not
		// at field declaration.
		categoryDataSource = new CategoryRepository(getActivity());
		dbQueryHelper = new DbQueryHelper(getActivity());
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
		categoryList = (RecyclerView) rootView.findViewById(R.id.listAllCategory);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
		createOwnLayout = (RelativeLayout) rootView.findViewById(R.id.layCreateOwn);
		searchInput = (EditText) rootView.findViewById(R.id.searchIP);
		categoryNameText = (TextView) rootView.findViewById(R.id.categoryName);
		categoryNameText.setText(getString(R.string.create_own));

		IntentUtils.setupRecyclerView(getActivity(), categoryList);

		// The new CustomRatioFragment travels as an intent extra, which putExtra accepts only
		// through its Serializable or Parcelable overloads.
		createOwnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
				intent.putExtra("EXTRA_FRAGMENT_SIGNUP", new CustomRatioFragment());
				CategoryListFragment.this.startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public final void onItemChecked(int position, Boolean isChecked) {
		// The search watcher passes true when no category matches, which shows emptyView in place
		// of the list. position is not used.
		if (isChecked) {
			emptyView.setVisibility(View.VISIBLE);
			categoryList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			categoryList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An item with catalog id -1 never opens the catalog screen. Any failure, such as a
	 * ClassCastException for an item that is not a Category, is caught and printed.
	 */
	@Override
	public final void onItemClick(int position, Object item) {
		try {
			Category selectedCategory = (Category) item;
			if (selectedCategory.getCatalogId() != -1) {
				int catId = selectedCategory.getCatalogId();
				try {
					FragmentActivity activity = getActivity();
					// getActivity() returns null once the fragment is detached, and this check
					// skips starting the activity then.
					if (activity != null) {
						Intent intent = new Intent(activity, BackgroundCatalogActivity.class);
						intent.putExtra("catalog_id", catId);
						startActivity(intent);
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onItemClick(int position, String bgFileName) {

	}

	@Override
	public final void onItemClick(View v, int position) {
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared first so that a recreated view starts from the repository contents again rather
		// than the previous list.
		bgCategories.clear();
		addNewCategories(loadCategories());
		categoryAdapter = new CategoryAdapter(getActivity(), bgCategories, createGradientDrawables());
		// Set directly on the adapter's field. The search watcher below reads this field to report
		// empty and non-empty results back to onItemChecked.
		categoryAdapter.itemClickListener = this;
		categoryList.setAdapter(categoryAdapter);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.equals("")) {
					CategoryAdapter adapter = categoryAdapter;
					// Lower-casing both the query and each name makes the match a case-insensitive
					// substring test, so "ABS" matches "Abstract". An empty query restores every
					// category from allCategories.
					String upperQuery = s.toString().toUpperCase();
					String lowerQuery = upperQuery.toLowerCase();
					// Filter the adapter's categories by name
					adapter.categories.clear();
					if (upperQuery.length() == 0) {
						adapter.categories.addAll(adapter.allCategories);
					} else {
						for (Category category : adapter.allCategories) {
							if (category != null && category.getName().toLowerCase().contains(lowerQuery)) {
								adapter.categories.add(category);
							}
						}
					}
					adapter.notifyDataSetChanged();
					// Reports position 0 with false when there are matches and true when there are
					// none, which toggles emptyView through onItemChecked.
					if (adapter.categories.size() > 0) {
						if (adapter.itemClickListener != null) {
							adapter.itemClickListener.onItemChecked(0, false);
						}
					} else if (adapter.itemClickListener != null) {
						adapter.itemClickListener.onItemChecked(0, true);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public final void setUserVisibleHint(final boolean visible) {
		super.setUserVisibleHint(visible);
		// Posting with zero delay runs the merge in a later message on this thread's looper, not
		// inside setUserVisibleHint itself. The merge happens only when visible is true, and any
		// exception is printed rather than thrown.
		new Handler().postDelayed(new Runnable() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void run() {
				try {
					if (visible) addNewCategories(loadCategories());
					// Hands categories merged since the adapter was built to it, and filters them
					// by the search box again, which notifies the adapter.
					if (visible && categoryAdapter != null && categoryAdapter.allCategories.size() < bgCategories.size()) {
						categoryAdapter.allCategories.clear();
						categoryAdapter.allCategories.addAll(bgCategories);
						searchInput.setText(searchInput.getText());
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}, 0);
	}
}
