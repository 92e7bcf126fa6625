/*
 * Gives fragments shared helpers that act on the host activity: setting the toolbar title, hiding
 * the action bar, and one indeterminate, non-cancelable progress dialog that is built on first
 * use, reused afterwards and dismissed in onDestroy. The host reference is taken in onAttach and
 * cleared in onDetach, so the toolbar helpers work only between those two calls.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BaseFragmentActivity;

public class BaseFragment extends Fragment implements SerializableMarker {
    protected BaseFragmentActivity baseActivity;
    private ProgressDialog progress;

    public BaseFragment createFragment(Bundle data) {
        return null;
    }

    public void setToolbarTitle(String title) {
        if (baseActivity.titleView != null) {
            baseActivity.titleView.setText(title);
        }
    }

    public void setToolbarTitle(int resId) {
        if (baseActivity.titleView != null) {
            baseActivity.titleView.setText(resId);
        }
    }

    public void showProgressBarWithoutHide() {
        // The dialog is created once and kept, so repeated calls never stack dialogs; later calls
        // only show it again if it is hidden.
        if (this.progress == null) {
            this.progress = new ProgressDialog(getActivity());
            this.progress.setMessage(getString(R.string.please_wait));
            this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progress.setIndeterminate(true);
            this.progress.setCancelable(false);
            this.progress.show();
        } else if (!this.progress.isShowing()) {
            this.progress.show();
        }
    }

    public void hideProgressBar() {
        if (this.progress != null) {
            this.progress.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is a BaseFragmentActivity; any other host throws
        // ClassCastException during attach.
        this.baseActivity = (BaseFragmentActivity) context;
    }

    @Override
    public void onDetach() {
        this.baseActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment.
        hideProgressBar();
    }

    public void hideToolbar() {
        if (baseActivity.getSupportActionBar() != null) {
            baseActivity.getSupportActionBar().hide();
        }
    }
}
