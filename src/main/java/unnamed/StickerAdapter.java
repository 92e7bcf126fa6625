/*
 * Displays sticker catalog images as cards, loading each compressed image into its thumbnail with
 * immediate load priority. Each card has a spinner that is hidden when loading ends. The adapter
 * works on the caller's list directly, and null entries report a separate view type. A tap passes
 * the bound CatalogImage to itemListener.onItemClick, and a long press calls onItemChecked with
 * the position and true.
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

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * Points at the caller's list after construction, so additions appear once the caller notifies
     * the adapter.
     */
    private ArrayList<CatalogImage> items = new ArrayList<>();
    private final Activity activity;
    private final ImageLoader imageLoader;
    public ItemClickListener itemListener;
    
    public StickerAdapter(Activity activity, ImageLoader imageLoader, ArrayList<CatalogImage> items)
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
        // Null entries are typed viewTypeLoading; all other entries become sticker cards.
        return this.items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof StickerHolder)
        {
            final StickerHolder stickerHolder = (StickerHolder) viewHolder;
            final CatalogImage item = this.items.get(position);
            String url = null;
            // Only a non-empty compressed image yields a url; a null or empty one leaves url null
            // and skips the load.
            if (item.getCompressedImg() == null || item.getCompressedImg().length() <= 0)
            {
                url = null;
            }
            else if(item.getCompressedImg() != null)
            {
                url = item.getCompressedImg();
            }
            if (url != null) {
                try {
                    // This call also passes LoadPriority.IMMEDIATE, unlike CatImageAdapter and
                    // ListImageAdapter, which use the overload without a priority.
                    imageLoader.loadImage(stickerHolder.thumbnail, url, new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed() {
                            stickerHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            stickerHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, LoadPriority.IMMEDIATE);
                } catch (Throwable t) {
                    // A synchronous throw from loadImage would otherwise leave the spinner
                    // visible, so it is hidden here.
                    stickerHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                stickerHolder.progressBar.setVisibility(View.GONE);
            }

            stickerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (StickerAdapter.this.itemListener != null) {
                        // Sends the CatalogImage captured at bind time with the click-time
                        // position, which is -1 once the holder is unbound.
                        StickerAdapter.this.itemListener.onItemClick(stickerHolder.getAdapterPosition(), item);
                    }
                }
            });
            stickerHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StickerAdapter.this.itemListener != null) {
                        StickerAdapter.this.itemListener.onItemChecked(stickerHolder.getAdapterPosition(), true);
                    }
                    // Returning true marks the long press as handled, so no click event follows
                    // it.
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
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, parent, false);
            viewHolder = new StickerHolder(view);
        }
        else if (viewType == this.viewTypeLoading)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new RecyclerView.ViewHolder(view) {};
        }

        return viewHolder;
    }

    /**
     * Holds the spinner, the stickerThumb image and the proLabel of a card_sticker row.
     */
    final class StickerHolder extends RecyclerView.ViewHolder
    {
        private final ProgressBar progressBar;
        private final ImageView thumbnail;
        private final TextView proLabel;

        public StickerHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            thumbnail = (ImageView) itemView.findViewById(R.id.stickerThumb);
            proLabel = (TextView) itemView.findViewById(R.id.proLabel);
        }
    }


}
