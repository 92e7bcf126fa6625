/*
 * Loads a photo from a file path, fits it to the screen and lets the user erase parts of it with a
 * brush, paint parts back from the unedited image, clear areas of similar colour with a flood
 * fill, or keep only the inside of a freehand outline. Edits live in four bitmaps: sourceBitmap
 * (the decoded image), patternBitmap (its screen-sized copy, never drawn on), workBitmap (a
 * baseline that absorbs the oldest strokes once history is full) and maskBitmap (the displayed
 * result, rebuilt from workBitmap plus the history lists). The parallel history lists and their
 * redo counterparts are filled by onTouch and FloodFillTask and replayed by redrawHistory, and
 * they are only created in onViewCreated, so every mode setter, undo, redo and touch needs the
 * view to exist first. Saving goes from MaskBuildTask, which builds a full-size result, through a
 * storage permission check to SaveImageTask, which writes a PNG and returns its path to the host
 * activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.ui.activity.BackgroundActivity;
import com.talvabex.cpbackgroundchanger.ui.activity.EraserActivity;
import com.talvabex.cpbackgroundchanger.ui.view.BrushView;
import com.talvabex.cpbackgroundchanger.ui.view.TouchImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

/**
 * Serves as the touch listener of the image view and receives the mode switches, slider positions,
 * undo and redo requests that arrive through the implemented interfaces.
 */
