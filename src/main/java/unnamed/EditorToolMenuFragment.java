/*
 * Tool bar of the eraser editor with six buttons: eraser, auto, lasso, restore, zoom and reset.
 * Each tool button highlights its own icon and label, tells the BackgroundSelectListener which
 * tool was picked, and swaps an EraserSettingsFragment with the matching mode into the sub_menu
 * container. Every tool click first resets all icons, so only the chosen tool stays highlighted,
 * and the view starts with zoom selected. Reset instead keeps the active tool's highlight, opens a
 * confirmation dialog and calls resetToSource only on the positive button.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

public final class EditorToolMenuFragment extends Fragment implements View.OnClickListener {

    private ImageView eraserIcon, autoIcon, lassoIcon, restoreIcon, zoomIcon, resetIcon;
    private TextView eraserLabel, autoLabel, lassoLabel, restoreLabel, zoomLabel, resetLabel;

    /**
     * Package-private and assigned from outside; while it is null, tool buttons only change their
     * highlight and no settings panel is loaded.
     */
    BackgroundSelectListener toolListener = null;
    /**
     * Not used here directly; it is passed unchanged to every settings panel this menu creates.
     */
    private IntCallback editorListener = null;
    /**
     * Captured in onCreate and used as the context for label colors and the reset dialog.
     */
    private Activity hostActivity;

    /**
     * Create new instance of the tool menu.
     *
     * @param editorListener Callback passed on to the eraser settings panels.
     * @return New instance of the tool menu panel.
     */
    public static EditorToolMenuFragment newInstance(IntCallback editorListener) {
        EditorToolMenuFragment fragment = new EditorToolMenuFragment();
        fragment.editorListener = editorListener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view passed in here, so these lookups equal lookups on the view
        // parameter.
        getView().findViewById(R.id.btn_eraser).setOnClickListener(this);
        getView().findViewById(R.id.btn_auto).setOnClickListener(this);
        getView().findViewById(R.id.btn_lasso).setOnClickListener(this);
        getView().findViewById(R.id.btn_restore).setOnClickListener(this);
        getView().findViewById(R.id.btn_zoom).setOnClickListener(this);
        getView().findViewById(R.id.btn_reset).setOnClickListener(this);
        eraserIcon = (ImageView) getView().findViewById(R.id.img_eraser);
        autoIcon = (ImageView) getView().findViewById(R.id.img_auto);
        lassoIcon = (ImageView) getView().findViewById(R.id.img_lasso);
        restoreIcon = (ImageView) getView().findViewById(R.id.img_restore);
        zoomIcon = (ImageView) getView().findViewById(R.id.img_zoom);
        resetIcon = (ImageView) getView().findViewById(R.id.img_reset);

        eraserLabel = (TextView) getView().findViewById(R.id.tv_eraser);
        autoLabel = (TextView) getView().findViewById(R.id.tv_auto);
        lassoLabel = (TextView) getView().findViewById(R.id.tv_lasso);
        restoreLabel = (TextView) getView().findViewById(R.id.tv_restore);
        zoomLabel = (TextView) getView().findViewById(R.id.tv_zoom);
        resetLabel = (TextView) getView().findViewById(R.id.tv_reset);
        // Clears all highlights, then selects zoom; if toolListener is already set, this also
        // loads the zoom settings panel.
        resetToolIcons();
        onZoomSelected();
    }

    /**
     * Restores the unpressed icon and label color of all six buttons.
     */
    private void resetToolIcons() {
        eraserIcon.setImageResource(R.drawable.ic_eraser);
        autoIcon.setImageResource(R.drawable.ic_auto);
        lassoIcon.setImageResource(R.drawable.ic_lasso);
        restoreIcon.setImageResource(R.drawable.ic_restore);
        zoomIcon.setImageResource(R.drawable.ic_zoom);
        resetIcon.setImageResource(R.drawable.ic_reset_all);

        eraserLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        autoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        lassoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        restoreLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        zoomLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label));
        resetLabel.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_eraser_tool_label));
    }

    @Override
    public void onClick(View v) {
        // Clearing first means the branch below only has to mark the tool that was pressed; reset
        // changes no tool, so the active tool keeps its highlight.
        if (v.getId() != R.id.btn_reset) {
            resetToolIcons();
        }
        switch (v.getId()) {
            // Auto -- contour eraser
            case R.id.btn_auto:
                autoIcon.setImageResource(R.drawable.ic_auto_press);
                autoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));
                if (toolListener != null) {
                    toolListener.setFloodMode();
                    // Mode 4 makes the settings panel show the tolerance bar.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSettingsFragment.newInstance(editorListener, 4)).commit();
                }
                break;

            // Erase -- manual eraser
            case R.id.btn_eraser:
                eraserIcon.setImageResource(R.drawable.ic_eraser_press);
                eraserLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));
                if (toolListener != null) {
                    toolListener.setEraseMode();
                    // Mode 1 is the manual eraser panel with brush size and offset.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSettingsFragment.newInstance(editorListener, 1)).commit();
                }
                break;

            // Restore
            case R.id.btn_restore:
                restoreIcon.setImageResource(R.drawable.ic_restore_press);
                restoreLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));
                if (toolListener != null) {
                    toolListener.setRestoreMode();
                    // Mode 2 is the restore panel, laid out like the manual eraser.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSettingsFragment.newInstance(editorListener, 2)).commit();
                }
                break;

            // Zoom
            case R.id.btn_zoom:
                onZoomSelected();
                break;

            // Lasso eraser
            case R.id.btn_lasso:
                lassoIcon.setImageResource(R.drawable.ic_lasso_press);
                lassoLabel.setTextColor(ContextCompat.getColor(hostActivity,R.color.color_eraser_tool_label_press));
                if (toolListener != null) {
                    toolListener.setCutoutMode();
                    // Mode 7 is the lasso panel, also showing brush size and offset.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSettingsFragment.newInstance(editorListener, 7)).commit();
                }
                break;

            // Reset
            case R.id.btn_reset: {
                resetLabel.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_eraser_tool_label_press));
                resetIcon.setImageResource(R.drawable.ic_reset_all_press);
                final AlertDialogFragment resetDialog = AlertDialogFragment.newInstance(
                        getString(R.string.dialog_confirm),
                        getString(R.string.reset_dialog), getString(R.string.yes), getString(R.string.no));
                resetDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onResult(int which) {
                        // Dismissing or choosing the negative button leaves the image untouched.
                        if (which == Dialog.BUTTON_POSITIVE) {
                            if (toolListener != null) {
                                toolListener.resetToSource();
                            }
                        }
                    }
                });
                // showDialog receives the host activity captured in onCreate.
                AlertDialogFragment.showDialog(resetDialog, hostActivity);

                //revert to normal icon and text color
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetIcon.setImageResource(R.drawable.ic_reset_all);
                        resetLabel.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_eraser_tool_label));
                    }
                },150);
            }
            break;
        }
    }

    /**
     * Selects zoom and loads mode 0, whose settings panel hides the tool panel and shows only the
     * offset bar.
     */
    private void onZoomSelected() {
        zoomIcon.setImageResource(R.drawable.ic_zoom_press);
        zoomLabel.setTextColor(ContextCompat.getColor(hostActivity, R.color.color_eraser_tool_label_press));
        if (toolListener != null) {
            toolListener.setPanMode();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserSettingsFragment.newInstance(editorListener, 0)).commit();
        }
    }
}
