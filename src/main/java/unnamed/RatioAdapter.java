/*
 * Binds a list of RatioItem entries into cards that each show a name label and an image fetched
 * through the shared ImageLoader. The constructor keeps a reference to the caller's list rather
 * than a copy, so any change the caller makes to that list must be followed by an adapter notify
 * call. Taps on a card's image go to itemClickListener, together with the adapter position and the
 * item currently at that position.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class RatioAdapter extends RecyclerView.Adapter {
  private final Activity activity;
  private final ImageLoader imageLoader;
  public ItemClickListener itemClickListener;
  /**
   * The constructor always replaces this empty list with the one passed in, so getItemCount and
   * the bind logic see the caller's list.
   */
  ArrayList<RatioItem> ratios = new ArrayList<>();

  public RatioAdapter(final Activity activity, final ImageLoader imageLoader, final ArrayList<RatioItem> jsonList) {
    this.activity = activity;
    this.imageLoader = imageLoader;
    this.ratios = jsonList;
  }

  @Override public final int getItemCount() {
    return ratios.size();
  }

  @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final RatioAdapter.RatioViewHolder ratioViewHolder = (RatioAdapter.RatioViewHolder) holder;

    try {
      final RatioItem ratio = ratios.get(position);
      ratioViewHolder.name.setText(ratio.getName());

      // Both branches are needed because RecyclerView reuses holders, and a holder hidden for an
      // earlier empty name must be shown again. GONE also frees the label's space. A null name
      // throws here, the catch below absorbs the error, and the image load for that row is
      // skipped.
      if (ratio.getName().isEmpty()) {
        ratioViewHolder.name.setVisibility(View.GONE);
      } else {
        ratioViewHolder.name.setVisibility(View.VISIBLE);
      }

      this.imageLoader.loadImage(ratioViewHolder.image, ratio.getImage(), new ImageLoadListener<Drawable>() {
        @Override public final boolean onLoadFailed() {
          return false;
        }

        @Override public final boolean onResourceReady() {
          return false;
        }
      });
    } catch (Throwable e) {
      e.printStackTrace();
    }

    // The listener is attached outside the try block, so it is set even when binding fails. The
    // position is read at click time, so a row that has moved still reports its current index; -1
    // means the holder is no longer bound, and the click is then ignored.
    ratioViewHolder.image.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        if (itemClickListener != null && ratioViewHolder.getAdapterPosition() != -1) {
          itemClickListener.onItemClick(ratioViewHolder.getAdapterPosition(), ratios.get(ratioViewHolder.getAdapterPosition()));
        }
      }
    });
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_custom_ratio, parent, false);
    return new RatioViewHolder(view);
  }

  /**
   * Looks up the image and name views once per inflated card so that binding can reuse them.
   */
  final class RatioViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView name;

    public RatioViewHolder(final View itemView) {
      super(itemView);
      this.image = (ImageView) itemView.findViewById(R.id.ratioImage);
      this.name = (TextView) itemView.findViewById(R.id.ratioName);
    }
  }
}
