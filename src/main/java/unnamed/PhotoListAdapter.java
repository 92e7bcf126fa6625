/*
 * Shows background categories in a RecyclerView as cards with a name and a thumbnail, and draws
 * null entries in the shared list as a loading row. The constructor adds a scroll listener to the
 * given RecyclerView that asks loadMoreListener for the next page when the user nears the end. The
 * caller owns page, hasMore and isLoading, and must set isLoading back to false after each load or
 * no further request fires. Row taps go to itemClickListener with the holder's current adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * These type codes are returned by getItemViewType and matched in onCreateViewHolder; a null
     * list entry maps to viewTypeLoading.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    /**
     * This is the caller's list itself, not a copy, so appending items or a null loading marker to
     * it and then calling a notify method changes what is shown.
     */
    private final ArrayList<BgCategory> photos;
    private final Context context;
    private final ImageLoader imageLoader;
    /**
     * Starts TRUE, so the scroll listener requests nothing until the caller sets it to false.
     */
    public Boolean isLoading = Boolean.TRUE;
    public Boolean hasMore = Boolean.FALSE;
    /**
     * page and hasMore are only handed to loadMoreListener; this class never changes them.
     */
    public Integer page = 1;
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * The constructor always sets this to true, so item rows are inflated from card_category_old.
     */
    private boolean useOldLayout=false;
    public CheckedChangeListener loadMoreListener;
    public ItemClickListener itemClickListener;
    
    public PhotoListAdapter(final Context context, final ImageLoader imageLoader, ArrayList<BgCategory> photoList, RecyclerView recyclerView)
    {
        this.context = context;
        this.imageLoader = imageLoader;
        this.photos = photoList;
        useOldLayout = true;
        if (recyclerView != null)
        {
            // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager; any
            // other manager throws ClassCastException. With no recyclerView or no layout manager,
            // no scroll listener is added and load-more never fires.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null)
            {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                        if (isLoading) return;
                        // Fires when five or fewer rows remain past the last visible one. For
                        // example, with 20 items, lastVisiblePosition 15 gives 20 <= 20 and fires,
                        // while 14 gives 20 <= 19 and does not.
                        if (totalItemCount <= (lastVisiblePosition + 5))
                        {
                            if (loadMoreListener != null)
                            {
                                // hasMore is passed through rather than checked here, so the
                                // listener decides whether another page exists.
                                loadMoreListener.onItemChecked(page, hasMore);
                            }
                            // Set even when no listener is attached, which blocks later scroll
                            // events from firing until the caller resets it.
                            isLoading = Boolean.TRUE;
                        }
                    }
                });
            }
        }
    }

    @Override
    public final int getItemCount()
    {
        return this.photos.size();
    }

    @Override
    public final int getItemViewType(int position)
    {
        return this.photos.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if (viewHolder instanceof PhotoHolder)
        {
            final PhotoHolder photoHolder = (PhotoHolder) viewHolder;
            final BgCategory photo = this.photos.get(position);
            String url = null;
            photoHolder.categoryName.setText(photo.getName());
            // url stays null for a missing or empty category image, and that selects the bundled
            // placeholder below.
            if (photo.getCategoryImg() == null || photo.getCategoryImg().length() <= 0)
            {
                url = null;
            }
            else if(photo.getCategoryImg() != null)
            {
                url = photo.getCategoryImg();
            }

            // The thumbnail is tagged with the url it now waits for, so a late result of an
            // earlier bind of this recycled holder is dropped.
            photoHolder.thumbnail.setTag(url);
            if (url != null)
            {
                String tempURL = photo.getCategoryImg();
                // The spinner is shown before the request and hidden by either load callback, so
                // it goes away whether the image arrives or fails. The last image is cleared
                // until the new one arrives.
                photoHolder.progressBar.setVisibility(View.VISIBLE);
                photoHolder.thumbnail.setImageDrawable(null);
                imageLoader.loadBitmap(url, new ImageLoadListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed()
                    {
                        photoHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady()
                    {
                        photoHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }, new ImageCallback()
                {
                    @Override
                    public void onResult(Object resource, ImageLoadTarget target)
                    {
                        // The loaded resource is cast to Bitmap and set only while the thumbnail
                        // still waits for this url; if setting it throws, the error is printed
                        // and the thumbnail is left as it was.
                        Bitmap bitmap = (Bitmap) resource;
                        try
                        {
                            if (tempURL.equals(photoHolder.thumbnail.getTag())) photoHolder.thumbnail.setImageBitmap(bitmap);
                        }
                        catch (Throwable ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                photoHolder.progressBar.setVisibility(View.GONE);
                // Without a URL no request is made, so the spinner is hidden at once and a bundled
                // icon is shown.
                photoHolder.thumbnail.setImageResource(R.drawable.img_icon_change_bg_light);
            }


            photoHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View view)
                {
                    if (PhotoListAdapter.this.itemClickListener != null)
                    {
                        // getAdapterPosition is read at click time so it reflects later inserts or
                        // removals. It is -1 when the holder is no longer bound, and the listener
                        // receives that value as is.
                        PhotoListAdapter.this.itemClickListener.onItemClick(view, photoHolder.getAdapterPosition());
                    }
                }
            });

        }
        else if (viewHolder instanceof PhotoListAdapter.LoadingHolder)
        {
            PhotoListAdapter.LoadingHolder loadingHolder = (PhotoListAdapter.LoadingHolder) viewHolder;
            // Loading rows carry no data; binding only sets the bar to spin indefinitely.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == this.viewTypeItem)
        {
            if (useOldLayout)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_category_old, parent, false);
                viewHolder = new PhotoHolder(view);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bg_cat, parent, false);
                viewHolder = new PhotoHolder(view);
            }
        }
        else if (viewType == this.viewTypeLoading)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loading_item, parent, false);
            viewHolder = new PhotoListAdapter.LoadingHolder(view);
        }

        return viewHolder;
    }

    /**
     * Looks up the three row views once per inflated layout so that binds reuse them; the ids must
     * exist in both card_category_old and card_bg_cat.
     */
    final class PhotoHolder extends RecyclerView.ViewHolder
    {
        private final ProgressBar progressBar;
        private final ImageView thumbnail;
        private final TextView categoryName;

        public PhotoHolder(View itemView)
        {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            thumbnail = (ImageView) itemView.findViewById(R.id.bgThumbnail);
            categoryName = (TextView) itemView.findViewById(R.id.bgCatName);
        }
    }

    /**
     * Holds the footer row inflated from view_loading_item, whose bar has the id loadMore.
     */
    final class LoadingHolder extends RecyclerView.ViewHolder
    {
        final ProgressBar progressBar;

        LoadingHolder(View itemView)
        {
            super(itemView);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.loadMore);
        }
    }


}
