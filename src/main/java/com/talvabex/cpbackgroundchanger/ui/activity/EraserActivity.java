/*
 * Hosts EraserFragment, which cuts the photo at the "img_file_path" extra out over the optional
 * "bg_image" background, and gives it a toolbar with back, undo and redo (each with its count) and
 * save. The fragment puts itself in editor once its view exists, dims or lights undo and redo
 * through setUndoAlpha and setRedoAlpha, and reports the history sizes through updateCounts. Save
 * runs the fragment's MaskBuildTask, whose save step returns the PNG's path to the caller under
 * "img_file_path" and finishes this activity.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;

import unnamed.EraserFragment;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by EraserFragment in onViewCreated; null until then, so the controls do nothing before.
     */
    public EraserFragment editor;
    private View undoButton;
    private View redoButton;
    private View saveButton;
    private TextView undoCount;
    private TextView redoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        undoButton = findViewById(R.id.btnUndo);
        redoButton = findViewById(R.id.btnRedo);
        saveButton = findViewById(R.id.btnEraserSave);
        undoCount = (TextView) findViewById(R.id.txtUndoCount);
        redoCount = (TextView) findViewById(R.id.txtRedoCount);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        setSupportActionBar((Toolbar) findViewById(R.id.eraserToolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((Toolbar) findViewById(R.id.eraserToolbar)).setNavigationOnClickListener(v -> onBackPressed());

        // The fragment reads img_file_path and bg_image from these extras.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.eraserContainer, EraserFragment.newInstance(getIntent().getExtras())).commit();
        }
    }

    public void setUndoAlpha(float alpha) {
        undoButton.setAlpha(alpha);
    }

    public void setRedoAlpha(float alpha) {
        redoButton.setAlpha(alpha);
    }

    public void updateCounts(int undoSize, int redoSize) {
        undoCount.setText(String.valueOf(undoSize));
        redoCount.setText(String.valueOf(redoSize));
    }

    /**
     * EraserFragment calls this when a save starts and again once it is over; save stays disabled
     * while EraserFragment.processing is set.
     */
    @Override
    public void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
        saveButton.setEnabled(!EraserFragment.processing);
        saveButton.setAlpha(EraserFragment.processing ? 0.5F : 1.0F);
    }

    @Override
    public void onClick(View v) {
        if (editor == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnUndo:
                editor.undo();
                break;
            case R.id.btnRedo:
                editor.redo();
                break;
            case R.id.btnEraserSave:
                editor.new MaskBuildTask().execute();
                break;
        }
    }
}
