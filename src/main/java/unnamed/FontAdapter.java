/*
 * Renders each FontEntry's name in that entry's own typeface and keeps at most one row
 * highlighted, tracked by selectedPosition. A click reports the row, records it as selected and
 * redraws every row, so the highlight moves from the old row to the new one.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

/**
 * Adapter that previews each font entry in its typeface and highlights the selected one.
 */

public final class FontAdapter extends RecyclerView.Adapter {
  final AssetManager assets;
  final Context context;
  private ArrayList<FontEntry> fonts = new ArrayList<>();
  /**
   * -1 matches no row, so nothing starts highlighted. Because the field is public, a caller can
   * set it to preselect a row before the list is shown.
   */
  public int selectedPosition = -1;
  public ItemClickListener itemClickListener;

  public FontAdapter(final Context context, final ArrayList<FontEntry> fonts) {
    this.context = context;
    this.fonts = fonts;
    this.assets = context.getAssets();
  }

  @Override public final int getItemCount() {
    return fonts.size();
  }

  @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    final FontAdapter.FontViewHolder fontViewHolder = (FontAdapter.FontViewHolder) holder;
    final FontEntry fontEntry = fonts.get(position);

    fontViewHolder.previewText.setText(fontEntry.name);
    fontViewHolder.previewText.setTypeface(fontEntry.typeface);

    // Recycled holders keep their old background, so the transparent branch is what clears a
    // highlight left behind by an earlier binding.
    if (selectedPosition == position) {
      fontViewHolder.previewText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_10per_black));
    } else {
      fontViewHolder.previewText.setBackgroundColor(Color.TRANSPARENT);
    }

    fontViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override public final void onClick(View v) {
        // When no listener is set, a click does nothing at all, and the selection does not change
        // either.
        if (itemClickListener != null) {
          itemClickListener.onItemClick(v, fontViewHolder.getAdapterPosition());
          // The tint gives instant feedback. notifyDataSetChanged then rebinds every row. For
          // example, with row 2 selected, tapping row 5 sets selectedPosition to 5, and the rebind
          // paints row 2 transparent.
          fontViewHolder.previewText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_10per_black));
          selectedPosition = fontViewHolder.getAdapterPosition();
          notifyDataSetChanged();
        }
      }
    });
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_text, parent, false);
    return new FontViewHolder(view);
  }

  final class FontViewHolder extends RecyclerView.ViewHolder {
    final TextView previewText;

    public FontViewHolder(final View itemView) {
      super(itemView);

      this.previewText = (TextView) itemView.findViewById(R.id.previewText);
    }
  }
}
