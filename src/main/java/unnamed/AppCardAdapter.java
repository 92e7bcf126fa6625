/*
 * Binds a list of promoted apps to small cards, each showing a name and a logo thumbnail, and
 * opens the app's link on tap. The list is kept by reference and read again both when a card is
 * bound and when it is tapped.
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

public final class AppCardAdapter extends RecyclerView.Adapter {
    final Activity activity;
    ArrayList<MarketingApp> items = new ArrayList<>();
    private final ImageLoader imageLoader;

    /**
     * Stores the given list itself, replacing the empty list from the field initializer.
     */
    public AppCardAdapter(Activity activity, ImageLoader imageLoader, ArrayList<MarketingApp> list) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.items = list;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final AppCardHolder appHolder = (AppCardHolder) viewHolder;
        MarketingApp infoAtIndex = items.get(position);
        appHolder.appName.setText(infoAtIndex.getName());

        String imageToShow = null;
        if (infoAtIndex.getAppLogoThumbnailImg() != null && infoAtIndex.getAppLogoThumbnailImg().length() > 0) {
            imageToShow = infoAtIndex.getAppLogoThumbnailImg();
        }

        // The spinner is hidden on both success and failure, so it never stays visible after a
        // load ends. An app with no logo gets no spinner and an empty thumbnail.
        if (imageToShow != null) {
            appHolder.progressBar.setVisibility(View.VISIBLE);

            imageLoader.loadImage(appHolder.thumbnail, infoAtIndex.getAppLogoThumbnailImg(), new ImageLoadListener<Drawable>() {
                @Override
                public boolean onResourceReady() {
                    appHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    appHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            appHolder.progressBar.setVisibility(View.GONE);
            appHolder.thumbnail.setImageDrawable(null);
        }


        // The checks and the opened URL use the holder's current adapter position; a tap while
        // the holder has none does nothing.
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = appHolder.getAdapterPosition();
                if (items != null && (items == null || items.size() != 0) && position != RecyclerView.NO_POSITION) {
                    if (items.get(position) == null) {
                        return;
                    }

                    if (items.get(position).getUrl() != null && items.get(position).getUrl().length() > 0) {
                        IntentUtils.openUrl(activity, items.get(position).getUrl());
                    }
                }
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.marketing_view_card_app, viewGroup, false);
        return new AppCardHolder(view);
    }

    final class AppCardHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        private final ImageView thumbnail;
        private final TextView appName;

        public AppCardHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            thumbnail = (ImageView) view.findViewById(R.id.bgThumbnail);
            appName = (TextView) view.findViewById(R.id.txtAppName);
        }
    }
}
