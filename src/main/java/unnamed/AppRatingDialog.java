/*
 * The app's one rating prompt. A Builder collects the icon, texts, colours (as colour resource
 * ids), the star threshold, the store URL and the listeners. The dialog shows the icon, the title
 * and five stars with "not now" (positive) and "never" (negative) buttons. Every rating chosen goes
 * to ratingChangedListener first; one at or above the threshold then goes to storeListener (or,
 * without one, opens playStoreUrl), while a lower one swaps the stars for a feedback form whose
 * submit hands the typed text to feedbackListener, so the caller sends it with the rating it kept.
 * "Not now" and cancel only dismiss; "never" goes to negativeListener when there is one and
 * otherwise dismisses.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

public class AppRatingDialog extends AppCompatDialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    private final Builder builder;
    private View starsPanel;
    private View formPanel;
    private EditText feedbackText;

    public AppRatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rating);
        // As wide as the screen allows: a wrap_content window squeezes the stars and buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView icon = (ImageView) findViewById(R.id.ratingIcon);
        TextView title = (TextView) findViewById(R.id.ratingTitle);
        RatingBar stars = (RatingBar) findViewById(R.id.ratingStars);
        Button notNow = (Button) findViewById(R.id.ratingNotNow);
        Button never = (Button) findViewById(R.id.ratingNever);
        TextView formTitle = (TextView) findViewById(R.id.ratingFormTitle);
        Button submit = (Button) findViewById(R.id.ratingSubmit);
        Button cancel = (Button) findViewById(R.id.ratingCancel);
        starsPanel = findViewById(R.id.ratingStarsPanel);
        formPanel = findViewById(R.id.ratingFormPanel);
        feedbackText = (EditText) findViewById(R.id.ratingFeedback);

        if (builder.icon != null) {
            icon.setImageDrawable(builder.icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        title.setText(builder.title);
        notNow.setText(builder.positiveText);
        never.setText(builder.negativeText);
        formTitle.setText(builder.formTitle);
        feedbackText.setHint(builder.feedbackFormHint);
        submit.setText(builder.submitText);
        cancel.setText(builder.cancelText);

        // A colour left at 0 keeps the layout's own.
        if (builder.titleTextColor != 0) {
            title.setTextColor(color(builder.titleTextColor));
        }
        if (builder.positiveTextColor != 0) {
            notNow.setTextColor(color(builder.positiveTextColor));
        }
        if (builder.negativeTextColor != 0) {
            never.setTextColor(color(builder.negativeTextColor));
        }
        if (builder.feedbackTextColor != 0) {
            formTitle.setTextColor(color(builder.feedbackTextColor));
            feedbackText.setTextColor(color(builder.feedbackTextColor));
        }
        if (builder.ratingBarColor != 0) {
            submit.setTextColor(color(builder.ratingBarColor));
            cancel.setTextColor(color(builder.ratingBarColor));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stars.setProgressTintList(ColorStateList.valueOf(color(builder.ratingBarColor)));
            }
        }

        stars.setOnRatingBarChangeListener(this);
        notNow.setOnClickListener(this);
        never.setOnClickListener(this);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private int color(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (builder.ratingChangedListener != null) {
            builder.ratingChangedListener.onRatingChanged(rating);
        }
        if (rating >= builder.threshold) {
            if (builder.storeListener != null) {
                builder.storeListener.onGoToStore(this);
            } else {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playStoreUrl)));
                dismiss();
            }
        } else {
            starsPanel.setVisibility(View.GONE);
            formPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ratingNever:
                if (builder.negativeListener != null) {
                    builder.negativeListener.onNegative(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.ratingSubmit:
                // Blank feedback is not sent; the form stays open.
                String feedback = feedbackText.getText().toString().trim();
                if (feedback.length() == 0) {
                    feedbackText.setError(builder.feedbackFormHint);
                    return;
                }
                if (builder.feedbackListener != null) {
                    builder.feedbackListener.onFeedbackSubmitted(feedback);
                }
                dismiss();
                break;
            default:
                // Not now and cancel.
                dismiss();
                break;
        }
    }

    /**
     * What the callers set before building the dialog; colours are colour resource ids.
     */
    public static class Builder {
        public final Context context;
        public Drawable icon;
        /**
         * The lowest number of stars that goes to the store rather than to the feedback form.
         */
        public float threshold;
        public String title;
        public int titleTextColor;
        public String positiveText;
        public String negativeText;
        public int positiveTextColor;
        public int negativeTextColor;
        public int feedbackTextColor;
        public String formTitle;
        public String feedbackFormHint;
        public String submitText;
        public String cancelText;
        /**
         * Colours the stars and the feedback form's buttons.
         */
        public int ratingBarColor;
        public String playStoreUrl;
        public StoreListener storeListener;
        public NegativeListener negativeListener;
        public RatingChangedListener ratingChangedListener;
        public FeedbackListener feedbackListener;

        public Builder(Context context) {
            this.context = context;
        }

        public AppRatingDialog build() {
            return new AppRatingDialog(context, this);
        }

        public interface StoreListener {
            void onGoToStore(AppRatingDialog dialog);
        }

        public interface NegativeListener {
            void onNegative(AppRatingDialog dialog);
        }

        public interface RatingChangedListener {
            void onRatingChanged(float rating);
        }

        public interface FeedbackListener {
            void onFeedbackSubmitted(String feedback);
        }
    }
}