public class EraserFragment extends Fragment
        implements View.OnTouchListener, IntCallback, StateListener, BackgroundSelectListener
{
    /**
     * Static, so it outlives any single fragment; only onPositionRemoved flips it.
     */
    public static boolean bgSelected = false;
    /**
     * Largest per-channel difference, on the 0 to 255 scale, that isColorSimilar still accepts;
     * the slider sets it while in flood-fill mode.
     */
    public static int colorTolerance = 25;
    /**
     * Screen pixels subtracted from the finger's y so the brush acts above the finger and stays
     * visible; onViewCreated resets it to 200.
     */
    public static int touchOffsetY = 200;
    /**
     * Brush diameter in screen pixels; a stroke's width in bitmap pixels is this divided by the
     * current zoom.
     */
    public static float brushSize = 70.0F;
    /**
     * Set while a save is under way and cleared 500 ms after it ends by scheduleMenuRefresh.
     */
    public static boolean processing;
    private float touchX;
    private float touchY;
    private TouchImageView imageView;
    ProgressBar loadingBar;
    private LinearLayout containerView;
    /**
     * Committed strokes in bitmap coordinates, oldest first; index i here must match index i of
     * strokeTypes, strokeWidths and pointHistory, so all four are always added to and removed from
     * together.
     */
    private ArrayList<Path> erasePaths;
    private BrushView brushView;
    private Path currentPath;
    /**
     * Pixels cleared by the flood fill now running; saveUndoState moves it into pointHistory and
     * starts a new vector.
     */
    private Vector<Point> currentPoints;
    /**
     * Counts move events of the current gesture up to moveThreshold (20); reaching it sets
     * thresholdReached, after which a second finger no longer cancels the stroke.
     */
    private int moveCount;
    private int moveThreshold;
    /**
     * Becomes true once a move lands strictly inside the bitmap; a gesture is only committed to
     * history when it is true.
     */
    private boolean drewAnything;
    private boolean thresholdReached;
    /**
     * 1 between a handled down event and its up event, 0 otherwise.
     */
    private int touchState;
    /**
     * While true every touch goes straight to the image view for zoom and pan, and editMode is
     * kept for when a mode setter turns it off.
     */
    private boolean panMode;
    /**
     * 1 erase, 2 restore, 4 flood fill, 7 cutout; 3 is tested in several places but no setter
     * shown assigns it.
     */
    private int editMode;
    /**
     * Width of the current stroke in bitmap pixels, fixed at the down event from brushSize and the
     * zoom at that moment.
     */
    private int strokeWidth;
    private Vector<Integer> strokeTypes;
    private Vector<Integer> strokeWidths;
    private Point screenSize;
    private int screenWidth;
    /**
     * Height left for the image: display height minus both footers and the action bar, computed in
     * onViewCreated.
     */
    private int containerHeight;
    /**
     * May be larger than patternBitmap; MaskBuildTask uses it to produce a result at full
     * resolution.
     */
    private Bitmap sourceBitmap;
    private Bitmap patternBitmap;
    private Bitmap workBitmap;
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Bitmap resultBitmap;
    /**
     * True only when buildScaledSource drew a new, smaller bitmap, which tells MaskBuildTask to
     * stretch the mask back up to source size.
     */
    private boolean usingScaledSource;
    private EraserActivity activity;
    /**
     * Whether selectedX and selectedY hold a usable seed for the flood fill; undo, redo and
     * switching into flood mode clear it.
     */
    private boolean pixelSelected;
    /**
     * Per-entry pixel lists; only flood-fill entries have pixels, other entries carry an empty
     * vector so indexes stay aligned with erasePaths.
     */
    private ArrayList<Vector<Point>> pointHistory;
    private ArrayList<Vector<Point>> redoPointHistory;
    private ArrayList<Path> redoPaths;
    private Vector<Integer> redoTypes;
    private Vector<Integer> redoStrokeWidths;
    private int selectedX;
    private int selectedY;
    ProgressDialog progressDialog;
    /**
     * When true, FloodFillTask first removes the newest fill so a tolerance change replaces that
     * fill instead of stacking a second one.
     */
    private boolean pendingUndo;
    private String imgFilePath;
    private String bgImagePath;
    private ImageView bgImageView;
    private ImageLoader imageLoader;

    /**
     * Fragments need a public no-argument constructor to be recreated; arguments come in through
     * newInstance instead.
     */
    public EraserFragment()
    {
        patternBitmap = null;
        workBitmap = null;
        maskBitmap = null;
        maskCanvas = null;
        drewAnything = false;
        screenSize = null;
        sourceBitmap = null;
        screenWidth = 0;
        containerHeight = 0;
        usingScaledSource = false;
    }

    /**
     * Compares red, green and blue separately and ignores alpha; a value of exactly 0, which the
     * flood fill writes into cleared pixels, never matches, so cleared pixels stop the fill. With
     * tolerance 25, 0xFF808080 and 0xFF909090 differ by 16 per channel and match, while 0xFFA08080
     * differs by 32 in red and does not.
     */
    private static boolean isColorSimilar(int pixelColor, int selectedColor)
    {
        boolean similar = false;
        if (pixelColor != 0 && selectedColor != 0)
        {
            if (pixelColor == selectedColor)
            {
                similar = true;
            } else {
                int redDiff = Math.abs(Color.red(pixelColor) - Color.red(selectedColor));
                int greenDiff = Math.abs(Color.green(pixelColor) - Color.green(selectedColor));
                int blueDiff = Math.abs(Color.blue(pixelColor) - Color.blue(selectedColor));
                if(redDiff <= colorTolerance && greenDiff <= colorTolerance && blueDiff <= colorTolerance) {
                    similar = true;
                } else {
                    similar = false;
                }
            }
        }
        return similar;
    }

    /**
     * onCreate reads "img_file_path" and "bg_image" from the bundle given here.
     */
    public static EraserFragment newInstance(Bundle bundle)
    {
        EraserFragment eraserFragment = new EraserFragment();
        eraserFragment.setArguments(bundle);
        return eraserFragment;
    }

    /**
     * Pushes position, touch offset and radius (half of brushSize) into brushView and repaints it;
     * any exception, such as brushView not yet being bound, is only printed.
     */
    private void updateBrushCursor(float x, float y)
    {
        try {
            brushView.offsetY = touchOffsetY;
            brushView.cursorX = x;
            brushView.cursorY = y;
            brushView.cursorRadius = brushSize / 2.0F;
            brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Decodes only the bounds first to get the aspect ratio, then asks ImageDecoder for a sampled
     * bitmap, with a rotation read from the file by ImageDecoder.getRotationDegrees. For a 1000 by
     * 500 image on a 1080-pixel-wide screen the ratio is 2, so the height field becomes 2160 and
     * the width field 1080. Returns false for a null path, a missing file or any exception,
     * leaving sourceBitmap unchanged.
     */
    private boolean loadSourceImage(String path)
    {
        boolean result = false;
        if (path != null)
        {
            File f = new File(path);
            if (!f.exists())
            {
                result = false;
            } else {
                try
                {
                    ImageDecoder imageDecoder = new ImageDecoder(getActivity().getApplicationContext());
                    int maxDim = screenWidth;
                    imageDecoder.rotation = ImageDecoder.getRotationDegrees(path);
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, bitmapOptions);
                    float aspectRatio = bitmapOptions.outWidth / (float)bitmapOptions.outHeight;
                    imageDecoder.height = (int)(maxDim * aspectRatio);
                    imageDecoder.width = maxDim;
                    sourceBitmap = imageDecoder.decodeSampledBitmap(path, imageDecoder.height, imageDecoder.width);
                    result = true;
                }
                catch (Exception e) {result = false;}
            }
        }
        return result;
    }

    /**
     * checkSelfPermission returns 0 for a granted permission, so any other value adds the
     * permission to the list.
     */
    private boolean addMissingPermission(List missingList, String permission)
    {
        boolean result;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
        {
            missingList.add(permission);
            result = shouldShowRequestPermissionRationale(permission);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Landscape images are fitted to the screen width and all others to containerHeight, keeping
     * the aspect ratio. A 4000 by 3000 image on a 1080-pixel screen becomes 1080 by 810 at scale
     * 0.27; a 3000 by 4000 image with containerHeight 1500 becomes 1125 by 1500 at scale 0.375.
     */
    private Bitmap buildScaledSource()
    {
        int srcW = this.sourceBitmap.getWidth();
        int srcH = this.sourceBitmap.getHeight();
        float newW, newH;

        if (srcW > srcH) {
            newW = this.screenWidth;
            newH = newW * srcH / srcW;
        } else {
            newH = this.containerHeight;
            newW = newH * srcW / srcH;
        }

        // Never enlarges: if the target is bigger than the source in either direction the source
        // itself is returned, so sourceBitmap and patternBitmap are then the same object and
        // usingScaledSource stays false.
        if ((newW > srcW) || (newH > srcH)) {
            return this.sourceBitmap;
        }
        try {
            Bitmap canvasBitmap = Bitmap.createBitmap((int) newW, (int) newH, Bitmap.Config.ARGB_8888);
            Canvas centeredCanvas = new Canvas(canvasBitmap);
            float scaleX = newW / srcW;
            Matrix m = new Matrix();
            // Uses the horizontal scale for both axes and centres vertically; since the height was
            // derived from the same ratio the shift is close to zero.
            m.postTranslate(0.0F, (newH - (srcH * scaleX)) / 2.0F);
            m.preScale(scaleX, scaleX);
            Paint p = new Paint();
            p.setFilterBitmap(true);
            centeredCanvas.drawBitmap(this.sourceBitmap, m, p);
            this.usingScaledSource = true;
            return canvasBitmap;
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached only after an error while scaling, so editing then continues on the unscaled
        // image.
        return this.sourceBitmap;
    }

    /**
     * Empties all eight history lists and shows undo and redo as disabled with zero counts.
     */
    private void clearHistory() {
        this.pointHistory.clear();
        this.redoPointHistory.clear();
        this.erasePaths.clear();
        this.strokeWidths.clear();
        this.strokeTypes.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoTypes.clear();
        if ((this.activity != null) && (isAdded())) {
            this.activity.setUndoAlpha(0.5F);
            this.activity.setRedoAlpha(0.5F);
            this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * A fully transparent seed has nothing to fill, because isColorSimilar rejects 0, so the
     * selection is dropped; otherwise the fill runs off the UI thread in FloodFillTask.
     */
    private void startFloodFill() {
        try {
            int selectedPixel = this.maskBitmap.getPixel(this.selectedX, this.selectedY);
            if (selectedPixel == 0) {
                this.pixelSelected = false;
                return;
            }
            new FloodFillTask().execute(new Void[0]);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Commits currentPath and currentPoints as the newest history entry together with the current
     * stroke width and a type chosen from editMode.
     */
    private void saveUndoState() {
        // History holds at most 150 entries: at the cap the oldest one is first drawn permanently
        // into workBitmap and then dropped, so it stays visible after redraws but can no longer be
        // undone.
        if (this.erasePaths.size() >= 150) {
            applyStrokesToWork();
            this.pointHistory.remove(0);
            this.erasePaths.remove(0);
            this.strokeTypes.remove(0);
            this.strokeWidths.remove(0);
        }

        // An empty history means this is the first entry, so the undo button is enabled here.
        if ((this.erasePaths.size() == 0) && (this.activity != null) && (isAdded())) {
            this.activity.setUndoAlpha(1.0F);
            this.activity.setRedoAlpha(0.5F);
        }
        // stroke types: 1 erase, 2 restore, 6 flood fill, 7 cutout
        int mode;
        mode = this.editMode;
        // Modes 3 and 4 both record type 6, so replay treats them alike as cleared pixel lists.
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3 && mode != 4) {
                    if (mode == 7) {
                        strokeTypes.add(7);
                    }
                } else {
                    strokeTypes.add(6);
                }
            } else {
                strokeTypes.add(2);
            }
        } else {
            strokeTypes.add(1);
        }

        this.strokeWidths.add(Integer.valueOf(this.strokeWidth));
        this.erasePaths.add(this.currentPath);
        // Fresh objects are needed because the committed path and point vector now belong to the
        // history and must not grow with the next gesture.
        this.currentPath = new Path();
        this.pointHistory.add(this.currentPoints);
        this.currentPoints = new Vector();
        if ((this.activity != null) && (isAdded())) {
            this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * Replays only the oldest history entry, index 0, onto workBitmap with the same drawing rules
     * redrawHistory uses, so that entry can be removed from history without changing the picture.
     */
    private void applyStrokesToWork() {
        try {
            Canvas workCanvas = new Canvas(this.workBitmap);
            for (int i = 0; i <= 0; i++) {
                int w = this.strokeWidths.get(0).intValue();
                int type = this.strokeTypes.get(0).intValue();
                Paint paint = new Paint();
                if (type == 1) {
                    // Colour 0 drawn with SRC mode writes fully transparent pixels along the
                    // stroke instead of blending, which is what erases.
                    paint.setColor(0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(w);
                    workCanvas.drawPath(this.erasePaths.get(0), paint);
                } else if (type == 2) {
                    paint.setStrokeWidth(w);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // The repeating shader of patternBitmap paints the unedited pixels back along
                    // the stroke; at equal size the tiling never repeats.
                    BitmapShader shader = new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    workCanvas.drawPath(this.erasePaths.get(0), paint);
                }
                else if (type == 6) {
                    Vector<Point> points = this.pointHistory.get(0);
                    for (int p = 0; p < points.size(); p++)
                    {
                        Point pt = points.get(p);
                        this.workBitmap.setPixel(pt.x, pt.y, 0);
                    }
                }
                else if (type == 7) {
                    // Cutout keeps only pixels inside the path: the current pixels are copied
                    // aside, the bitmap is cleared, the path is filled, and the copy is drawn back
                    // with SRC_IN so it survives only where the path was filled.
                    Bitmap tempBitmap = this.workBitmap.copy(this.workBitmap.getConfig(), true);
                    new Canvas(tempBitmap).drawBitmap(this.workBitmap, 0.0F, 0.0F, null);
                    Canvas tc = new Canvas(this.workBitmap);
                    tc.drawColor(0, PorterDuff.Mode.CLEAR);
                    Paint tp = new Paint();
                    tp.setAntiAlias(true);
                    tc.drawPath(this.erasePaths.get(0), tp);
                    tp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tc.drawBitmap(tempBitmap, 0.0F, 0.0F, tp);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns 0 if the image view throws.
     */
    private float getZoomLevel() {
        try {
            return this.imageView.getCurrentZoom();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0.0F;
    }

    /**
     * The image's on-screen offset, or (0, 0) on failure. Screen points map to bitmap pixels as
     * (screen - offset) / zoom: with zoom 2, offset (100, 50), touchOffsetY 200 and a touch at
     * (500, 450), the bitmap point is ((500 - 100) / 2, (450 - 200 - 50) / 2) = (200, 100).
     */
    private PointF getImageTranslation() {
        PointF offset = new PointF();
        try {
            offset = this.imageView.getTransForm();
        }
        catch (Throwable t) {
            t.printStackTrace();
            offset.set(0.0F, 0.0F);
        }
        return offset;
    }

    /**
     * After 500 ms clears processing and has the activity rebuild its options menu; the handler
     * runs on the looper of the calling thread.
     */
    private void scheduleMenuRefresh() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                EraserFragment.processing = false;
                if ((EraserFragment.this.activity != null) && (EraserFragment.this.isAdded()))
                    EraserFragment.this.activity.supportInvalidateOptionsMenu();
            }
        }
                , 500L);
    }

    /**
     * editMode is set to 1 before redrawing because redrawHistory adds the restore highlight only
     * while editMode is 2, so leaving restore mode this way removes the green overlay.
     */
    @Override
    public void setEraseMode() {
        if (this.editMode == 2) {
            this.editMode = 1;
            if (this.erasePaths.size() > 0) {
                redrawHistory(false);
            }
        }
        this.panMode = false;
        this.editMode = 1;
        this.brushView.setMode(1);
        this.brushView.invalidate();
    }

    /**
     * In flood mode the slider value becomes the tolerance and, when a seed exists, the fill is
     * rerun with pendingUndo so the previous fill is replaced. In every mode other than 3 it sets
     * the brush diameter to value plus 20, so 50 gives a 70-pixel brush with a 35-pixel cursor
     * radius.
     */
    @Override
    public void onPositionChanged(int value) {
        if (this.editMode == 4) {
            colorTolerance = value;
            if (!this.pixelSelected)
                return;
            this.pendingUndo = true;
            startFloodFill();
        } else if (this.editMode != 3) {
            brushSize = (value + 20.0F);
            this.brushView.cursorRadius = (brushSize / 2.0F);
            this.brushView.invalidate();
        }
    }

    /**
     * Rebuilds maskBitmap from workBitmap and then replays every history entry in order, oldest
     * first, so the display always equals baseline plus history. Passing true skips the restore
     * highlight and the view invalidation, which the background MaskBuildTask and onDestroyView
     * rely on.
     */
    public void redrawHistory(boolean skipRefresh) {
        try {
            this.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.maskCanvas.drawBitmap(this.workBitmap, 0.0F, 0.0F, null);
            for (int i = 0; i < this.erasePaths.size(); i++) {
                int w = this.strokeWidths.get(i).intValue();
                int type = this.strokeTypes.get(i).intValue();
                Paint paint = new Paint();
                if (type == 1) {
                    paint.setColor(0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    paint.setStrokeWidth(w);
                    this.maskCanvas.drawPath(this.erasePaths.get(i), paint);
                } else if (type == 2) {
                    paint.setStrokeWidth(w);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    BitmapShader shader = new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setColor(Color.WHITE);
                    paint.setShader(shader);
                    this.maskCanvas.drawPath(this.erasePaths.get(i), paint);
                }  else if (type == 6) {
                    // Flood-fill entries clear exactly the pixels recorded when the fill ran
                    // rather than filling again, so replay gives the same result whatever the
                    // tolerance is now.
                    if (this.maskBitmap != null) {
                        Vector points = this.pointHistory.get(i);
                        for (int p = 0; p < points.size(); p++) {
                            Point pt = (Point) points.get(p);
                            this.maskBitmap.setPixel(pt.x, pt.y, 0);
                        }

                    }

                }
                else if ((type == 7) && (this.maskBitmap != null)) {
                    Bitmap tempBitmap = this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
                    new Canvas(tempBitmap).drawBitmap(this.maskBitmap, 0.0F, 0.0F, null);
                    Canvas tc = new Canvas(this.maskBitmap);
                    tc.drawColor(0, PorterDuff.Mode.CLEAR);
                    Paint tp = new Paint();
                    tc.drawPath(this.erasePaths.get(i), tp);
                    tp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tc.drawBitmap(tempBitmap, 0.0F, 0.0F, tp);
                }
            }

            if (!skipRefresh) {
                // In restore mode the unedited image is drawn underneath, tinted green at alpha
                // 150, and the current mask laid back on top, so erased areas show as tinted
                // original that a restore stroke can paint back.
                if ((this.editMode == 2) && (this.maskBitmap != null) && (this.patternBitmap != null)) {
                    Bitmap hl = this.maskBitmap.copy(this.maskBitmap.getConfig(), false);
                    this.maskCanvas.drawBitmap(this.patternBitmap, 0.0F, 0.0F, null);
                    this.maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
                    this.maskCanvas.drawBitmap(hl, 0.0F, 0.0F, null);
                }
                this.imageView.invalidate();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Entering flood mode from another mode drops any old seed; staying in it keeps the seed so
     * slider changes can refill. editMode is set before redrawing so the restore highlight is
     * removed.
     */
    @Override
    public void setFloodMode() {
        if (this.editMode != 4)
            this.pixelSelected = false;
        if (this.editMode == 2) {
            this.editMode = 4;
            redrawHistory(false);
        }
        this.editMode = 4;
        this.panMode = false;
        this.brushView.setMode(2);
        this.brushView.invalidate();
    }

    @Override
    public void onPositionSelected(int value) {
        // Moves the brush's working point this many screen pixels above the finger.
        touchOffsetY = value;
        this.brushView.offsetY = touchOffsetY;
        this.brushView.invalidate();
    }

    /**
     * Same pattern as setEraseMode: editMode changes before the redraw so a restore highlight is
     * not redrawn.
     */
    @Override
    public void setCutoutMode() {
        if (this.editMode == 2) {
            this.editMode = 7;
            redrawHistory(false);
        }
        this.panMode = false;
        this.editMode = 7;
        this.brushView.setMode(3);
        this.brushView.invalidate();
    }

    @Override
    public void onPositionRemoved(int backgroundResId) {
        // The argument is used as a background resource id for the container.
        bgSelected = !bgSelected;
        containerView.setBackgroundResource(backgroundResId);
    }

    /**
     * Needs both the mask and the unedited image; the highlight is drawn only on entering restore
     * mode so repeated calls do not stack the tint. The brush view uses the same mode 1 as
     * erasing.
     */
    @Override
    public void setRestoreMode() {

        if ((this.maskBitmap == null) || (this.patternBitmap == null))
            return;
        try {
            if (this.editMode != 2) {
                Bitmap hl = this.maskBitmap.copy(this.maskBitmap.getConfig(), false);
                this.maskCanvas.drawBitmap(this.patternBitmap, 0.0F, 0.0F, null);
                this.maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
                this.maskCanvas.drawBitmap(hl, 0.0F, 0.0F, null);
            }
            this.panMode = false;
            this.editMode = 2;
            this.brushView.setMode(1);
            this.brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only turns on panMode; editMode is kept and resumes when a mode setter turns panMode off.
     */
    @Override
    public void setPanMode() {
        try {
            this.panMode = true;
            this.brushView.setMode(0);
            this.brushView.invalidate();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Clears all history, paints the unedited image over the mask and replaces workBitmap with a
     * new mutable copy of patternBitmap, so later redraws start from the unedited image.
     */
    @Override
    public void resetToSource() {

        if (this.patternBitmap == null)
            return;
        try {
            clearHistory();
            this.maskCanvas.drawBitmap(this.patternBitmap, 0.0F, 0.0F, null);
            if (this.workBitmap != null) {
                this.workBitmap.recycle();
                this.workBitmap = null;
            }
            this.workBitmap = this.patternBitmap.copy(this.patternBitmap.getConfig(), true);
            this.imageView.invalidate();
            this.pixelSelected = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A new stroke or fill makes the undone entries unreachable, so all four redo lists are
     * cleared together.
     */
    public void clearRedoHistory() {
        this.redoPointHistory.clear();
        this.redoPaths.clear();
        this.redoStrokeWidths.clear();
        this.redoTypes.clear();
        if ((this.activity != null) && (isAdded())) {
            this.activity.setRedoAlpha(0.5F);
            this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * If the newest entry is a fill, its pixels are copied back from patternBitmap into the mask
     * and the entry is dropped without going to the redo lists, so a retried fill replaces it.
     * Expects history to hold at least one entry.
     */
    public void undoFloodFill() {
        int i = this.erasePaths.size() - 1;
        int type = this.strokeTypes.get(i).intValue();
        if (type == 6) {
            Vector points = this.pointHistory.get(i);
            for (int p = 0; p < points.size(); p++) {
                Point pt = (Point) points.get(p);
                this.maskBitmap.setPixel(pt.x, pt.y, this.patternBitmap.getPixel(pt.x, pt.y));
            }

            this.pointHistory.remove(i);
            this.erasePaths.remove(i);
            this.strokeTypes.remove(i);
            this.strokeWidths.remove(i);
            if ((this.activity != null) && (isAdded()))
                this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
        }
    }

    /**
     * Moves the newest entry of each of the four lists onto the matching redo list, keeping their
     * indexes aligned, then rebuilds the display from workBitmap. Entries already folded into
     * workBitmap at the 150 cap cannot be undone.
     */
    @Override
    public void undo() {
        this.pixelSelected = false;

        int size = this.erasePaths.size();
        if (size != 0) {
            // Removing the last entry leaves nothing to undo, so the button is dimmed first.
            if (size == 1)
                if ((this.activity != null) && (isAdded()))
                    this.activity.setUndoAlpha(0.5F);

            this.redoPointHistory.add(this.pointHistory.remove(size - 1));
            this.redoPaths.add(this.erasePaths.remove(size - 1));
            this.redoTypes.add(this.strokeTypes.remove(size - 1));
            this.redoStrokeWidths.add(this.strokeWidths.remove(size - 1));

            if ((this.activity != null) && (isAdded()))
                this.activity.setRedoAlpha(1.0F);
            redrawHistory(false);
        }

        if ((this.activity != null) && (isAdded()))
            this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
    }

    /**
     * Mirror of undo: moves the newest redo entry back onto the history lists and redraws.
     */
    @Override
    public void redo() {
        this.pixelSelected = false;

        int size = this.redoPaths.size();
        if (size != 0) {
            if (size == 1)
                if ((this.activity != null) && (isAdded()))
                    this.activity.setRedoAlpha(0.5F);

            this.pointHistory.add(this.redoPointHistory.remove(size - 1));
            this.erasePaths.add(this.redoPaths.remove(size - 1));
            this.strokeTypes.add(this.redoTypes.remove(size - 1));
            this.strokeWidths.add(this.redoStrokeWidths.remove(size - 1));

            if ((this.activity != null) && (isAdded()))
                this.activity.setUndoAlpha(1.0F);
            redrawHistory(false);
        }

        if ((this.activity != null) && (isAdded()))
            this.activity.updateCounts(this.erasePaths.size(), this.redoPaths.size());
    }

    public void dismissProgress() {
        if (this.progressDialog != null)
            this.progressDialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The image loader is created here, before onViewCreated uses it for the background image.
        imageLoader = new GlideImageLoader(getActivity().getApplicationContext());
        Bundle args = getArguments();
        if (args != null)
        {
            imgFilePath = args.getString("img_file_path");
            bgImagePath = args.getString("bg_image");
            // A null path becomes an empty string so later checks need no null test.
            imgFilePath = imgFilePath != null ? imgFilePath.replace("file://", "") : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_eraser, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Recycles and nulls every bitmap, so nothing may draw with them after the view is gone.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        redrawHistory(true);
        if (workBitmap != null) {
            workBitmap.recycle();
            workBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (patternBitmap != null) {
            patternBitmap.recycle();
            patternBitmap = null;
        }

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }

    /**
     * Only request code 123, sent by MaskBuildTask, is handled here. Both storage permissions
     * start as 0, which means granted, and are overwritten by the actual results, so a permission
     * missing from the result arrays counts as granted. With both granted the prepared
     * resultBitmap is saved; otherwise a message is shown and the menu refresh clears processing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        if (requestCode != 123) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Map grantMap = new HashMap();
            grantMap.put("android.permission.READ_EXTERNAL_STORAGE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
            grantMap.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
            for (int i = 0; i < permissions.length; i++)
                grantMap.put(permissions[i], Integer.valueOf(grantResults[i]));
            if (
                    (((Integer) grantMap.get("android.permission.WRITE_EXTERNAL_STORAGE")).intValue() == PackageManager.PERMISSION_GRANTED) &&
                            (((Integer) grantMap.get("android.permission.READ_EXTERNAL_STORAGE")).intValue() == PackageManager.PERMISSION_GRANTED))
                new SaveImageTask().execute(new Bitmap[]{this.resultBitmap});
            else
            {
                Toast.makeText(getActivity(), R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
                scheduleMenuRefresh();
            }
        }
    }

    /**
     * Draws only when not panning and either one finger is down or the stroke has passed the move
     * threshold; otherwise the event goes to the image view for pinch and pan and any short stroke
     * in progress is discarded.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.touchX = event.getX();
        this.touchY = event.getY();
        int action = event.getAction();
        if ((!this.panMode) && ((event.getPointerCount() == 1) || (this.thresholdReached)))
        {
            // Down event (ACTION_DOWN is 0): resets gesture state and also forwards the event so
            // the image view keeps its own touch tracking in step.
            if (action == MotionEvent.ACTION_DOWN) {
                this.drewAnything = false;
                this.imageView.onTouchEvent(event);
                this.touchState = 1;
                this.moveCount = 0;
                this.thresholdReached = false;
                if ((this.editMode == 1) || (this.editMode == 2) || (this.editMode == 7)) {
                    float locationX = event.getX();
                    float locationY = event.getY();
                    try {
                        float zoom = getZoomLevel();
                        locationY = locationY - touchOffsetY;
                        // Starting a new stroke makes the redo entries invalid.
                        if (this.redoPaths.size() > 0) {
                            clearRedoHistory();
                        }
                        PointF offset = getImageTranslation();
                        int normalizedX = (int)((locationX - offset.x) / zoom);
                        int normalizedY = (int)((locationY - offset.y) / zoom);
                        this.currentPath.moveTo(normalizedX, normalizedY);

                        // The width is fixed in bitmap pixels for the whole stroke: a 70-pixel
                        // brush at zoom 2 gives a 35-pixel stroke.
                        this.strokeWidth = ((int)(brushSize / zoom));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Cutout also keeps the outline in screen coordinates, shifted up by the offset,
                // in brushView's path for live display.
                if (this.editMode == 7) {
                    this.brushView.path.reset();
                    this.brushView.path.moveTo(event.getX(), event.getY() - this.brushView.offsetY);
                }
                updateBrushCursor(event.getX(), event.getY());
                return true;
            }
            // Move event (ACTION_MOVE is 2): extends the stroke only after a handled down event.
            if (action == MotionEvent.ACTION_MOVE) {
                if (this.touchState == 1) {
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    if (this.editMode == 7) {
                        this.brushView.path.lineTo(event.getX(), event.getY() - this.brushView.offsetY);
                    }
                    updateBrushCursor(this.touchX, this.touchY);
                    // Flood mode only moves the cursor while the finger moves; the seed is taken
                    // on release.
                    if (this.editMode == 4)
                        return true;
                    if (this.maskBitmap != null) {
                        Bitmap bitmap = this.maskBitmap;
                        float locationX = this.touchX;
                        float locationY = this.touchY;
                        if (this.moveCount < this.moveThreshold) {
                            this.moveCount += 1;
                            if (this.moveCount == this.moveThreshold) {
                                this.thresholdReached = true;
                            }
                        }
                        float zoom = getZoomLevel();
                        locationY -= touchOffsetY;
                        PointF offset = getImageTranslation();
                        int newX = (int)((locationX - offset.x) / zoom);
                        int newY = (int)((locationY - offset.y) / zoom);
                        // Column and row 0 do not count as inside, so a stroke drawn only along
                        // the edges or outside the image is not committed.
                        if ((!this.drewAnything) && (newX > 0) && (newX < bitmap.getWidth()) && (newY > 0) && (newY < bitmap.getHeight()))
                        {
                            this.drewAnything = true;
                        }
                        this.currentPath.lineTo(newX, newY);
                    }
                    // Cutout draws nothing on the mask while moving; the outline is applied when
                    // the finger lifts.
                    if (this.editMode == 7) {
                        return true;
                    }
                    // The whole path so far is redrawn on every move; with SRC for erasing and the
                    // original-image shader for restoring, repeating a segment gives the same
                    // pixels, so this only adds the new segment visually.
                    try {
                        Paint paint = new Paint();
                        if (this.editMode == 1) {
                            paint.setStrokeWidth(this.strokeWidth);
                            paint.setColor(0);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                        } else if (this.editMode == 2) {
                            paint.setStrokeWidth(this.strokeWidth);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setAntiAlias(true);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            BitmapShader shader = new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            paint.setColor(Color.RED);
                            paint.setShader(shader);
                        }
                        this.maskCanvas.drawPath(this.currentPath, paint);
                        this.imageView.invalidate();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                return true;
            } else if ((action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP)) {
                if (this.touchState == 1) {
                    // In flood mode the release point, shifted up by the brush offset, becomes the
                    // seed; a point outside the bitmap leaves pixelSelected false and nothing is
                    // filled.
                    if (this.editMode == 4) {
                        float upX = event.getX();
                        float upY = event.getY();
                        if (this.maskBitmap != null) {
                            try {
                                int selectedPixel = this.maskBitmap.getPixel((int) upX, (int) (upY - this.brushView.offsetY));
                                new StringBuilder().append("Touch color: ").append(String.format(getString(R.string.hex_color), Integer.valueOf(selectedPixel & 0xFFFFFF)));
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            this.pixelSelected = false;
                            float zoom = getZoomLevel();
                            PointF offset = getImageTranslation();
                            int newX = (int)((upX - offset.x) / zoom);
                            int newY = (int)((upY - this.brushView.offsetY - offset.y) / zoom);
                            if ((newX >= 0) && (newX < this.maskBitmap.getWidth()) && (newY >= 0) && (newY < this.maskBitmap.getHeight())) {
                                this.pixelSelected = true;
                                this.selectedX = newX;
                                this.selectedY = newY;
                                // A new seed means a new fill entry, so the previous fill is kept
                                // rather than replaced.
                                this.pendingUndo = false;
                                startFloodFill();
                            }
                        }
                    } else if (this.editMode != 3) {
                        // A tap with no move events records nothing.
                        if (((this.editMode == 1) || (this.editMode == 2) || (this.editMode == 7)) && (this.moveCount > 0)) {
                            if (this.editMode == 7) {
                                this.brushView.path.reset();
                                brushView.invalidate();
                                // Same keep-inside step as applyStrokesToWork: the path is filled
                                // with the default fill style, which closes it implicitly, and the
                                // saved pixels are drawn back with SRC_IN.
                                if (this.drewAnything) {
                                    if(maskBitmap!=null) {
                                        try {
                                            Bitmap tempBitmap = this.maskBitmap.copy(this.maskBitmap.getConfig(), true);
                                            new Canvas(tempBitmap).drawBitmap(this.maskBitmap, 0.0F, 0.0F, null);
                                            this.maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                            Paint p = new Paint();
                                            p.setAntiAlias(true);
                                            this.maskCanvas.drawPath(this.currentPath, p);
                                            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                            this.maskCanvas.drawBitmap(tempBitmap, 0.0F, 0.0F, p);
                                            this.imageView.invalidate();
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                }

                            }
                            if (this.drewAnything)
                                saveUndoState();
                        }
                    }
                }

                // Resets gesture state so the next down event starts clean.
                this.thresholdReached = false;
                this.moveCount = 0;
                this.touchState = 0;
                return true;
            }else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
                this.touchState = 0;
                return true;
            }
            return false;
        } else if (this.moveCount > 0) {
            if ((this.editMode == 1) || (this.editMode == 2)) {
                redrawHistory(false);
                this.currentPath.reset();
            }  else if (this.editMode == 7) {
                this.brushView.path.reset();
                this.brushView.invalidate();
                this.currentPath.reset();
            }

            this.moveCount = 0;
        }
        this.imageView.onTouchEvent(event);
        this.touchState = 0;
        return true;
    }

    // Events attached to a view here in onViewCreated()
    // Variables initialized here in onViewCreated()
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        containerView = (LinearLayout) view.findViewById(R.id.container_view);
        brushView = (BrushView) view.findViewById(R.id.imgBrush);
        imageView = (TouchImageView) view.findViewById(R.id.imgTouchView);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
        bgImageView = (ImageView) view.findViewById(R.id.bgImageView);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // All history lists and gesture state are created here, which is why the mode setters,
        // undo, redo and onTouch need the view to have been created first.
        this.currentPath = new Path();
        this.currentPoints = new Vector();
        this.panMode = false;
        this.moveThreshold = 20;
        this.erasePaths = new ArrayList();
        this.strokeTypes = new Vector();
        this.strokeWidths = new Vector();
        this.touchState = 0;
        this.editMode = 1;
        // The static brush size and touch offset are reset so values from an earlier fragment do
        // not carry over.
        brushSize = 70.0F;
        touchOffsetY = 200;
        this.touchX = 0.0F;
        this.touchY = 0.0F;
        this.pointHistory = new ArrayList();
        this.redoPointHistory = new ArrayList();
        this.redoPaths = new ArrayList();
        this.redoTypes = new Vector();
        this.redoStrokeWidths = new Vector();
        activity = (EraserActivity)getActivity();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        this.screenSize = new Point();

        float density = getResources().getDisplayMetrics().density;
        display.getSize(this.screenSize);
        TypedValue tv = new TypedValue();
        int actionH = 0;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionH = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        // For example a 2000-pixel-tall display with footers of 150 and 100 pixels and a 112-pixel
        // action bar leaves 1638 pixels.
        this.containerHeight = (this.screenSize.y - DimenUtils.getDimensionPixels(getActivity(), R.dimen.main_footer_height) - DimenUtils.getDimensionPixels(getActivity(), R.dimen.sbmain_footer_height) - actionH);

        // If the file cannot be loaded a placeholder drawable is edited instead; if that also
        // fails the activity is closed.
        if (!loadSourceImage(this.imgFilePath)) {
            Snackbar.make(this.imageView, R.string.err_process_img, Snackbar.LENGTH_SHORT).show();
            try {
                this.sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_img_loader);
            }
            catch (Throwable t) {
                t.printStackTrace();
                this.sourceBitmap = null;
            }
        }
        if (this.sourceBitmap == null) {
            Toast.makeText(getActivity(), R.string.err_process_img, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }  else {

            // The optional background image loads asynchronously; the spinner is hidden whether
            // loading succeeds or fails.
            if (bgImagePath != null && bgImagePath.length() != 0) {
                loadingBar.setVisibility(View.VISIBLE);
                imageLoader.loadImage(bgImageView, bgImagePath, new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onResourceReady() {
                        loadingBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        loadingBar.setVisibility(View.GONE);
                        return false;
                    }
                });
            } else {
                loadingBar.setVisibility(View.GONE);
            }

            // Builds the bitmap chain: patternBitmap is the screen-sized image, workBitmap its
            // mutable ARGB_8888 copy, and maskBitmap a new bitmap of the same size with workBitmap
            // drawn in, shown by the image view. Any failure closes the activity.
            try {
                this.usingScaledSource = false;
                if (this.patternBitmap != null) {
                    this.patternBitmap.recycle();
                    this.patternBitmap = null;
                }
                if (this.maskBitmap != null) {
                    this.maskBitmap.recycle();
                    this.maskBitmap = null;
                }
                this.maskCanvas = null;
                this.patternBitmap = buildScaledSource();
                this.workBitmap = this.patternBitmap.copy(Bitmap.Config.ARGB_8888, true);
                this.maskBitmap = Bitmap.createBitmap(this.workBitmap.getWidth(), this.workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                this.maskCanvas = new Canvas(this.maskBitmap);
                this.maskCanvas.drawBitmap(this.workBitmap, 0.0F, 0.0F, null);
                this.imageView.setImageBitmap(this.maskBitmap);
            } catch (Throwable t) {
                t.printStackTrace();
                Toast.makeText(getActivity(), R.string.err_process_img, Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
            imageView.setOnTouchListener(this);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // The tool menu child fragment sends its mode and slider callbacks back to this
            // fragment.
            EditorToolMenuFragment editorToolMenuFragment = EditorToolMenuFragment.newInstance(this);
            editorToolMenuFragment.toolListener = this;
            ft.replace(R.id.menu_footer, editorToolMenuFragment).commit();
            // Also sets the undo and redo buttons to their disabled state.
            clearHistory();
            if (activity != null && isAdded())
                this.activity.editor = this;
            // Places the brush cursor at the middle of the screen before the first touch.
            updateBrushCursor(this.screenSize.x / 2, this.screenSize.y / 2);
        }
    }

    /**
     * Writes one bitmap as a PNG off the UI thread and, when a path comes back, returns it to the
     * activity as its result under "img_file_path".
     */
    private class SaveImageTask extends AsyncTask
    {

        private SaveImageTask()
        {
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            Bitmap allParams[];
            SimpleDateFormat dateFormat;
            String fileName;
            String savedPath;
            allParams = (Bitmap[])params;
            dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
            fileName = dateFormat.format(new Date());
            // With no source path the saved name is built from "BackgroundChanger_" and the
            // current time formatted as ddMMyyyy_HHmmss.
            if (imgFilePath == null || imgFilePath.length() == 0)
                imgFilePath = (new StringBuilder()).append("BackgroundChanger_").append(fileName).toString();
            // The base name passed on is the source file's name without its extension.
            savedPath = FileUtils.saveBitmapWithTimestamp(getActivity(), allParams[0], "BackgroundChanger", FileUtils.stripExtension(FileUtils.getFileName(imgFilePath)), android.graphics.Bitmap.CompressFormat.PNG);
            return savedPath;
        }

        @Override
        protected void onPostExecute(Object object)
        {
            String savedPath;
            savedPath = (String)object;
            super.onPostExecute(savedPath);
            // Always scheduled, so processing is cleared whether or not the save succeeded.
            scheduleMenuRefresh();
            if(savedPath != null && savedPath.length() > 0) {
                if((activity != null) && isAdded()) {
                    Intent it = new Intent(activity, BackgroundActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("img_file_path", savedPath);
                    it.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, it);
                    activity.finish();
                }
            } else {
                Snackbar.make(imageView, R.string.err_save_img, Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Marks a save in progress once and has the activity rebuild its menu.
            if (!processing)
            {
                processing = true;
                if (activity != null && isAdded())
                    activity.supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Scanline flood fill on maskBitmap, run off the UI thread, that clears every connected pixel
     * similar to the seed and records each cleared pixel in currentPoints so the fill can be
     * undone and replayed.
     */
    private class FloodFillTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params)
        {

            Point point = new Point(selectedX, selectedY);
            int selectedPixel = maskBitmap.getPixel(selectedX, selectedY);
            Bitmap bitmap = maskBitmap;

            // The seed is checked again because the mask may have changed since startFloodFill.
            if (selectedPixel == 0) {
                pixelSelected = false;
                return null;
            }
            try
            {
                // Each queued point that still matches is spread left and right along its row,
                // clearing pixels and queueing matching neighbours above and below. Cleared pixels
                // become 0, which never matches, so a pixel is never cleared twice even if queued
                // several times. With a seed at x = 5 and matching pixels from 2 to 9, the left
                // loop clears 5, 4, 3 and 2 and the right loop, starting at 6, clears 6 to 9.
                Queue queue = new LinkedList();
                queue.add(point);
                while(queue.size() > 0)
                {
                    Point left = (Point)queue.poll();
                    if(isColorSimilar(bitmap.getPixel(left.x, left.y), selectedPixel))
                    {
                        Point right = new Point(left.x + 1, left.y);
                        while(left.x >= 0 && isColorSimilar(bitmap.getPixel(left.x, left.y), selectedPixel))
                        {
                            bitmap.setPixel(left.x, left.y, 0);
                            currentPoints.add(new Point(left.x, left.y));
                            if(left.y > 0 && isColorSimilar(bitmap.getPixel(left.x, left.y - 1), selectedPixel))
                                queue.add(new Point(left.x, left.y - 1));
                            if(left.y < bitmap.getHeight() - 1 && isColorSimilar(bitmap.getPixel(left.x, left.y + 1), selectedPixel))
                                queue.add(new Point(left.x, left.y + 1));
                            left.x--;
                        }
                        while(right.x < bitmap.getWidth() && isColorSimilar(bitmap.getPixel(right.x, right.y), selectedPixel))
                        {
                            bitmap.setPixel(right.x, right.y, 0);
                            currentPoints.add(new Point(right.x, right.y));
                            if(right.y > 0 && isColorSimilar(bitmap.getPixel(right.x, right.y - 1), selectedPixel))
                                queue.add(new Point(right.x, right.y - 1));
                            if(right.y < bitmap.getHeight() - 1 && isColorSimilar(bitmap.getPixel(right.x, right.y + 1), selectedPixel))
                                queue.add(new Point(right.x, right.y + 1));
                            right.x++;
                        }
                    }
                }
            } catch (Throwable t)
            {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled(Object result)
        {
            super.onCancelled((Void)result);
        }

        /**
         * A completed fill becomes a history entry of type 6, redo history is dropped and undo is
         * enabled; the spinner is dismissed in every case.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute((Void)result);
            if(pixelSelected)
            {
                saveUndoState();
                clearRedoHistory();
                if((activity != null) && isAdded())
                {
                    activity.setUndoAlpha(1.0F);
                    activity.setRedoAlpha(0.5F);
                }
            }
            dismissProgress();
        }

        /**
         * Shows a non-cancelable spinner, reusing one dialog across fills.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(progressDialog == null)
            {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else
            if(!progressDialog.isShowing())
                progressDialog.show();
            // The previous fill is undone here on the UI thread before the background fill starts,
            // so the new fill reads the restored pixels.
            if(pendingUndo)
                undoFloodFill();
        }

        @Override
        protected void onProgressUpdate(Object values[])
        {
            super.onProgressUpdate((Integer[])values);
        }

        private FloodFillTask()
        {
        }

    }

    /**
     * Builds resultBitmap from the edited mask off the UI thread, then checks storage permissions
     * and starts SaveImageTask.
     */
    public class MaskBuildTask extends AsyncTask
    {

        private Void buildMask()
        {
            if (maskBitmap == null)
                return null;
            try {
                Bitmap mask = maskBitmap;
                if (editMode == 2) {
                    // In restore mode the mask is rebuilt without view updates, since this runs on
                    // a background thread; the result is built from that clean copy, and the
                    // highlight layers are drawn onto the shown mask again.
                    redrawHistory(true);
                    Bitmap hl = maskBitmap.copy(maskBitmap.getConfig(), false);
                    mask = hl;
                    maskCanvas.drawBitmap(patternBitmap, 0.0F, 0.0F, null);
                    maskCanvas.drawColor(Color.argb(150, 0, 255, 20));
                    maskCanvas.drawBitmap(hl, 0.0F, 0.0F, null);
                }

                // Scaled case: an opaque white bitmap at source size has the stretched mask cut
                // out of it with DST_OUT, leaving white only where the mask was erased; that white
                // is then cut out of a copy of the source. A 1080 by 810 mask over a 4000 by 3000
                // source maps each mask pixel to about 3.7 source pixels in each direction.
                if (usingScaledSource) {
                    try
                    {
                        Bitmap maskLarge = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                        Canvas cv = new Canvas(maskLarge);
                        Paint paint = new Paint();
                        paint.setColor(Color.argb(255, 255, 255, 255));
                        Rect src = new Rect(0, 0, mask.getWidth(), mask.getHeight());
                        Rect dst = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        cv.drawRect(dst, paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        cv.drawBitmap(mask, src, dst, paint);
                        resultBitmap = null;
                        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
                        cv = new Canvas(resultBitmap);
                        cv.drawBitmap(sourceBitmap, 0.0F, 0.0F, null);
                        Paint p = new Paint();
                        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        cv.drawBitmap(maskLarge, 0.0F, 0.0F, p);
                    }
                    catch (Throwable t2)
                    {
                        t2.printStackTrace();
                    }
                } else {
                    // Unscaled case: the mask already has the source's size, so it is copied as
                    // the result.
                    resultBitmap = null;
                    resultBitmap = mask.copy(mask.getConfig(), true);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return buildMask();
        }

        /**
         * A result that could not be built, for example for lack of memory, is reported as a
         * failed save. Missing storage permissions are requested with code 123, which
         * onRequestPermissionsResult handles; otherwise the result is saved at once.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute((Void)result);
            if (resultBitmap == null) {
                Snackbar.make(imageView, R.string.err_save_img, Snackbar.LENGTH_SHORT).show();
                scheduleMenuRefresh();
                return;
            }
            List missingPermissions;
            missingPermissions = new ArrayList();
            addMissingPermission(missingPermissions, "android.permission.READ_EXTERNAL_STORAGE");
            addMissingPermission(missingPermissions, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (missingPermissions.size() > 0)
                requestPermissions((String[])missingPermissions.toArray(new String[missingPermissions.size()]), 123);
            else
                (new SaveImageTask()).execute(new Bitmap[] {resultBitmap});
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Marks processing before the background work starts so the activity can rebuild its
            // menu.
            processing = true;
            if (getActivity() != null && isAdded()) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        public MaskBuildTask()
        {
        }
    }
}
