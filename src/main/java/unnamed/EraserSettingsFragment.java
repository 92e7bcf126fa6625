/*
 * Bottom settings panel of the eraser editor, showing a cursor offset bar, a second bar for brush
 * size or color tolerance, and a background toggle, chosen by the tool mode passed to newInstance.
 * Initial bar values come from static fields of EraserFragment. User changes go out through the
 * IntCallback: the size bar to onPositionChanged, the offset bar to onPositionSelected and the
 * background drawable id to onPositionRemoved. The mode is a static field, so newInstance must run
 * before the view is built, and the latest call decides what every instance shows.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

public final class EraserSettingsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set only by newInstance and not kept in the fragment arguments; while null, the seek and
     * click handlers do nothing, not even update their labels.
     */
    private IntCallback editorListener = null;

    /**
     * Static, so it is shared by all instances rather than held per fragment.
     */
    private static int mode;
    private LinearLayout bgColorButton;
    private ImageView bgColorIcon;
    private TextView offsetValueText, sizeValueText, labelText;
    private LinearLayout toolPanel;

    /**
     * Create new Instance of the eraser settings panel.
     *
     * @param editorListener Callback receiving the seek bar and background changes.
     * @param action 0 - zoom, 1 - eraser, 2 - restore, 4 - auto, 7 - lasso
     */
    public static EraserSettingsFragment newInstance(IntCallback editorListener, int action) {
        EraserSettingsFragment fragment = new EraserSettingsFragment();

        fragment.editorListener = editorListener;
        // Writes the shared static mode, replacing the value any earlier instance was created
        // with.
        mode = action;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_eraser, container, false);
        offsetValueText = (TextView) view.findViewById(R.id.seekBarCursorOffsetValue);
        sizeValueText = (TextView) view.findViewById(R.id.seekBarManualSizeValue);
        labelText = (TextView) view.findViewById(R.id.seekBarLabel);
        bgColorButton = (LinearLayout) view.findViewById(R.id.btnBGColor);
        bgColorIcon = (ImageView) view.findViewById(R.id.bgColor);
        toolPanel = (LinearLayout) view.findViewById(R.id.toolPanel);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatSeekBar seekBarManualSize = (AppCompatSeekBar) view.findViewById(R.id.seekbar_size);
        AppCompatSeekBar seekBarCursorOffset = (AppCompatSeekBar) view.findViewById(R.id.seekbar_offset);

        // Modes 1, 2 and 7 use the second bar for brush size from 0 to 100; mode 4 reuses it for
        // colorTolerance with a maximum of 50 and a threshold label; any other mode, zoom (0)
        // included, hides the tool panel and sets only the offset bar.
        switch (mode) {
            // restore
            case 2:
                setToolPanelVisible(true);
                // Offset runs from 0 to 400 and is shown halved, for example a touchOffsetY of 120
                // shows 60.
                seekBarCursorOffset.setMax(400);
                seekBarCursorOffset.setProgress(EraserFragment.touchOffsetY);
                offsetValueText.setText(String.format(getString(R.string.text_int),EraserFragment.touchOffsetY / 2));
                seekBarManualSize.setMax(100);
                // brushSize is cast to int, so a fractional part is dropped before it becomes the
                // bar position.
                seekBarManualSize.setProgress((int) EraserFragment.brushSize);
                labelText.setText(R.string.manual_size);
                sizeValueText.setText(String.format(getString(R.string.text_int),(int) EraserFragment.brushSize));
                break;

            // manual eraser
            case 1:
                setToolPanelVisible(true);
                seekBarCursorOffset.setMax(400);
                seekBarCursorOffset.setProgress(EraserFragment.touchOffsetY);
                offsetValueText.setText(String.format(getString(R.string.text_int),EraserFragment.touchOffsetY / 2));

                seekBarManualSize.setMax(100);
                seekBarManualSize.setProgress((int) EraserFragment.brushSize);
                labelText.setText(R.string.manual_size);
                sizeValueText.setText(String.format(getString(R.string.text_int),(int) EraserFragment.brushSize));
                break;

            // auto eraser
            case 4:
                setToolPanelVisible(true);
                seekBarCursorOffset.setMax(400);
                seekBarCursorOffset.setProgress(EraserFragment.touchOffsetY);
                offsetValueText.setText(String.format(getString(R.string.text_int),EraserFragment.touchOffsetY / 2));
                // Tolerance tops out at 50, half the brush size range.
                seekBarManualSize.setMax(50);
                seekBarManualSize.setProgress(EraserFragment.colorTolerance);
                labelText.setText(R.string.label_threshold);
                sizeValueText.setText(String.format(getString(R.string.text_int),EraserFragment.colorTolerance));
                break;

            // lasso eraser
            case 7:
                setToolPanelVisible(true);
                seekBarCursorOffset.setMax(400);
                seekBarCursorOffset.setProgress(EraserFragment.touchOffsetY);
                offsetValueText.setText(String.format(getString(R.string.text_int),EraserFragment.touchOffsetY / 2));
                seekBarManualSize.setMax(100);
                seekBarManualSize.setProgress((int) EraserFragment.brushSize);
                labelText.setText(R.string.manual_size);
                sizeValueText.setText(String.format(getString(R.string.text_int),(int) EraserFragment.brushSize));
                break;

            // zoom and any other mode: tool panel hidden
            default:
                setToolPanelVisible(false);
                seekBarCursorOffset.setMax(400);
                seekBarCursorOffset.setProgress(EraserFragment.touchOffsetY);
                offsetValueText.setText(String.format(getString(R.string.text_int),EraserFragment.touchOffsetY / 2));
                break;
        }

        // Listeners are attached only after the initial setProgress calls, so the starting values
        // are not reported back through the callback.
        seekBarManualSize.setOnSeekBarChangeListener(this);
        seekBarCursorOffset.setOnSeekBarChangeListener(this);
        bgColorButton.setOnClickListener(this);
    }

    /**
     * Set whether the tool options appears at bottom or not.
     *
     * @param visible If the tool options should be visible or not.
     */
    private void setToolPanelVisible(boolean visible) {
        toolPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this listener and are told apart by view id.
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                if (editorListener != null) {
                    // The size bar label shows the raw progress.
                    sizeValueText.setText(String.format(getString(R.string.text_int),progress));
                    editorListener.onPositionChanged(progress);
                }
                break;

            case R.id.seekbar_offset:
                if (editorListener != null) {
                    // The label shows half the progress while the callback gets the raw value, for
                    // example progress 250 shows 125 and sends 250.
                    offsetValueText.setText(String.format(getString(R.string.text_int),progress / 2));
                    editorListener.onPositionSelected(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBGColor:
                if (editorListener != null) {
                    // When bgSelected is true, the canvas_background drawable id is sent and the
                    // icon switches to the dark variant; otherwise the dark drawable and the light
                    // icon are used. This class only reads the flag and never writes it.
                    if (EraserFragment.bgSelected) {
                        editorListener.onPositionRemoved(R.drawable.canvas_background);
                        bgColorIcon.setImageResource(R.drawable.img_icon_change_bg_dark);
                    } else {
                        editorListener.onPositionRemoved(R.drawable.canvas_background_dark);
                        bgColorIcon.setImageResource(R.drawable.img_icon_change_bg_light);
                    }
                }
                break;
        }
    }
}
