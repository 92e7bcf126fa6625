/*
 * The editor. It shows the background it was started with: the image at the "bg_image" URL or,
 * when "is_custom_design" is 1, a blank canvas of the size and background colour of the
 * TemplateDesign in "json_obj". Photo picks an image from the gallery, copies it to the cache and
 * sends it with the background to EraserActivity; the cut-out PNG that comes back under
 * "img_file_path" stands over the background. Text opens QuoteListFragment in BaseFragmentActivity;
 * the quote that comes back under QuoteListFragment.EXTRA_SELECTED_QUOTE stands over the
 * background, and the colour and font rows restyle it. Save draws the canvas (background, photo
 * and text) into one bitmap, at the design's own size for a custom design, writes it as a PNG,
 * records it as a saved design and opens ShareImgActivity with its path.
 */
package com.talvabex.cpbackgroundchanger.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvabex.cpbackgroundchanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.ColorAdapter;
import unnamed.FileUtils;
import unnamed.FontAdapter;
import unnamed.FontEntry;
import unnamed.GlideImageLoader;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ItemClickListener;
import unnamed.QuoteListFragment;
import unnamed.TemplateDesign;
import unnamed.ValueHolder;
import unnamed.WallpaperInserter;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_PHOTO = 101;
    private static final int REQUEST_ERASER = 102;
    private static final int REQUEST_QUOTE = 103;
    private static final int REQUEST_STORAGE = 104;

    /**
     * The background's URL; null for a custom design, which then has design instead.
     */
    private String bgImage;
    private TemplateDesign design;
    /** The background's size, which the canvas keeps the ratio of; 0 until it is known. */
    private float bgWidth, bgHeight;
    private View workArea;
    private View canvasView;
    private ImageView bgView;
    private ImageView photoView;
    private TextView quoteView;
    private View textPanel;
    private View progressBar;
    private ImageLoader imageLoader;
    private final ArrayList<ValueHolder> colors = new ArrayList<>();
    private final ArrayList<FontEntry> fonts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        setSupportActionBar((Toolbar) findViewById(R.id.bgToolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((Toolbar) findViewById(R.id.bgToolbar)).setNavigationOnClickListener(v -> onBackPressed());

        workArea = findViewById(R.id.bgWorkArea);
        canvasView = findViewById(R.id.bgCanvas);
        bgView = (ImageView) findViewById(R.id.bgImage);
        photoView = (ImageView) findViewById(R.id.bgPhoto);
        quoteView = (TextView) findViewById(R.id.bgQuote);
        textPanel = findViewById(R.id.bgTextPanel);
        progressBar = findViewById(R.id.bgProgress);
        findViewById(R.id.btnBgSave).setOnClickListener(this);
        findViewById(R.id.btnBgPhoto).setOnClickListener(this);
        findViewById(R.id.btnBgText).setOnClickListener(this);
        imageLoader = new GlideImageLoader(this);
        // The work area shrinks when the text panel shows; the canvas is fitted to it again.
        workArea.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bgWidth > 0 && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                v.post(() -> fitCanvas(bgWidth, bgHeight));
            }
        });

        bgImage = getIntent().getStringExtra("bg_image");
        if (getIntent().getIntExtra("is_custom_design", 0) == 1) {
            design = (TemplateDesign) getIntent().getSerializableExtra("json_obj");
        }
        showBackground();
        setupTextStyles();
    }

    private void showBackground() {
        if (design != null) {
            progressBar.setVisibility(View.GONE);
            bgView.setBackgroundColor(Color.parseColor(design.getBackgroundJson().getBackgroundColor()));
            // The work area has its size only once laid out.
            workArea.post(new Runnable() {
                @Override
                public void run() {
                    fitCanvas(design.getWidth(), design.getHeight());
                }
            });
        } else {
            imageLoader.loadImage(bgView, bgImage, new ImageLoadListener<Drawable>() {
                @Override
                public boolean onResourceReady() {
                    progressBar.setVisibility(View.GONE);
                    // The loader puts the image into the view right after this returns.
                    bgView.post(new Runnable() {
                        @Override
                        public void run() {
                            Drawable d = bgView.getDrawable();
                            if (d != null) {
                                fitCanvas(d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            }
                        }
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(BackgroundActivity.this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        }
    }

    /**
     * Gives the canvas the background's aspect ratio at the largest size the work area holds, so
     * the photo and the quote stand over the background alone.
     */
    private void fitCanvas(float width, float height) {
        bgWidth = width;
        bgHeight = height;
        float scale = Math.min(workArea.getWidth() / width, workArea.getHeight() / height);
        ViewGroup.LayoutParams params = canvasView.getLayoutParams();
        params.width = Math.round(width * scale);
        params.height = Math.round(height * scale);
        canvasView.setLayoutParams(params);
    }

    private void setupTextStyles() {
        for (String value : getResources().getStringArray(R.array.screens_text_colors)) {
            ValueHolder color = new ValueHolder();
            color.value = value;
            colors.add(color);
        }
        ColorAdapter colorAdapter = new ColorAdapter(this, colors);
        colorAdapter.itemListener = new StyleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    quoteView.setTextColor(Color.parseColor(colors.get(position).value));
                }
            }
        };
        RecyclerView colorList = (RecyclerView) findViewById(R.id.bgColorList);
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);

        // Typefaces every device has.
        fonts.add(new FontEntry("Sans", Typeface.SANS_SERIF));
        fonts.add(new FontEntry("Serif", Typeface.SERIF));
        fonts.add(new FontEntry("Mono", Typeface.MONOSPACE));
        fonts.add(new FontEntry("Bold", Typeface.DEFAULT_BOLD));
        fonts.add(new FontEntry("Italic", Typeface.create(Typeface.SERIF, Typeface.ITALIC)));
        fonts.add(new FontEntry("Bold Italic", Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)));
        FontAdapter fontAdapter = new FontAdapter(this, fonts);
        fontAdapter.itemClickListener = new StyleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    quoteView.setTypeface(fonts.get(position).typeface);
                }
            }
        };
        RecyclerView fontList = (RecyclerView) findViewById(R.id.bgFontList);
        fontList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        fontList.setAdapter(fontAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBgPhoto:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_PHOTO);
                break;
            case R.id.btnBgText:
                Intent quotes = new Intent(this, BaseFragmentActivity.class);
                quotes.putExtra("EXTRA_FRAGMENT_SIGNUP", new QuoteListFragment());
                startActivityForResult(quotes, REQUEST_QUOTE);
                break;
            case R.id.btnBgSave:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                String photoPath = copyToCache(data.getData());
                if (photoPath == null) {
                    Toast.makeText(this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent eraser = new Intent(this, EraserActivity.class);
                eraser.putExtra("img_file_path", photoPath);
                eraser.putExtra("bg_image", bgImage);
                startActivityForResult(eraser, REQUEST_ERASER);
                break;
            case REQUEST_ERASER:
                photoView.setVisibility(View.VISIBLE);
                imageLoader.loadImage(photoView, FileUtils.toFileUri(data.getStringExtra("img_file_path")), new ImageLoadListener<Drawable>() {
                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed() {
                        Toast.makeText(BackgroundActivity.this, R.string.err_process_img, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
                break;
            case REQUEST_QUOTE:
                quoteView.setText(data.getStringExtra(QuoteListFragment.EXTRA_SELECTED_QUOTE));
                quoteView.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies the picked image into the cache, since the eraser reads a file path. Returns null
     * when it cannot be read or written.
     */
    private String copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The PNG goes to external storage, so the write permission is asked for first; the answer
     * comes back to onRequestPermissionsResult, which saves again once it is granted.
     */
    private void save() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // A custom design is drawn at its own size, anything else at the size it has on screen.
        int width = design != null ? Math.round(design.getWidth()) : canvasView.getWidth();
        int height = design != null ? Math.round(design.getHeight()) : canvasView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(width / (float) canvasView.getWidth(), height / (float) canvasView.getHeight());
        canvasView.draw(canvas);
        new SaveDesignTask().execute(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save();
            } else {
                Toast.makeText(this, R.string.err_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The colour and font rows report only a view and a position.
     */
    private abstract static class StyleClickListener implements ItemClickListener {
        @Override
        public void onItemClick(int position, String text) {
        }

        @Override
        public void onItemClick(int position, Object object) {
        }

        @Override
        public void onItemChecked(int position, Boolean checked) {
        }
    }

    /**
     * Writes the picture off the UI thread and records it as a saved design, then opens the share
     * screen with its path.
     */
    private class SaveDesignTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            String name = "Design_" + new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());
            String path = FileUtils.saveBitmap(BackgroundActivity.this, bitmaps[0], "BackgroundChanger", name, Bitmap.CompressFormat.PNG);
            if (path != null) {
                new WallpaperInserter(BackgroundActivity.this).insertDesign(path);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            progressBar.setVisibility(View.GONE);
            if (path == null) {
                Toast.makeText(BackgroundActivity.this, R.string.err_save_img, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent share = new Intent(BackgroundActivity.this, ShareImgActivity.class);
            share.putExtra("img_file_path", path);
            startActivity(share);
        }
    }
}
