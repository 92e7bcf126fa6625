/*
 * Runs the inherited task, then post-processes every ImageItem in items and hands the whole list
 * to the listener on the UI thread. The public flags and target size, set before run is called,
 * decide what happens to each item. An item may be resized, may have its width, height and
 * metadata read from its path, and may have segments 1 and 2 extracted. Each item's processed flag
 * records whether post-processing threw.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class ImagePostProcessor extends ImageTask {

    private static final String TAG = "lm";

    /**
     * When true, segments 1 and 2 of the file at the item's path are stored on the item.
     */
    public boolean extractSegments;

    /**
     * When true, width and height are parsed as integers from strings read from the item's path.
     */
    public boolean parseNumbers;

    public ResultListener listener;
    /**
     * A resize happens only when both targetWidth and targetHeight differ from -1; setting just
     * one leaves the image at its size.
     */
    public int targetWidth = -1;
    public int targetHeight = -1;

    public ImagePostProcessor(Context applicationContext,
            List<ImageItem> items, int jpegQuality) {
        super(applicationContext, items, jpegQuality);
    }

    private ImageItem postProcessImage(ImageItem data)
            throws ProcessingException {
        if (targetWidth != -1 && targetHeight != -1) {
            data = resize(targetWidth, targetHeight, data);
        }
        boolean debug = LogConfig.debug;
        if (parseNumbers) {
            // Any failure here, including a NumberFormatException, is only printed. Fields
            // assigned before the failure keep their new values, and the item still counts as
            // processed.
            try {
                data.width = Integer.parseInt(readWidth(data.path));
                data.height = Integer.parseInt(readHeight(data.path));
                data.metadata = readMetadata(data.path);
            } catch (Exception e) {
                boolean debugOnError = LogConfig.debug;
                e.printStackTrace();
            }
        }
        if (extractSegments) {
            data.firstSegment = extractSegment(data.path, 1);
            data.secondSegment = extractSegment(data.path, 2);
        }
        boolean debugAfter = LogConfig.debug;
        return data;
    }

    @Override
    public final void run() {
        // The inherited run finishes before any item is post-processed.
        super.run();
        for (Job job : items) {
            ImageItem item = (ImageItem) job;
            try {
                postProcessImage(item);
                item.processed = true;
            } catch (ProcessingException e) {
                e.printStackTrace();
                item.processed = false;
            }
        }
        // If getActivity() yields null, the NullPointerException is caught and the listener is not
        // called.
        try {
            if (listener != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onResult((List) items);
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
