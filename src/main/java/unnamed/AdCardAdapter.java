/*
 * Binds a list of promoted apps to larger cards with a banner, a logo, a name and a description,
 * and opens the app's link on tap. Each image has its own progress bar, which is hidden when that
 * image's load ends. The list is kept by reference and read again on bind and on tap.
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

public final class AdCardAdapter extends RecyclerView.Adapter {
    final Activity activity;
    ArrayList<MarketingApp> items = new ArrayList<>();
    private final ImageLoader imageLoader;

    /**
     * Keeps the caller's list itself, without copying it.
     */
    public AdCardAdapter(Activity activity, ImageLoader imageLoader, ArrayList<MarketingApp> list) {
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
        final AdCardHolder appHolder = (AdCardHolder) viewHolder;
        MarketingApp infoAtIndex = items.get(position);
        appHolder.appName.setText(infoAtIndex.getName());
        appHolder.appSubDetail.setText(infoAtIndex.getAppDescription());

        String imageToShow = null;
        if (infoAtIndex.getCompressedImg() != null && infoAtIndex.getCompressedImg().length() > 0) {
            imageToShow = infoAtIndex.getCompressedImg();
        }

        // The banner and the logo load on their own, so a missing banner clears the banner and
        // still leaves the logo loading.
        appHolder.logoProgressBar.setVisibility(View.VISIBLE);
        if (imageToShow != null) {
            appHolder.progressBar.setVisibility(View.VISIBLE);

            //Banner
            imageLoader.loadImage(appHolder.banner, infoAtIndex.getCompressedImg(), new ImageLoadListener<Drawable>() {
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
            appHolder.banner.setImageDrawable(null);
        }

        //App logo
        imageLoader.loadImage(appHolder.logo, infoAtIndex.getAppLogoCompressedImg(), new ImageLoadListener<Drawable>() {
            @Override
            public boolean onResourceReady() {
                appHolder.logoProgressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                appHolder.logoProgressBar.setVisibility(View.GONE);
                return false;
            }
        });

        // Taps on a null item or one with an empty URL, or while the holder has no position, do
        // nothing. Otherwise the URL of the item at the holder's current position is opened.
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
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_marketing_card, viewGroup, false);
        return new AdCardHolder(view);
    }

    /**
     * progressBar belongs to the banner and logoProgressBar to the logo, and each is hidden only
     * by its own image load.
     */
    final class AdCardHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final ProgressBar logoProgressBar;
        private final ImageView banner;
        private final ImageView logo;
        private final TextView appName;
        private final TextView appSubDetail;

        public AdCardHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            logoProgressBar = (ProgressBar) view.findViewById(R.id.progressBar2);

            banner = (ImageView) view.findViewById(R.id.imgBanner);
            logo = (ImageView) view.findViewById(R.id.curveAppImageView);

            appName = (TextView) view.findViewById(R.id.txtAppName);
            appSubDetail = (TextView) view.findViewById(R.id.txtAppSubDetail);
        }
    }
}
