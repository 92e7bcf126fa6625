/*
 * Builds an AlertDialog from a title, a message and up to three button labels stored as fragment
 * arguments. The factory methods write the arguments, onCreate copies them into fields, and
 * createDialog reads those fields, so onCreate must run before createDialog. Any button press
 * sends the button's DialogInterface constant to the listener through dispatchResult.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

public final class AlertDialogFragment extends BaseDialogFragment {
  /**
   * These defaults only hold until onCreate overwrites every field from the arguments.
   */
  private boolean cancelOnTouchOutside = false;
  private String title = "";
  private String message = "";
  private String positiveText = "";
  private String negativeText = "";

  private String neutralText = "";

  public static AlertDialogFragment newInstance(String title, String message, String positiveLabel, String negativeLabel) {
    AlertDialogFragment fragment = new AlertDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("TITLE", title);
    bundle.putString("MSG", message);
    bundle.putString("OK", positiveLabel);
    bundle.putString("CANCEL", negativeLabel);
    // An empty neutral label means createDialog adds no neutral button.
    bundle.putString("NEUTRAL", "");
    bundle.putBoolean("CANCEL_ON_TOUCH_OUTSIDE", false);
    fragment.setArguments(bundle);
    return fragment;
  }

  public static AlertDialogFragment newInstanceCancelable(String title, String message, String positiveLabel, String negativeLabel, String neutralLabel) {
    AlertDialogFragment fragment = new AlertDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("TITLE", title);
    bundle.putString("MSG", message);
    bundle.putString("OK", positiveLabel);
    bundle.putString("CANCEL", negativeLabel);
    bundle.putString("NEUTRAL", neutralLabel);
    // Unlike newInstance, this variant includes a neutral label and lets a touch outside the
    // dialog dismiss it.
    bundle.putBoolean("CANCEL_ON_TOUCH_OUTSIDE", true);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override protected final Dialog createDialog(Context context) {
    AlertDialog.Builder builder;
    // On API 21 and later, the Material light alert theme is applied. Older devices use the
    // context's default dialog theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
    } else {
      builder = new AlertDialog.Builder(context);
    }

    builder.setTitle(this.title);
    builder.setMessage(this.message);
    builder.setCancelable(false);
    // A button is added only when its label is non-empty. For example, a negative label of ""
    // gives a dialog with only a positive button.
    if (this.positiveText.length() != 0) {
      builder.setPositiveButton(this.positiveText, this);
    }

    if (this.negativeText.length() != 0) {
      builder.setNegativeButton(this.negativeText, this);
    }

    if (this.neutralText.length() != 0) {
      builder.setNeutralButton(this.neutralText, this);
    }

    AlertDialog dialog = builder.create();
    // setCancelable(false) above blocks the back key. This line then decides, from the stored
    // flag, whether a touch outside the dialog dismisses it.
    dialog.setCanceledOnTouchOutside(this.cancelOnTouchOutside);
    return dialog;
  }

  /**
   * which is the platform button constant: BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2 and
   * BUTTON_NEUTRAL is -3.
   */
  @Override public final void onClick(DialogInterface dialog, int which) {
    this.dispatchResult(which);
  }

  /**
   * Requires arguments set by one of the factory methods. An instance made with the bare
   * constructor has no arguments, so getArguments() returns null and the first read throws.
   */
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.title = getArguments().getString("TITLE");
    this.message = getArguments().getString("MSG");
    this.positiveText = getArguments().getString("OK");
    this.negativeText = getArguments().getString("CANCEL");
    this.neutralText = getArguments().getString("NEUTRAL");
    // Falls back to false when the key is missing.
    this.cancelOnTouchOutside = getArguments().getBoolean("CANCEL_ON_TOUCH_OUTSIDE", false);
  }
}
