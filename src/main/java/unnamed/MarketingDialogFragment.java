/*
 * Shows a dialog that promotes other apps: a three-column grid of app cards, a logo, a button that
 * closes the dialog and a button that opens a developer page in the store. onCreate keeps the host
 * activity and builds the image loader. onViewCreated and the deferred AppListRunnable read both
 * later, so onCreate must run first. Pressing back does not close the dialog. It opens an exit
 * prompt whose three buttons are handled by ExitYesListener, ExitNoListener and ExitRateListener,
 * and each of these holds this fragment to reach its activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvabex.cpbackgroundchanger.R;

import java.util.ArrayList;

public final class MarketingDialogFragment extends DialogFragment {
    Activity activity;
    RecyclerView recyclerView;
    ImageLoader imageLoader;

    /**
     * Stores the title in the arguments bundle under "title"; nothing in this class reads it back.
     */
    public static MarketingDialogFragment newInstance(String title) {
        MarketingDialogFragment f = new MarketingDialogFragment();

        Bundle args = new Bundle();
        args.putString( "title", title );
        f.setArguments( args );

        return f;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated( savedInstanceState );
        try {
            // The window may not exist yet, so the animation style is set only when one is
            // present; any failure is printed and ignored so the dialog still shows.
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // Kept in a field because the dialog, the back-press prompt, the listeners and
        // AppListRunnable all use this activity after creation.
        activity = getActivity();
        if (activity != null) {
            // Built from the application context; if getActivity() returned null here, imageLoader
            // stays null.
            imageLoader = new GlideImageLoader( activity.getApplicationContext() );
        }
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Anonymous Dialog subclass so the back key can be intercepted; super.onBackPressed is
        // never called, so back alone never dismisses this dialog.
        return new Dialog( activity, getTheme() ) {
            @Override
            public final void onBackPressed() {
                // Skips the prompt once the fragment is no longer attached or has no activity to
                // build it on.
                if (activity == null || !isAdded()) {
                    return;
                }

                try {
                    AlertDialog alertDialog;
                    // From Lollipop on, the platform Material light alert theme is used; older
                    // releases get the builder's default theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder( activity, android.R.style.Theme_Material_Light_Dialog_Alert ).create();
                    } else {
                        alertDialog = new AlertDialog.Builder( activity ).create();
                    }

                    alertDialog.setTitle( "Exit" );
                    alertDialog.setMessage( "Would you like to try more?" );
                    alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, "Yes",
                            new ExitYesListener( MarketingDialogFragment.this ) );

                    alertDialog.setButton( DialogInterface.BUTTON_NEGATIVE, "No",
                            new ExitNoListener( MarketingDialogFragment.this ) );

                    alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL, "Rate App",
                            new ExitRateListener( MarketingDialogFragment.this ) );

                    // Any failure while building or showing the prompt is printed and swallowed,
                    // leaving the marketing dialog open.
                    alertDialog.show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.marketing_view_marketing_fragment, container );
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated( view, savedInstanceState );

        LinearLayout btnStart = (LinearLayout) view.findViewById( R.id.btnStart );
        LinearLayout btnMoreApp = (LinearLayout) view.findViewById( R.id.btnMoreApp );
        ImageView logoView = (ImageView) view.findViewById( R.id.marketing_logo );

        RecyclerView.LayoutManager layoutManger = new GridLayoutManager( activity, 3 );
        recyclerView = (RecyclerView) view.findViewById( R.id.listAllColor );
        recyclerView.setLayoutManager( layoutManger );

        // Copies the repository list in non-banner mode, so entries without a link id are kept and
        // the order is not shuffled.
        ArrayList MarketingAppArrayList = new ArrayList( MarketingRepository.getInstance().getMarketingItems( activity, false ) );

        // Posts the adapter setup to this thread's message queue, so it runs after this method
        // returns and recyclerView is already assigned.
        new Handler().post( new AppListRunnable( this, MarketingAppArrayList ) );

        btnStart.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // getDialog() can return null, so both null and showing are checked before
                // dismissing.
                if (getDialog() != null) {
                    if (getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                }
            }
        } );

        btnMoreApp.setOnClickListener( new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                IntentUtils.openDeveloperPage( activity, "Apps You Love" );
            }
        } );

        // Requires imageLoader to have been built in onCreate.
        imageLoader.loadImage( logoView );
    }
}
