/*
 * Shows colour swatches, one card per ValueHolder, parsing each value string into the card's
 * background colour. A tap reports the view and the click-time adapter position to itemListener,
 * which must look the colour up in the list itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter
{
    private final Context context;
    /**
     * The caller's list, used directly for the count and for binding.
     */
    private ArrayList<ValueHolder> colors = new ArrayList<>();
    public ItemClickListener itemListener;
    
    public ColorAdapter(Context context, ArrayList<ValueHolder> list)
    {
        this.context = context;
        this.colors = list;
    }

    @Override
    public final int getItemCount()
    {
        return this.colors.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ColorHolder colorHolder = (ColorHolder) viewHolder;
        final ValueHolder colorValue = colors.get(position);

        try {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". A value it
            // rejects, such as "#F00", lands in the catch, and the swatch is drawn black.
            colorHolder.previewColor.setCardBackgroundColor(Color.parseColor(colorValue.value));
        } catch (Exception ex) {

            colorHolder.previewColor.setCardBackgroundColor(Color.BLACK);
        }

        colorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (ColorAdapter.this.itemListener != null) { // item clicked listener is subscribed properly
                    // Only the view and the position are passed; the position is -1 when the
                    // holder was unbound before the click.
                    ColorAdapter.this.itemListener.onItemClick(view, colorHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_color, parent, false);
        
        return new ColorHolder(view);
    }

    /**
     * Holds the previewColor CardView of a card_color row.
     */
    final class ColorHolder extends RecyclerView.ViewHolder
    {
        private final CardView previewColor;

        public ColorHolder(View itemView)
        {
            super(itemView);
            previewColor = (CardView) itemView.findViewById(R.id.previewColor);

        }
    }
}
