/*
 * Base class for dialog fragments whose subclasses build the actual Dialog in createDialog. That
 * method is reached through the fragment lifecycle via onCreateDialog, or directly via showDialog.
 * Button results are passed to an optional ConfirmDialogListener through dispatchResult.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
  protected ConfirmDialogListener listener;

  protected BaseDialogFragment() {
  }

  // Builds and shows the dialog directly, without going through a FragmentManager.
  public static void showDialog(BaseDialogFragment fragment, Context context) {
    // Calls onCreate by hand with null state so that subclasses load their arguments into fields
    // before createDialog reads them. Without this call, those fields would keep their defaults.
    fragment.onCreate(null);
    fragment.createDialog(context).show();
  }

  protected abstract Dialog createDialog(Context context);

  /**
   * When no listener has been set, the result is silently dropped.
   */
  public final void dispatchResult(int which) {
    if (this.listener != null) {
      this.listener.onResult(which);
    }

  }

  public final void setListener(ConfirmDialogListener listener) {
    this.listener = listener;
  }

  @Override @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
    return this.createDialog(this.getActivity());
  }
}
