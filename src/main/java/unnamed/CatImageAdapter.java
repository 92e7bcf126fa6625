/*
 * Shows catalog images as cards, loading each item's display-compressed image into a thumbnail
 * with a spinner. Items come from the caller's list without copying, and null entries report a
 * separate view type. A tap hands the bound ImageListItem to itemListener.onItemClick, and a long
 * press calls onItemChecked with the position and true.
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

public final class CatImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's list directly and
     * sees later edits after a notify call.
     */
    private ArrayList<ImageListItem> items = new ArrayList<>();
    private final Activity activity;
    private final ImageLoader imageLoader;
    public ItemClickListener itemListener;
    
    public CatImageAdapter(Activity activity, ImageLoader imageLoader, ArrayList<ImageListItem> items)
    {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.items = items;
    }

    @Override
    public final int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Null entries report viewTypeLoading; non-null entries are bound as image cards.
        return this.items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof CatImageHolder)
        {
            final CatImageHolder catImageHolder = (CatImageHolder) viewHolder;
            final ImageListItem item = this.items.get(position);
            String url = null;
            // url is set only when the display-compressed image is non-empty; otherwise no load
            // starts.
            if (item.getDisplayCompressedImg() == null || item.getDisplayCompressedImg().length() <= 0)
            {
                url = null;
            }
            else if(item.getDisplayCompressedImg() != null)
            {
                url = item.getDisplayCompressedImg();
            }
            if (url != null) {
                // If loadImage throws before any callback runs, the catch hides the spinner so
                // that it does not spin forever.
                try {
                    imageLoader.loadImage(catImageHolder.thumbnail, url, new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed() {
                            // Both outcomes hide the spinner; loadImage places the image into
                            // thumbnail itself.
                            catImageHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            catImageHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    });
                } catch (Throwable t) {
                    catImageHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // With no URL, the spinner is hidden, the last image cleared and no image is
                // requested.
                catImageHolder.progressBar.setVisibility(View.GONE);
                catImageHolder.thumbnail.setImageDrawable(null);
            }

            catImageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (CatImageAdapter.this.itemListener != null) {
                        // Sends the item captured at bind time together with the click-time
                        // position, which is -1 if the holder has been unbound.
                        CatImageAdapter.this.itemListener.onItemClick(catImageHolder.getAdapterPosition(), item);
                    }
                }
            });
            catImageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (CatImageAdapter.this.itemListener != null) {
                        CatImageAdapter.this.itemListener.onItemChecked(catImageHolder.getAdapterPosition(), true);
                    }
                    // Returning true consumes the long press, so the regular click listener does
                    // not also fire.
                    return true;

                }
            });
        }
    }
    

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == this.viewTypeItem)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_cat_img, parent, false);
            viewHolder = new CatImageHolder(view);
        }
        else if (viewType == this.viewTypeLoading)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new RecyclerView.ViewHolder(view) {};
        }

        return viewHolder;
    }

    /**
     * Holds the spinner, the frontCard thumbnail and the proLabel of a card_cat_img row.
     */
    final class CatImageHolder extends RecyclerView.ViewHolder
    {
        private final ProgressBar progressBar;
        private final ImageView thumbnail;
        private final TextView proLabel;

        public CatImageHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            thumbnail = (ImageView) itemView.findViewById(R.id.frontCard);
            proLabel = (TextView) itemView.findViewById(R.id.proLabel);
        }
    }


}
