/*
 * Decodes an image file into a bitmap near a requested size. A first pass reads only the bounds to
 * choose a power-of-two sample size, and one Matrix then scales and rotates the decoded pixels.
 * The rotation field is applied on every decode and can be set from getRotationDegrees, which
 * reads the EXIF orientation tag. Errors are shown as a toast through the stored context and the
 * method returns null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ImageDecoder {
    private final Context context;
    public int width;
    public int height;
    /**
     * Degrees applied after scaling; 0 leaves the image as stored.
     */
    public float rotation;

    public ImageDecoder(Context context) {
        this.context = context;
    }

    public static float getRotationDegrees(String path) {
        try {
            // Orientation 1 is the default when the tag is absent; only 6, 3 and 8 map to a turn,
            // and every other value gives 0.
            int orientation = (new ExifInterface( path )).getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90.0F;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180.0F;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270.0F;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0F;
        }
        return 0.0F;
    }

    public final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream( path )) {
                BitmapFactory.decodeStream( in, null, options );
            }
            int sampledWidth = options.outWidth;
            int sampledHeight = options.outHeight;

            // halve the size while it stays above the requested width
            int inSampleSize = 1;
            // Example: a 4000x3000 image with reqWidth 900 halves to 2000 and then 1000, and stops
            // because 500 is not above 900, giving inSampleSize 4 and an estimate of 1000x750.
            while (sampledWidth / 2 > reqWidth) {
                sampledWidth /= 2;
                sampledHeight /= 2;
                inSampleSize *= 2;
            }
            // The scales map that estimate onto the exact request: with reqHeight 675 both are
            // 0.9, but each axis scales on its own, so a request of another shape stretches the
            // image.
            float scaleX = (float) reqWidth / sampledWidth;
            float scaleY = (float) reqHeight / sampledHeight;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            // Turning off density scaling keeps the decoded size equal to the estimate the scale
            // factors were computed for.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A new stream is opened because the bounds pass already read the first one.
            Bitmap decoded;
            try (FileInputStream in = new FileInputStream( path )) {
                decoded = BitmapFactory.decodeStream( in, null, options );
            }
            // Null means the file could not be decoded as an image; result is still null at this
            // point.
            if (decoded == null) {
                return result;
            }
            Matrix matrix = new Matrix();
            matrix.postScale( scaleX, scaleY );
            matrix.postRotate( rotation );
            // The filter flag smooths the resampled pixels; the output size follows the matrix, so
            // width and height swap on a 90 or 270 turn.
            result = Bitmap.createBitmap( decoded, 0, 0,
                    decoded.getWidth(),
                    decoded.getHeight(), matrix, true );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText( context, e.getMessage(), Toast.LENGTH_LONG ).show();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText( context, e.getMessage(), Toast.LENGTH_LONG ).show();
        }
        return result;
    }
}
