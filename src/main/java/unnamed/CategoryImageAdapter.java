/*
 * Shows MyDesign thumbnails by passing each stored url through FileUtils.toFileUri and loading the
 * result at IMMEDIATE priority. getItemViewType sorts null entries into a separate loading type,
 * which onCreateViewHolder inflates as a loading row that binding skips. A tap sends the position
 * and item to itemClickListener. A long press sends the position to onItemChecked with the
 * value true.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

/**
 * Adapter showing design thumbnails; a long press reports the item as checked.
 */

public class CategoryImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private static final String TAG = "om";
  private final Activity activity;
  private final ArrayList<MyDesign> images;
  private final ImageLoader imageLoader;
  /**
   * These are the codes getItemViewType returns: 0 for a design and 1 for a null slot in the list.
   */
  private final int VIEW_TYPE_ITEM = 0;
  private final int VIEW_TYPE_LOADING = 1;
  public ItemClickListener itemClickListener;

  public CategoryImageAdapter(final Activity activity, final ImageLoader imageLoader, final ArrayList<MyDesign> jsonList) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.images = jsonList;
  }

  @Override public int getItemCount() {
    return images.size();
  }

  @Override public int getItemViewType(int position) {
    if (images.get(position) == null) {
      return VIEW_TYPE_LOADING;
    } else {
      return VIEW_TYPE_ITEM;
    }
  }

  @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof CategoryViewHolder) {
      final CategoryImageAdapter.CategoryViewHolder viewHolder = (CategoryImageAdapter.CategoryViewHolder) holder;
      final MyDesign myDesign = images.get(position);

      // tempURL stays null when the url is null or empty. In that case the load is skipped and
      // only the progress bar is hidden.
      String tempURL = null;
      if (myDesign.url != null && myDesign.url.length() > 0) {
        tempURL = FileUtils.toFileUri(myDesign.url);
      }

      try {
        if (tempURL != null) {
          // The progress bar shows while the load runs; both callbacks, the else branch and the
          // catch set it to GONE, so it is never left showing for a bound card.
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
          }, LoadPriority.IMMEDIATE);
        } else {
          viewHolder.progressBar.setVisibility(View.GONE);
        }
      } catch (Throwable e) {
        viewHolder.progressBar.setVisibility(View.GONE);
      }

      // The item is captured when the row is bound, but the position is read when the click
      // happens.
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(viewHolder.getAdapterPosition(), myDesign);
          }
        }
      });

      // Returning true consumes the long press, so the normal click listener does not also fire.
      // The checked value sent is always true, and no path in this adapter sends false.
      viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public final boolean onLongClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onItemChecked(viewHolder.getAdapterPosition(), true);
          }
          return true;
        }
      });
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == VIEW_TYPE_LOADING) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
      return new RecyclerView.ViewHolder(view) {};
    }
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cat_img, parent, false);

    return new CategoryViewHolder(view);
  }

  /**
   * Caches the progress bar, thumbnail and label views of one card, looked up once when the card
   * is inflated.
   */
  final class CategoryViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final ProgressBar progressBar;
    private final TextView proLabel;

    public CategoryViewHolder(final View itemView) {
      super(itemView);
      this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
      this.image = (ImageView) itemView.findViewById(R.id.frontCard);
      this.proLabel = (TextView) itemView.findViewById(R.id.proLabel);
    }
  }
}
