/*
 * Lets the user type feedback and send it by email, refusing empty or whitespace-only text.
 * onCreateView inflates the layout, keeps the submit button and text field in fields, and starts
 * an ad load through AdHelper. onViewCreated then attaches the click listener, so it runs only
 * after those fields exist. onCreate sets the toolbar title, and onResume re-enters immersive mode
 * each time the screen comes back.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.talvabex.cpbackgroundchanger.R;

public final class FeedbackFragment extends BaseFragment implements View.OnClickListener {
	private Button btnSubmit;
	private EditText feedback;
	private final String TAG = "FeedbackFragment";

	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				// The trim only decides whether to send. The body is the untrimmed text, so "  hi
				// " is sent with its spaces, while "   " shows the snackbar instead.
				if (feedback.getText().toString().trim().length() > 0) {
					String message = feedback.getText().toString();
					// The app name and "Support" are joined with no space between them.
					String subject = getString(R.string.app_name) + "Support";
					IntentUtils.sendEmail(getActivity(), "info@support.example", subject, message);
				} else {
					Snackbar.make(feedback, "Write your feedback.", Snackbar.LENGTH_LONG).show();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.drawer_feedback);
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
		feedback = (EditText) rootView.findViewById(R.id.feedback);

		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdHelper adHelper = new AdHelper(getActivity());
		adHelper.loadAdIfNotPro(mAdView);

		return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();
		ImmersiveUi.enterImmersiveMode(getActivity());
	}

	@Override
	public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is attached here rather than in onCreateView. The button field is already
		// set by then because onCreateView always runs first.
		btnSubmit.setOnClickListener(this);
	}
}
