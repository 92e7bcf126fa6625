/*
 * Shows background thumbnails in a paged list and asks loadMoreListener for more items when the
 * user scrolls within five rows of the end. Paging state lives in public fields that the caller
 * manages. isLoading blocks repeat requests until the caller clears it, page and hasMore are only
 * passed on to the listener, and the caller appends the new items and notifies the adapter. A null
 * entry is shown as a loading row with an indeterminate spinner. An entry whose id is -999 gets
 * view type 2, which is shown as the same loading row. Each thumbnail row is half the screen width
 * tall.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

/**
 * Adapter for background thumbnails that asks for more items when scrolled near the end.
 */

public final class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Starts at 1 and is only passed to the listener. This class never increments it, so the caller
   * must advance it after each page.
   */
  public Integer page;
  private final Context context;
  private final ImageLoader imageLoader;
  private final ArrayList<BackgroundImages> backgrounds;
  public CheckedChangeListener loadMoreListener;
  public ItemClickListener itemClickListener;
  /**
   * Starts true, so no request fires until the caller sets it false, normally after the first page
   * has loaded.
   */
  public Boolean isLoading;
  /**
   * Only forwarded to the listener. The threshold check does not read it, so the listener decides
   * what to do when there is nothing more to fetch.
   */
  public Boolean hasMore;
  /**
   * These two fields are refreshed on every scroll event from the layout manager, and then
   * compared.
   */
  private int lastVisiblePosition;
  private int totalItemCount;
  private final int VIEW_TYPE_ITEM;
  private final int VIEW_TYPE_LOADING;
  private final int VIEW_TYPE_AD;

  public BackgroundAdapter(final Context context, final ImageLoader imageLoader, final ArrayList<BackgroundImages> bgImageJsonList, RecyclerView mRecyclerView) {
    VIEW_TYPE_ITEM = 0;
    VIEW_TYPE_LOADING = 1;
    VIEW_TYPE_AD = 2;
    isLoading = true;
    hasMore = false;
    page = 1;

    this.context = context;
    this.imageLoader = imageLoader;
    backgrounds = bgImageJsonList;

    if (mRecyclerView != null) {
      // The cast requires the list to use a LinearLayoutManager or a subclass of it. If the
      // RecyclerView or its layout manager is null, no scroll listener is added and load-more
      // never fires.
      final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
      if ((layoutManager) != null) {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
          @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalItemCount = layoutManager.getItemCount();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // Worked threshold: with 20 items and last visible position 15, the check 20 <= 20
            // passes and a request fires. At position 14, the check 20 <= 19 fails and nothing
            // happens.
            if (!isLoading && totalItemCount <= lastVisiblePosition + 5) {
              if (loadMoreListener != null) {
                loadMoreListener.onItemChecked(page, hasMore);
              }
              // Set even when no listener is attached, which closes the check until the caller
              // resets isLoading to false.
              isLoading = true;
            }
          }
        });
      }
    }
  }

  @Override public final int getItemCount() {
    return backgrounds.size();
  }

  /**
   * Returns the codes VIEW_TYPE_LOADING (1), VIEW_TYPE_AD (2) and
   * VIEW_TYPE_ITEM (0).
   */
  @Override public final int getItemViewType(int position) {
    if (backgrounds.get(position) == null) {
      return VIEW_TYPE_LOADING;
    } else {
      return backgrounds.get(position).getBackgroundImgId() == -999 ? VIEW_TYPE_AD : VIEW_TYPE_ITEM;
    }
  }

  @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof BackgroundAdapter.BackgroundViewHolder) {
      final BackgroundAdapter.BackgroundViewHolder viewHolder = (BackgroundAdapter.BackgroundViewHolder) holder;
      final BackgroundImages background = backgrounds.get(position);

      String tempURL = null;
      if (background.getCmpBackgroundImg() != null && background.getCmpBackgroundImg().length() > 0) {
        tempURL = background.getCmpBackgroundImg();
      }

      if (tempURL != null) {
        // The spinner is shown before each load and hidden by both callbacks. The else branch
        // hides it so that a recycled row with no image does not keep spinning.
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        this.imageLoader.loadImage(viewHolder.image, tempURL, new ImageLoadListener<Drawable>() {
          @Override public final boolean onLoadFailed() {
            viewHolder.progressBar.setVisibility(View.GONE);
            return false;
          }

          @Override public final boolean onResourceReady() {
            viewHolder.progressBar.setVisibility(View.GONE);
            return false;
          }
        });
      } else {
        viewHolder.progressBar.setVisibility(View.GONE);
      }

      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          if (itemClickListener != null) {
            // Passes the compressed image URL captured at bind time, not the BackgroundImages
            // object, together with the position read at click time.
            itemClickListener.onItemClick(viewHolder.getAdapterPosition(), background.getCmpBackgroundImg());
          }
        }
      });
    } else if (holder instanceof LoadingViewHolder) {
      ((BackgroundAdapter.LoadingViewHolder) holder).loadMoreBar.setIndeterminate(true);
    }
  }

  /**
   * Type 0 inflates a thumbnail card, and types 1 and 2 inflate the loading row.
   */
  @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == VIEW_TYPE_ITEM) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_popular_bg, parent, false);
      return new BackgroundAdapter.BackgroundViewHolder(view);
    } else if (viewType == VIEW_TYPE_LOADING || viewType == VIEW_TYPE_AD) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
      return new BackgroundAdapter.LoadingViewHolder(view);
    } else {
      return null;
    }
  }

  /**
   * Stops any animation still running on a row as it leaves the window, so a recycled view does
   * not carry that animation over.
   */
  @Override public final void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
    holder.itemView.clearAnimation();
  }

  final class LoadingViewHolder extends RecyclerView.ViewHolder {
    final ProgressBar loadMoreBar;

    LoadingViewHolder(View itemView) {
      super(itemView);
      this.loadMoreBar = (ProgressBar) itemView.findViewById(R.id.loadMore);
    }
  }

  public final class BackgroundViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final ProgressBar progressBar;

    /**
     * The adapter's context must be an Activity because of the cast below. The layout params come
     * from inflating with the parent, and their height is set to half the display width. For
     * example, a display 1080px wide gives rows 540px tall.
     */
    BackgroundViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.thumbnail);
      progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

      Activity activity = (Activity) context;
      DisplayMetrics displayMetrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      int width = displayMetrics.widthPixels;
      itemView.getLayoutParams().height = width / 2;
    }
  }
}
