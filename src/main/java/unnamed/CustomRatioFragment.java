/*
 * Lists preset canvas sizes read from the packaged custom_ratio.json and opens BackgroundActivity
 * with a blank design of the tapped size. onViewCreated parses the asset with Gson into a
 * CustomRatioList and binds a RatioAdapter that reports taps to this fragment. onItemClick turns
 * the tapped RatioItem into a TemplateDesign with that width and height, a fixed background
 * colour, a default FrameStyle and empty text, image sticker and sticker lists.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundActivity;
import com.talvabex.cpbackgroundchanger.ui.view.AutoFitRecyclerView;

import java.util.ArrayList;

public class CustomRatioFragment extends BaseFragment implements ItemClickListener {

    private final String TAG = CustomRatioFragment.class.getSimpleName();
    private AutoFitRecyclerView listAllCustomRatio;
    private RatioAdapter customRatioAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.drawer_custom_ratio);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_ratio, container, false);
        listAllCustomRatio = (AutoFitRecyclerView) view.findViewById(R.id.listAllCustomRatio);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GlideImageLoader glideImageLoader = new GlideImageLoader(getActivity());
        // The sizes come only from the asset, never from the network. The logged count uses 0 when
        // the parsed list is null.
        CustomRatioList customRatioList = new Gson().fromJson(MarketingRepository.readAsset(getActivity(), "custom_ratio.json"), CustomRatioList.class);
        ArrayList<RatioItem> customRatioItems = customRatioList.getCustomRatio();
        customRatioAdapter = new RatioAdapter(getActivity(), glideImageLoader, customRatioItems);
        // The adapter reports taps back to this fragment's onItemClick(int, Object).
        customRatioAdapter.itemClickListener = this;
        listAllCustomRatio.setAdapter(customRatioAdapter);
    }

    @Override
    public void onItemChecked(int pos, Boolean data) {

    }

    public void onItemClick(int pos, Bundle bundle) {

    }

    @Override
    public void onItemClick(int pos, Object data) {

        // Any data type other than RatioItem makes this cast throw. Null data passes the cast and
        // is then skipped by the check.
        RatioItem item = (RatioItem) data;
        if (item != null) {
            TemplateDesign templateDesign = new TemplateDesign();
            // The size is copied unchanged: an item of 1080 by 1920 gives a 1080 by 1920 design.
            templateDesign.setWidth(item.getWidth());
            templateDesign.setHeight(item.getHeight());

            BackgroundJson backgroundJson = new BackgroundJson();
            backgroundJson.setBackgroundColor("#afa8b8");

            templateDesign.setBackgroundJson(backgroundJson);
            // The frame and all three lists are set to empty but non-null values, so only the size
            // and background colour carry data.
            templateDesign.setFrameJson(new FrameStyle());
            templateDesign.setTextJson(new ArrayList<>());
            templateDesign.setImageStickerJson(new ArrayList<>());
            templateDesign.setStickerJson(new ArrayList<>());

            FragmentActivity mContext = getActivity();
            // When the fragment is detached, nothing is started.
            if (mContext != null) {
                Intent intent = new Intent(mContext, BackgroundActivity.class);
                intent.putExtra("is_custom_design", 1);
                // Passing the design as an extra needs TemplateDesign to be Serializable or
                // Parcelable. is_custom_design 1 marks this as a design in json_obj, unlike the
                // bg_image path that BgImageListFragment sends with 0.
                intent.putExtra("json_obj", templateDesign);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(int pos, String s) {

    }

    @Override
    public void onItemClick(View view, int pos) {

    }
}
