/*
 * Shows one image file full screen with pinch zoom, plus a row of share buttons when the fragment
 * is opened with from_activity 100. onCreate reads the file path and origin code from the
 * arguments, and onCreateView uses that code to show or hide the share row, so the arguments must
 * be set before the view is built. onViewCreated loads the file as a bitmap through the request
 * manager and passes it to the zoomable view in the callback. The progress bar is hidden only once
 * the bitmap arrives. Every share button turns the same stored path into a file URI.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdView;
import com.talvabex.cpbackgroundchanger.R;

public final class FullScreenImageFragment extends BaseFragment implements View.OnClickListener {
	private SubsamplingScaleImageView imageView;
	/**
	 * This stays null when the fragment has no arguments. In that case no image load starts and
	 * the progress bar stays visible.
	 */
	private String IMG_PATH = null;
	private int from = 0;
	private ProgressBar progressBar;

	@Override
	public final void onClick(View v) {
		// Each case shares the same file URI and differs only in the package string passed to
		// IntentUtils.shareImage.
		switch (v.getId()) {
			case R.id.btnFB: {
				IntentUtils.shareImage(getActivity(), FileUtils.toFileUri(IMG_PATH), "com.facebook.katana");
			}
			break;

			case R.id.btnInsta: {
				IntentUtils.shareImage(getActivity(), FileUtils.toFileUri(IMG_PATH), "com.instagram.android");
			}
			break;

			case R.id.btnWP: {
				IntentUtils.shareImage(getActivity(), FileUtils.toFileUri(IMG_PATH), "com.whatsapp");
			}
			break;

			case R.id.btnShare:
				IntentUtils.shareImage(getActivity(), FileUtils.toFileUri(IMG_PATH), "");
				break;

			default:
				break;
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments, from stays 0 and IMG_PATH stays null.
		Bundle args = getArguments();
		if (args != null) {
			from = args.getInt("from_activity");
			IMG_PATH = args.getString("img_file_path");
		}
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_full_screen_image, container, false);
		imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.finalImg);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		// Initialize Views
		ImageView btnFB = (ImageView) rootView.findViewById(R.id.btnFB);
		ImageView btnWP = (ImageView) rootView.findViewById(R.id.btnWP);
		ImageView btnInsta = (ImageView) rootView.findViewById(R.id.btnInsta);
		ImageView btnShare = (ImageView) rootView.findViewById(R.id.btnShare);
		LinearLayout layout_Share_Button = (LinearLayout) rootView.findViewById(R.id.layout_Share_Button);

		// Only origin code 100 shows the share row. Any other value, including the default 0 when
		// no arguments exist, hides it.
		if (from == 100) {
			layout_Share_Button.setVisibility(View.VISIBLE);
		} else {
			layout_Share_Button.setVisibility(View.GONE);
		}

		// Listeners are set even when the share row is hidden. Hidden buttons simply receive no
		// taps.
		btnShare.setOnClickListener(this);
		btnInsta.setOnClickListener(this);
		btnWP.setOnClickListener(this);
		btnFB.setOnClickListener(this);

		return rootView;
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		AdHelper adHelper = new AdHelper(getActivity());
		adHelper.loadAdIfNotPro(mAdView);

		// The load uses the application context, so the request is not tied to this activity's
		// context.
		if (IMG_PATH != null) {
			ImageManagerFactory.getRequestManager(getActivity().getApplicationContext())
					.asBitmap()
					.load(FileUtils.toFileUri(IMG_PATH))
					.applyOptions()
					.applyDefaults()
					.into(new ImageCallback() {
						@Override
						public final void onResult(Object result, ImageLoadTarget target) {
							Bitmap resource = (Bitmap) result;
							// Zoom allows up to 5x, and a double tap jumps to 2x. These settings
							// are applied before the null check, so a null bitmap throws after
							// configuring the view but before any image is set, and the progress
							// bar stays visible.
							imageView.setZoomEnabled(true);
							imageView.setMaxScale(5.0f);
							imageView.setDoubleTapZoomScale(2f);
							if (resource == null) {
								throw new NullPointerException("Bitmap must not be null");
							}
							imageView.setImage(ImageSource.bitmap(resource));
							progressBar.setVisibility(View.GONE);
						}
					});
		}
	}
}
