/*
 * A task over a list of image files (Jobs), run on a worker thread. run names each job after its
 * file; the helpers resize a file in place and read its size, metadata (Exif) and JPEG segments,
 * turning I/O failures into ProcessingException. jpegQuality is the quality (0-100) a
 * resized JPEG is written with.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ImageTask implements Runnable {
    protected final Context context;
    protected final List<? extends Job> items;
    protected final int jpegQuality;

    public ImageTask(Context applicationContext, List<? extends Job> items, int jpegQuality) {
        this.context = applicationContext;
        this.items = items;
        this.jpegQuality = jpegQuality;
    }

    @Override
    public void run() {
        for (Job job : items) {
            job.name = new File(job.path).getName();
        }
    }

    /**
     * The activity the task was given, or null when it was given another context.
     */
    protected Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Scales the file at data.path to width x height and writes it back in its own format.
     */
    protected ImageItem resize(int width, int height, ImageItem data) throws ProcessingException {
        Bitmap source = BitmapFactory.decodeFile(data.path);
        if (source == null) {
            throw new ProcessingException("Could not decode file at path = " + data.path);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        boolean png = data.path.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(data.path);
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, jpegQuality, out);
        } catch (IOException e) {
            throw new ProcessingException(e);
        } finally {
            IoUtils.closeOutputStream(out);
        }
        data.width = width;
        data.height = height;
        return data;
    }

    protected String readWidth(String path) throws ProcessingException {
        return exif(path).getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
    }

    protected String readHeight(String path) throws ProcessingException {
        return exif(path).getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
    }

    /**
     * The date and time the picture was taken, as Exif records it.
     */
    protected String readMetadata(String path) throws ProcessingException {
        return exif(path).getAttribute(ExifInterface.TAG_DATETIME);
    }

    /**
     * The data of the index-th marker segment (counted from 1 after the start of image) of the
     * JPEG file at path, or null when the file has fewer segments.
     */
    protected byte[] extractSegment(String path, int index) throws ProcessingException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            if (in.readUnsignedShort() != 0xFFD8) {
                throw new ProcessingException("Not a JPEG file at path = " + path);
            }
            for (int i = 1; ; i++) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return null;
                }
                byte[] segment = new byte[in.readUnsignedShort() - 2];
                in.readFully(segment);
                if (i == index) {
                    return segment;
                }
            }
        } catch (IOException e) {
            throw new ProcessingException(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static ExifInterface exif(String path) throws ProcessingException {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            throw new ProcessingException(e);
        }
    }
}
