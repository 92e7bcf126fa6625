package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File Utils
 * Contains various utility functions that are used elsewhere in the app
 */
public final class FileUtils {
    /**
     * Read once when the class loads, so every folder built by ensureFolder is relative to this
     * root.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    /**
     * Used to save a bitmap into a specified path
     * @param context Context used to scan the saved file into the media store
     * @param bmp Bitmap that will be saved
     * @param foldername Folder where the bitmap will be saved
     * @param filename Filename that the bitmap will have
     * @param compressFormat Format to compress the bitmap to
     * @return The path where the bitmap is saved, or null on error
     */
    public static String saveBitmap(final Context context, final Bitmap bmp, String foldername, String filename, Bitmap.CompressFormat compressFormat) {
        // Create a file inside the folder with the specified name
        File file = new File(ensureFolder(foldername) + File.separator + filename + ".png");
        // Replace an existing file with the same name
        if (file.exists ()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the top of the 0 to 100 range, and PNG ignores it because it is
            // lossless; the name always ends in .png whatever compressFormat is.
            bmp.compress(compressFormat, 100, out);
            out.flush();
            out.close();
            // We will use MediaScannerConnection to scan the file into android system
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                // The callback is empty and the scan runs asynchronously, so the path is returned
                // before the media store knows about the file.
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure while opening, writing or closing the stream ends here and the caller
            // gets null, for example when the folder could not be created.
            e.printStackTrace();
            // Since there was an error, we will return null
            return null;
        }
    }

    /**
     * Ensures that the folder exists.
     * @param folderName Name of the folder
     * @return The path of the folder
     */
    public static String ensureFolder(String folderName) {
        // folderName is appended after a slash, so it may hold nested parts such as "a/b", and
        // mkdirs creates every missing parent.
        File file = new File(externalStorageDir + "/" + folderName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Return the path of the folder
        return file.getAbsolutePath();
    }

    /**
     * Saves a bitmap under a time-stamped name in the given folder,
     * deleting any existing file with the given name first
     * @param context Context used to scan the saved file into the media store
     * @param bmp Bitmap that will be saved
     * @param foldername Folder where the bitmap will be saved
     * @param filename Name of the file that is deleted before saving
     * @param compressFormat Format to compress the bitmap to
     * @return The path where the bitmap is saved, or null on error
     */
    public static String saveBitmapWithTimestamp(final Context context, final Bitmap bmp, String foldername, String filename, Bitmap.CompressFormat compressFormat) {
        // Create a time stamp
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault()).format(new Date());

        // The file with the caller's name is only deleted here; the new image is written under the
        // time-stamped name instead.
        String path = FileUtils.ensureFolder(foldername) + File.separator + filename + ".png";
        File file = new File(path);

        if (file.exists ()) {
            file.delete();
        }

        // Create a file inside the folder named after the time stamp
        String temppath = FileUtils.ensureFolder(foldername) + File.separator + timeStamp + ".png";
        // The stamp has second resolution: day, month, four-digit year, underscore, hours,
        // minutes, seconds. Two saves in the same second get one name, and the later write
        // replaces the earlier content.
        File tempfile = new File(temppath);
        try (FileOutputStream out = new FileOutputStream(tempfile)) {
            bmp.compress(compressFormat, 100, out);
            out.flush();
            out.close();
            // We will use MediaScannerConnection to scan the file into android system
            MediaScannerConnection.scanFile(context, new String[] { tempfile.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // Returns the time-stamped path, not the one built from filename.
            return tempfile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Since there was an error, we will return null
            return null;
        }
    }

    /**
     * Checks if the file exists
     * @param path Path of the file to check
     * @return Whether the file exists
     */
    public static boolean fileExists(String path) {
        // Null and empty paths count as missing, and the file system is not touched.
        if (path == null || path.length() == 0) return false;
        path = path.replace("file://", "");
        File f = new File(path);
        return f.exists();
    }

    /**
     * Deletes a file from specified path
     * @param path Path or file uri of the file to delete
     */
    public static void deleteFile(String path) {
        if (path == null) return;
        path = path.replace("file://", "");
        File f = new File(path);
        // Directories and absent paths are left alone, and the result of delete is not reported.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    /**
     * Returns the filename from a path
     * @param path Path to get filename from
     * @return Filename that was extracted from the path
     */
    public static String getFileName(String path) {
        // For "/sdcard/pics/a.png" the last slash is found and the result is "a.png"; with no
        // slash the index is -1, plus one is 0, and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String stripExtension(String str) {
        // The regex removes the last dot and the non-dot characters after it at the end, so
        // "photo.tar.gz" becomes "photo.tar". "name" and "name." stay unchanged because at least
        // one character must follow the dot.
        String noExt = str.replaceFirst("[.][^.]+$", "");
        return noExt;
    }

    public static String getExtension(String fileName) {
        // Lower-cases the text after the last dot, so "Photo.PNG" gives "png"; with no dot the
        // index -1 plus one is 0, and the whole name comes back lower-cased.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
    }

    /**
     * Adds "file://" to the front of the path unless it already starts with it
     * @param path Path to convert
     * @return File uri
     */
    public static String toFileUri(String path) {
        if (path != null && !path.startsWith("file://")) return "file://" + path;
        return path;
    }
}
