/*
 * Dialog listener that closes the fragment's host activity when the positive button is pressed;
 * any other button does nothing.
 */
package unnamed;

import android.content.DialogInterface;

public final class FinishOnConfirmListener
    implements ConfirmDialogListener
{

    final EraserFragment fragment;

    public FinishOnConfirmListener(EraserFragment eraserFragment)
    {
        fragment = eraserFragment;
    }

    @Override
    public final void onResult(int which)
    {
        if(which == DialogInterface.BUTTON_POSITIVE)
            fragment.getActivity().finish();
    }
}
