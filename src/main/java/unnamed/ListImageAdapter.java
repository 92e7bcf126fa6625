/*
 * Lists catalog images as cards built from each item's thumbnail image. Each card has a spinner
 * that is hidden once the load succeeds, fails or throws. The adapter reads the caller's list
 * directly, so content changes follow the caller's notify calls. Taps send the bound CatalogImage
 * to itemListener.onItemClick, and long presses call onItemChecked with the position and true.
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

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class ListImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * Replaced in the constructor by the caller's list, which this adapter never copies or
     * modifies.
     */
    private ArrayList<CatalogImage> items = new ArrayList<>();
    private final Activity activity;
    private final ImageLoader imageLoader;
    public ItemClickListener itemListener;
    
    public ListImageAdapter(Activity activity, ImageLoader imageLoader, ArrayList<CatalogImage> items)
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
        // A null entry reports viewTypeLoading; every other entry is bound as a list card.
        return this.items.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof ListImageHolder)
        {
            final ListImageHolder listImageHolder = (ListImageHolder) viewHolder;
            final CatalogImage item = this.items.get(position);
            String url = null;
            // Uses getThumbnailImg, not the compressed image that StickerAdapter uses for the same
            // CatalogImage type; a null or empty value leaves url null.
            if (item.getThumbnailImg() == null || item.getThumbnailImg().length() <= 0)
            {
                url = null;
            }
            else if(item.getThumbnailImg() != null)
            {
                url = item.getThumbnailImg();
            }
            if (url != null) {
                // The catch handles a synchronous exception from loadImage by hiding the spinner,
                // which no callback would hide in that case.
                try {
                    imageLoader.loadImage(listImageHolder.thumbnail, url, new ImageLoadListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed() {
                            // Both callbacks only hide the spinner; loadImage places the image
                            // into thumbnail.
                            listImageHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            listImageHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    });
                } catch (Throwable t) {
                    listImageHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // No image URL means no request, so the spinner is hidden straight away.
                listImageHolder.progressBar.setVisibility(View.GONE);
            }

            listImageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (ListImageAdapter.this.itemListener != null) {
                        // Combines the item captured when bound with the position at click time,
                        // which is -1 if the holder no longer has one.
                        ListImageAdapter.this.itemListener.onItemClick(listImageHolder.getAdapterPosition(), item);
                    }
                }
            });
            listImageHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (ListImageAdapter.this.itemListener != null) {
                        ListImageAdapter.this.itemListener.onItemChecked(listImageHolder.getAdapterPosition(), true);
                    }
                    // Consuming the long press stops a click from firing after it.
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
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list, parent, false);
            viewHolder = new ListImageHolder(view);
        }
        else if (viewType == this.viewTypeLoading)
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new RecyclerView.ViewHolder(view) {};
        }

        return viewHolder;
    }

    /**
     * Holds the spinner and the frontCard thumbnail of a card_list row; unlike the other image
     * holders, it has no pro label.
     */
    final class ListImageHolder extends RecyclerView.ViewHolder
    {
        private final ProgressBar progressBar;
        private final ImageView thumbnail;


        public ListImageHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            thumbnail = (ImageView) itemView.findViewById(R.id.frontCard);
        }
    }


}
