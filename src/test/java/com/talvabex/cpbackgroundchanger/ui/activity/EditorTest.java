/*
 * J6 custom sizes, J7 editor and J8 eraser: a blank design of a chosen size, a photo cut out in the
 * eraser, a quote restyled, and the saved picture recorded as a design.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvabex.cpbackgroundchanger.R;
import com.talvabex.cpbackgroundchanger.database.providers.BusinessCardContentProvider;
import com.talvabex.cpbackgroundchanger.ui.view.TouchImageView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.Backend;
import unnamed.CustomRatioFragment;
import unnamed.QuoteListFragment;
import unnamed.SavedDesignsFragment;

/**
 * Native graphics mode gives real bitmap pixels, PNG encoding and decoding, which the pixel
 * assertions in this class depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends Backend {
    /**
     * The colour a blank design gets. It is checked both on the editor's background view and in
     * the pixels of the saved picture.
     */
    private static final int DESIGN_COLOR = Color.parseColor("#afa8b8");

    /**
     * Holds the PNG files that photo writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Both storage permissions are granted before every test, so the pick, erase and save flows
     * run without waiting on a permission prompt.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the full setup lifecycle, then one Backend.run round, so that work queued during setup
     * has its chance before the test looks at the screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.run(1);
        return activity;
    }

    /**
     * Reads from the application's shadow, so it sees activities started from any screen; each
     * call takes one intent from the queue.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The custom sizes screen as the categories tab opens it; a tap on size n opens the editor. */
    private static BackgroundActivity editorForCustomSize(int n) throws Exception {
        // The custom sizes screen is a BaseFragmentActivity that receives its fragment as the
        // serializable EXTRA_FRAGMENT_SIGNUP extra. The tap goes to the ratioImage inside row n,
        // not to the row itself, and the editor is then opened from the intent that tap started.
        Intent sizes = new Intent(RuntimeEnvironment.getApplication(), BaseFragmentActivity.class)
                .putExtra("EXTRA_FRAGMENT_SIGNUP", new CustomRatioFragment());
        RecyclerView list = open(BaseFragmentActivity.class, sizes).findViewById(R.id.listAllCustomRatio);
        list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.ratioImage).performClick();
        return open(BackgroundActivity.class, next());
    }

    /** A PNG the test writes as the gallery's photo: w x h of colour, then bands {fromX, toX, colour}. */
    private File photo(int w, int h, int color, int[]... bands) throws Exception {
        // Bands fill whole columns from fromX up to but not including toX, at every row. Example:
        // photo(100, 100, RED, {0, 50, TRANSPARENT}) gives columns 0 to 49 transparent and 50 to
        // 99 red. PNG is lossless, so the quality value 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int[] band : bands) {
            for (int x = band[0]; x < band[1]; x++) {
                for (int y = 0; y < h; y++) {
                    bitmap.setPixel(x, y, band[2]);
                }
            }
        }
        File file = File.createTempFile("photo", ".png", temp.getRoot());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Photo, then the gallery's answer: returns the eraser's intent that the editor starts. */
    private static Intent pickPhoto(BackgroundActivity editor, File file) {
        // The photo button must ask for ACTION_GET_CONTENT for a result. The test answers with a
        // file URI for the photo, and the editor must then start EraserActivity for a result as
        // well.
        editor.findViewById(R.id.btnBgPhoto).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent eraser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        return eraser;
    }

    private static Bitmap mask(EraserActivity eraser) {
        // Returns the bitmap the eraser's view draws; the tests keep this one object and read its
        // pixels after each touch, so they rely on the tools changing it in place.
        return ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.imgTouchView)).getDrawable()).getBitmap();
    }

    /** Touches the eraser's image so that the tool acts at bitmap point (x, y), above the finger. */
    private static void touch(EraserActivity eraser, int action, float x, float y) {
        // Maps a bitmap point to view coordinates: offset plus point times zoom, with 200 added to
        // y so that the tool lands above the finger. Example: offset (10, 20), zoom 2 and point
        // (50, 100) give an event at (110, 420).
        TouchImageView view = eraser.findViewById(R.id.imgTouchView);
        PointF offset = view.getTransForm();
        float zoom = view.getCurrentZoom();
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, offset.x + x * zoom, offset.y + y * zoom + 200, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a rectangular outline from bitmap point (x1, y1) to (x2, y2), leaving the finger down. */
    private static void outline(EraserActivity eraser, float x1, float y1, float x2, float y2) {
        // Down at the first corner, then four moves around the rectangle back to the start; there
        // is no up, so the caller decides how the stroke ends.
        touch(eraser, MotionEvent.ACTION_DOWN, x1, y1);
        touch(eraser, MotionEvent.ACTION_MOVE, x2, y1);
        touch(eraser, MotionEvent.ACTION_MOVE, x2, y2);
        touch(eraser, MotionEvent.ACTION_MOVE, x1, y2);
        touch(eraser, MotionEvent.ACTION_MOVE, x1, y1);
    }

    /** A second finger goes down on the eraser's image and lifts again. */
    private static void secondFinger(EraserActivity eraser) {
        // Pointer 0 stays at (0, 0) with id 0, and pointer 1 has id 1 at (100, 100). The action
        // carries pointer index 1 in its index bits, so the down and the up both refer to the
        // second finger.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = at[1].y = 100;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP}) {
            // Arguments after the coordinates: meta state 0, button state 0, x and y precision 1,
            // device 0, edge flags 0, source 0, flags 0.
            MotionEvent event = MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            eraser.findViewById(R.id.imgTouchView).dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aCustomSizeOpensTheEditorWithACanvasOfThatSizeAndColour() throws Exception {
        // Custom size 2 opens a canvas that is scaled to fit the screen, so only its ratio is
        // checked, 1200 / 628 ≈ 1.91, to within 0.01.
        BackgroundActivity editor = editorForCustomSize(2); // Facebook Post, 1200 x 628
        View canvas = editor.findViewById(R.id.bgCanvas);
        assertEquals(1200 / 628.0, canvas.getWidth() / (double) canvas.getHeight(), 0.01);
        assertEquals(DESIGN_COLOR, ((ColorDrawable) editor.findViewById(R.id.bgImage).getBackground()).getColor());
    }

    @Test
    public void aPhotoGoesThroughTheEraserAndComesBackOverTheBackgroundAlsoSavedInRestore() throws Exception {
        BackgroundActivity editor = editorForCustomSize(0);
        EraserActivity eraser = open(EraserActivity.class, pickPhoto(editor, photo(200, 300, Color.BLUE)));
        eraser.findViewById(R.id.btn_eraser).performClick();
        Bitmap mask = mask(eraser);
        int w = mask.getWidth(), h = mask.getHeight();

        // A horizontal stroke at mid-height from 20 % to 80 % of the width, moved in 10 % steps.
        // Adding floats can stop the loop just short of 80 %, so the up event at 80 % ends the
        // stroke. The centre must be cleared, while a point a tenth of the way down stays blue.
        touch(eraser, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2f);
        for (float x = w * 0.2f; x <= w * 0.8f; x += w * 0.1f) {
            touch(eraser, MotionEvent.ACTION_MOVE, x, h / 2f);
        }
        touch(eraser, MotionEvent.ACTION_UP, w * 0.8f, h / 2f);
        assertEquals(0, Color.alpha(mask.getPixel(w / 2, h / 2)));
        assertEquals(Color.BLUE, mask.getPixel(w / 2, h / 10));
        // One stroke is one undo step; undo restores the centre and moves the step to redo, and
        // redo clears it again.
        assertEquals("1", text(eraser, R.id.txtUndoCount));

        eraser.findViewById(R.id.btnUndo).performClick();
        assertEquals(Color.BLUE, mask.getPixel(w / 2, h / 2));
        assertEquals("0", text(eraser, R.id.txtUndoCount));
        assertEquals("1", text(eraser, R.id.txtRedoCount));
        eraser.findViewById(R.id.btnRedo).performClick();
        assertEquals(0, Color.alpha(mask.getPixel(w / 2, h / 2)));

        eraser.findViewById(R.id.btn_restore).performClick(); // saved as in the other modes
        eraser.findViewById(R.id.btnEraserSave).performClick();
        // Save ends the eraser; the test waits until it is finishing before reading the result
        // code and the file path.
        Backend.await(eraser::isFinishing);
        Intent result = shadowOf(eraser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Bitmap cutout = BitmapFactory.decodeFile(result.getStringExtra("img_file_path"));
        // The written file must keep the erased centre transparent and the untouched top blue,
        // just as the mask showed.
        assertEquals(0, Color.alpha(cutout.getPixel(cutout.getWidth() / 2, cutout.getHeight() / 2)));
        assertEquals(Color.BLUE, cutout.getPixel(cutout.getWidth() / 2, cutout.getHeight() / 10));

        // The eraser's own intent is the request the editor sent, so passing it back delivers the
        // result to the editor's handler.
        shadowOf(editor).receiveResult(eraser.getIntent(), Activity.RESULT_OK, result);
        ImageView photoView = editor.findViewById(R.id.bgPhoto);
        Backend.await(() -> photoView.getDrawable() != null);
        assertEquals(View.VISIBLE, photoView.getVisibility());
        assertNotNull(photoView.getDrawable());
    }

    @Test
    public void aLassoOutlineCancelledByASecondFingerIsDroppedAndResetKeepsTheLassoLit() throws Exception {
        EraserActivity eraser = open(EraserActivity.class, pickPhoto(editorForCustomSize(0), photo(200, 300, Color.BLUE)));
        eraser.findViewById(R.id.btn_lasso).performClick();
        Bitmap mask = mask(eraser);
        int w = mask.getWidth(), h = mask.getHeight();
        // The first outline, from 10 % to 40 %, is cut off by a second finger, and only the
        // outline from 60 % to 90 % is completed. That leaves one undo step: the inside of the
        // kept outline stays blue, and the point inside the dropped outline, which lies outside
        // the kept one, is cleared.
        outline(eraser, w * 0.1f, h * 0.1f, w * 0.4f, h * 0.4f);
        secondFinger(eraser); // before twenty moves: the outline is dropped for the zoom
        touch(eraser, MotionEvent.ACTION_UP, w * 0.1f, h * 0.1f);
        outline(eraser, w * 0.6f, h * 0.6f, w * 0.9f, h * 0.9f);
        touch(eraser, MotionEvent.ACTION_UP, w * 0.6f, h * 0.6f);

        assertEquals("1", text(eraser, R.id.txtUndoCount));
        assertEquals(Color.BLUE, mask.getPixel((int) (w * 0.75f), (int) (h * 0.75f)));
        assertEquals(0, Color.alpha(mask.getPixel((int) (w * 0.25f), (int) (h * 0.25f))));

        // After reset, the lasso label must still show the pressed colour, so the lasso stays the
        // chosen tool.
        eraser.findViewById(R.id.btn_reset).performClick();
        Backend.run(1);
        assertEquals(ContextCompat.getColor(eraser, R.color.color_eraser_tool_label_press),
                ((TextView) eraser.findViewById(R.id.tv_lasso)).getCurrentTextColor());
    }

    @Test
    public void theAutoModeClearsPixelsWithinTheToleranceToTheEdgesAndKeepsTheOthers() throws Exception {
        // 0x808080 with a 0x909090 band (16 apart: within 25) and a 0xA08080 band (32 apart in red).
        File file = photo(200, 300, 0xFF808080, new int[]{60, 100, 0xFF909090}, new int[]{140, 170, 0xFFA08080});
        EraserActivity eraser = open(EraserActivity.class, pickPhoto(editorForCustomSize(0), file));
        eraser.findViewById(R.id.btn_auto).performClick();
        Bitmap mask = mask(eraser);
        // sx maps the 200-pixel photo width to the mask width and is also used for y, since the
        // photo is scaled evenly; y = 150 is the photo's middle row.
        float sx = mask.getWidth() / 200f;
        // A tap at x = 20 on the grey base spreads through connected pixels within tolerance. It
        // crosses the 0x909090 band and reaches x = 0, but stops at the 0xA08080 band, so the same
        // grey at x = 185 beyond that band survives.
        touch(eraser, MotionEvent.ACTION_DOWN, 20 * sx, 150 * sx);
        touch(eraser, MotionEvent.ACTION_UP, 20 * sx, 150 * sx);
        // The auto fill is waited for through the undo counter rather than a fixed number of
        // rounds.
        Backend.await(() -> "1".equals(text(eraser, R.id.txtUndoCount)));

        int y = (int) (150 * sx);
        // A cleared pixel reads as 0, transparent black, so the whole colour is compared, not only
        // the alpha.
        assertEquals(0, mask.getPixel((int) (20 * sx), y));
        assertEquals(0, mask.getPixel((int) (80 * sx), y));
        assertEquals(0, mask.getPixel((int) (120 * sx), y));
        assertEquals(0xFFA08080, mask.getPixel((int) (155 * sx), y));
        assertEquals(0xFF808080, mask.getPixel((int) (185 * sx), y)); // beyond the kept band
        assertEquals(0, mask.getPixel(0, y));

        // A second tap, on the grey to the right of the band, clears that side out to the last
        // column, and the band still stays.
        touch(eraser, MotionEvent.ACTION_DOWN, 185 * sx, 150 * sx);
        touch(eraser, MotionEvent.ACTION_UP, 185 * sx, 150 * sx);
        Backend.await(() -> "2".equals(text(eraser, R.id.txtUndoCount)));
        assertEquals(0, mask.getPixel(mask.getWidth() - 1, y));
        assertEquals(0xFFA08080, mask.getPixel((int) (155 * sx), y));
    }

    @Test
    public void aQuoteComesBackAsTextAndTheRowsRestyleItWithTheWholeCanvasShown() throws Exception {
        BackgroundActivity editor = editorForCustomSize(1); // Instagram Story, 1080 x 1920
        editor.findViewById(R.id.btnBgText).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The text button requests the quote list as a QuoteListFragment inside
        // BaseFragmentActivity, the same way the sizes screen is hosted.
        assertTrue(request.getSerializableExtra("EXTRA_FRAGMENT_SIGNUP") instanceof QuoteListFragment);
        BaseFragmentActivity quotes = open(BaseFragmentActivity.class, request);
        RecyclerView list = quotes.findViewById(R.id.listAllTemplate);
        // After a tap on row 0 and one round, row 1 holds the quote to choose; its text is read
        // before the tap that picks it and finishes the quote screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.run(1);
        String quote = ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(quotes.isFinishing());

        shadowOf(editor).receiveResult(request, shadowOf(quotes).getResultCode(), shadowOf(quotes).getResultIntent());
        Backend.run(1);
        TextView quoteView = editor.findViewById(R.id.bgQuote);
        assertEquals(quote, quoteView.getText().toString());
        assertEquals(View.VISIBLE, quoteView.getVisibility());
        View canvas = editor.findViewById(R.id.bgCanvas);
        // The 1080 x 1920 canvas must fit wholly within the work area's height while keeping its
        // ratio, 0.5625, to within 0.01.
        assertTrue(canvas.getHeight() <= editor.findViewById(R.id.bgWorkArea).getHeight());
        assertEquals(1080 / 1920.0, canvas.getWidth() / (double) canvas.getHeight(), 0.01);

        ((RecyclerView) editor.findViewById(R.id.bgColorList)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Color.parseColor("#F44336"), quoteView.getCurrentTextColor());
        ((RecyclerView) editor.findViewById(R.id.bgFontList)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Typeface.MONOSPACE, quoteView.getTypeface());
    }

    @Test
    public void saveWritesThePictureAddsOneSavedDesignAndOpensTheShareScreen() throws Exception {
        // A featured row shares the table; My Designs must not list it.
        ContentValues featured = new ContentValues();
        featured.put("img_id", 1);
        featured.put("original_compressed_img", server.url() + "/images/sunset.png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(BusinessCardContentProvider.CONTENT_URI, featured);

        BackgroundActivity editor = editorForCustomSize(2); // 1200 x 628
        // The photo's left half is transparent and its right half red; the eraser's result is
        // handed straight to the editor without running the eraser.
        File cutout = photo(100, 100, Color.RED, new int[]{0, 50, Color.TRANSPARENT});
        Intent eraser = pickPhoto(editor, cutout);
        shadowOf(editor).receiveResult(eraser, Activity.RESULT_OK, new Intent().putExtra("img_file_path", cutout.getPath()));
        Backend.await(() -> ((ImageView) editor.findViewById(R.id.bgPhoto)).getDrawable() != null);

        // Earlier starts are cleared, so the next intent found after save is the one the save
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        editor.findViewById(R.id.btnBgSave).performClick();
        Intent[] share = new Intent[1];
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        Backend.await(() -> (share[0] = next()) != null);
        assertEquals(ShareImgActivity.class.getName(), share[0].getComponent().getClassName());
        String path = share[0].getStringExtra("img_file_path");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(1200, saved.getWidth());
        assertEquals(628, saved.getHeight());
        // All three points are on row 314, the middle of 628. The background and the erased half
        // both show the design colour, and the red half shows the cut-out.
        assertEquals(DESIGN_COLOR, saved.getPixel(100, 314));   // background left of the photo
        assertEquals(DESIGN_COLOR, saved.getPixel(450, 314));   // the photo's erased half
        assertEquals(Color.RED, saved.getPixel(800, 314));      // the cut-out
        // Exactly one row must have the saved file's path as its url.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(
                BusinessCardContentProvider.CONTENT_URI, null, "url = ?", new String[]{path}, null)) {
            assertEquals(1, rows.getCount());
        }

        Intent main = new Intent(RuntimeEnvironment.getApplication(), NEWCatalogMainActivity.class).putExtra("showDialog", 1);
        NEWCatalogMainActivity catalog = open(NEWCatalogMainActivity.class, main);
        ((TabLayout) catalog.findViewById(R.id.tabs)).getTabAt(2).select();
        Backend.run(3);
        for (Fragment tab : catalog.getSupportFragmentManager().getFragments()) {
            if (tab instanceof SavedDesignsFragment) {
                RecyclerView designs = tab.getView().findViewById(R.id.listAllImgByCat);
                assertEquals(1, designs.getAdapter().getItemCount());
                return;
            }
        }
        // Reached only when no SavedDesignsFragment is attached.
        throw new AssertionError("no My Designs tab");
    }
}
