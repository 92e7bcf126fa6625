/*
 * Pages through marketing app cards in a ViewPager; each card shows a compressed promo image with
 * a spinner and an install button. The constructor copies the given list, so the count and content
 * stay fixed after construction. instantiateItem inflates, loads and wires each page, destroyItem
 * removes it again, and the page view itself serves as the page key. Taps on the card and on the
 * button open the app's URL through IntentUtils.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class AdvPagerAdapter extends PagerAdapter
{
    /**
     * Filled by addAll in the constructor, so later changes to the caller's list do not reach the
     * pager.
     */
    private final ArrayList<MarketingApp> advItems = new ArrayList<>();
    private final ImageLoader imageLoader;
    private final Activity activity;
    
    public AdvPagerAdapter(Activity context, ArrayList<MarketingApp> advLists, ImageLoader imageLoader)
    {
        advItems.addAll(advLists);
        this.imageLoader = imageLoader;
        this.activity = context;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public final int getCount()
    {
        return advItems.size();
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position)
    {
        // A null entry yields no page view, and nothing is added to the container.
        if (advItems.get(position) == null)
        {
            return null;
        }
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.card_pager_adv, container, false);
        MarketingApp app = advItems.get(position);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        String imgUrl = null;
        // imgUrl stays null when the compressed image is missing or empty, and loadImage is still
        // called with it.
        if (app.getCompressedImg() != null && app.getCompressedImg().length() > 0)
        {
            imgUrl = app.getCompressedImg();
            app.getCompressedImg();
        }
        // Either load callback hides the spinner again, on success or on failure.
        progressBar.setVisibility(View.VISIBLE);
        imageLoader.loadImage(imageView, imgUrl, new ImageLoadListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed()
            {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady()
            {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                if (advItems == null || (advItems != null && advItems.size() == 0))
                    return;
                if (advItems.get(position) == null)
                    return;
                // The card only opens URLs longer than one character, so a tap does nothing when
                // the URL is null, empty or one character long.
                if (advItems.get(position).getUrl() != null && advItems.get(position).getUrl().length() > 1)
                    IntentUtils.openUrl(activity, advItems.get(position).getUrl());

            }
        });
        final Button btnInstall = (Button) view.findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Unlike the card tap, the button passes the URL to openUrl without the null and
                // length checks.
                IntentUtils.openUrl(activity, advItems.get(position).getUrl());
            }
        });
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the inflated view as the key, so an identity comparison is
        // enough.
        return (view == object);
    }

}
