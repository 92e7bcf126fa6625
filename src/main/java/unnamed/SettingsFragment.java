/*
 * Shows the settings menu: onCreateView binds six rows and onViewCreated routes all of them to
 * this fragment's onClick, which dispatches by view id. About, feedback and premium each open a
 * new BaseFragmentActivity that receives the fragment instance as an intent extra. Rate-us builds
 * a rating dialog whose listeners share the last rating and record that feedback was given, share
 * sends a plain-text chooser, and more-apps opens the developer page. Immersive mode is re-entered
 * on every resume.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout btnMoreApp, btnFeedBack, btnRateUs, btnShare, btnAboutUs, btnPremium;
    static final String TAG = "pj";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        btnMoreApp = (LinearLayout) view.findViewById(R.id.btnMoreApp);
        btnFeedBack = (LinearLayout) view.findViewById(R.id.btnFeedBack);
        btnRateUs = (LinearLayout) view.findViewById(R.id.btnRateUs);
        btnShare = (LinearLayout) view.findViewById(R.id.btnShare);
        btnAboutUs = (LinearLayout) view.findViewById(R.id.btnAboutUs);
        btnPremium = (LinearLayout) view.findViewById(R.id.btnPremium);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so immersive mode returns after coming back from the activities this
        // screen opens.
        ImmersiveUi.enterImmersiveMode(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnMoreApp.setOnClickListener(this);
        btnFeedBack.setOnClickListener(this);
        btnRateUs.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnAboutUs.setOnClickListener(this);
        btnPremium.setOnClickListener(this);

        setToolbarTitle("Settings");
    }

    /**
     * Passes the fragment object itself as an extra; this putExtra overload only accepts
     * Serializable or Parcelable values, and BaseFragmentActivity must read the same key.
     */
    private void openFragment(BaseFragment fragment) {
        Intent intent = new Intent(getActivity(), BaseFragmentActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_SIGNUP", fragment);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAboutUs: {
                openFragment(new AboutFragment());
            }
            break;

            case R.id.btnFeedBack: {
                openFragment(new FeedbackFragment());
            }
            break;

            case R.id.btnMoreApp: {
                IntentUtils.openDeveloperPage(getActivity(), "Apps You Love");
            }
            break;

            case R.id.btnPremium:{
                openFragment(new PremiumFragment());
            }
            break;

            case R.id.btnRateUs: {
                try {
                    // One-element array so the anonymous listeners can write and read the latest
                    // rating; the feedback mail sends the last value reported, or 0 if the rating
                    // never changed.
                    final float[] ratings = {0};
                    AppRatingDialog.Builder builder = new AppRatingDialog.Builder(getActivity());
                    builder.icon = ContextCompat.getDrawable(getActivity(), R.drawable.app_logo_with_shadow);
                    builder.threshold = 4.0F;
                    builder.title = "How was your experience with us?";
                    // Color fields receive resource ids, not resolved color values.
                    builder.titleTextColor = R.color.black;
                    builder.positiveText = "Not Now";
                    builder.negativeText = "Never";
                    builder.positiveTextColor = R.color.colorPrimary;
                    builder.negativeTextColor = R.color.grey_500;
                    builder.feedbackTextColor = R.color.black;
                    builder.formTitle = "Submit Feedback";
                    builder.feedbackFormHint = "Tell us where we can improve";
                    builder.submitText = "Submit";
                    builder.cancelText = "Cancel";
                    builder.ratingBarColor = R.color.colorPrimary;
                    builder.playStoreUrl = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    // The store path opens this package's store page, records feedback as given
                    // and closes the dialog.
                    builder.storeListener = new AppRatingDialog.Builder.StoreListener() {
                        @Override
                        public void onGoToStore(AppRatingDialog ratingDialog) {
                            IntentUtils.openPlayStore(getActivity(), getActivity().getPackageName());
                            AppPreferences.getInstance().setFeedbackGiven(true);
                            ratingDialog.dismiss();
                        }
                    };
                    builder.ratingChangedListener = new AppRatingDialog.Builder.RatingChangedListener() {
                        @Override
                        public void onRatingChanged(float value) {
                            ratings[0] = value;
                        }
                    };
                    builder.feedbackListener = new AppRatingDialog.Builder.FeedbackListener() {
                        @Override
                        public void onFeedbackSubmitted(String value) {
                            // Mails the written feedback together with the last rating and records
                            // feedback as given; this listener does not dismiss the dialog.
                            IntentUtils.sendEmailWithRating(getActivity(), "support@appmaker.example", "FeedBack (" + getString(R.string.app_name) + ")", value, ratings[0]);
                            AppPreferences.getInstance().setFeedbackGiven(true);
                        }
                    };

                    // Any failure while building or showing the dialog is printed and ignored, so
                    // the tap simply does nothing.
                    builder.build().show();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;

            case R.id.btnShare: {
                Activity activity = getActivity();
                // The shared text is share_email_body formatted with the app name, followed by a
                // store link built from the package name.
                String linkToShare = activity.getString(R.string.share_email_body, activity.getString(R.string.app_name)) + " http://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Application");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, linkToShare);
                // Any failure starting the chooser shows the err_no_app_found toast instead of
                // crashing.
                try {
                    activity.startActivity(Intent.createChooser(sharingIntent, "Share with.."));
                } catch (Throwable t) {
                    Toast.makeText(activity, R.string.err_no_app_found, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }
}
