/*
 * Told which button of a confirmation dialog was pressed (a DialogInterface.BUTTON_* value).
 */
package unnamed;

public interface ConfirmDialogListener {

    void onResult(int which);
}
