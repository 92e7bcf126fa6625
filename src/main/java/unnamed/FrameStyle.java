/*
 * Gson-mapped frame style with an image string and a color string read from frame_image and
 * frame_color. Both start null and are set independently, so either, both or neither may be
 * present.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class FrameStyle implements Serializable {


    @Expose
    @SerializedName("frame_image")
    private String frameImage = null;

    @Expose
    @SerializedName("frame_color")
    private String frameColor = null;


    public final String getFrameColor() {
        return frameColor;
    }


    public final String getFrameImage() {
        return frameImage;
    }

    public final void setFrameColor(String frameColor) {
        this.frameColor = frameColor;
    }

    public final void setFrameImage(String frameImage) {
        this.frameImage = frameImage;
    }
}
