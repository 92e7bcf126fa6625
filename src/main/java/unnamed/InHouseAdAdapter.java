/*
 * Lists MarketingApp promotions as cards, each with a compressed preview image and an install
 * button. Both the whole card and the button open the app's URL through IntentUtils.openUrl.
 * Previews load at IMMEDIATE priority, and the card's progress bar is hidden once loading finishes
 * or fails. When an entry has no preview, the bar is hidden straight away. The adapter keeps the
 * caller's list by reference.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

/**
 * Adapter for in-house app promotion cards that open the app's link when tapped.
 */

public final class InHouseAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Activity activity;
  private final ImageLoader imageLoader;
  private final ArrayList<MarketingApp> ads;

  private final int VIEW_TYPE_ITEM = 0;
  private final int VIEW_TYPE_LOADING = 1;

  public InHouseAdAdapter(final Activity activity, final ImageLoader imageLoader, final ArrayList<MarketingApp> jsonAdList) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.ads = jsonAdList;
  }

  @Override public final int getItemCount() {
    return ads.size();
  }

  /**
   * A null entry, such as the first row ShareImageFragment adds, gets the loading type and an
   * empty view of its own, as it has no promotion to bind.
   */
  @Override public final int getItemViewType(final int position) {
    return ads.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
  }

  @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof InHouseAdAdapter.InHouseAdViewHolder) {
      final InHouseAdAdapter.InHouseAdViewHolder viewHolder = (InHouseAdAdapter.InHouseAdViewHolder) holder;
      final MarketingApp marketingApp = ads.get(position);

      String tempURL = null;
      // A null or empty compressed image leaves tempURL null, so no load is started and the else
      // branch hides the spinner.
      if (marketingApp.getCompressedImg() != null && marketingApp.getCompressedImg().length() > 0) {
        tempURL = marketingApp.getCompressedImg();
      }

      if (tempURL != null) {
        // The progress bar shows while the preview loads. Both callbacks hide it, so it clears
        // whether the image arrives or the load fails. Each callback returns false.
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
        viewHolder.image.setImageDrawable(null);
      }

      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          // The card reads its item by position at click time (a tap while the holder has none
          // does nothing) and requires a URL longer than one character. The install button only
          // requires a non-empty URL. For example, a one-character URL opens from the button but
          // not from the card.
          int position = viewHolder.getAdapterPosition();
          if (position != RecyclerView.NO_POSITION && ads.get(position).getUrl() != null && ads.get(position).getUrl().length() > 1) {
            IntentUtils.openUrl(activity, ads.get(position).getUrl());
          }
        }
      });

      viewHolder.installButton.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          // Uses the item captured when the row was bound, not a lookup by the current position.
          if (marketingApp.getUrl() != null && marketingApp.getUrl().length() > 0) {
            IntentUtils.openUrl(activity, marketingApp.getUrl());
          }
        }
      });
    }
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    if (viewType == VIEW_TYPE_LOADING) {
      return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_inhouse_ad, parent, false);
    return new InHouseAdAdapter.InHouseAdViewHolder(view);
  }

  /**
   * Caches the install button, preview image and progress bar of one promotion card, found once
   * when the card is inflated.
   */
  public final class InHouseAdViewHolder extends RecyclerView.ViewHolder {
    private final Button installButton;
    private final ImageView image;
    private final ProgressBar progressBar;

    InHouseAdViewHolder(final View itemView) {
      super(itemView);
      this.installButton = (Button) itemView.findViewById(R.id.btnInstall);
      this.image = (ImageView) itemView.findViewById(R.id.imageView);
      this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
    }
  }
}
