/*
 * Gson-mapped background setting made of a color string, an image string and an Integer status,
 * each bound to the JSON key named in its annotation. It is Serializable, so it can be passed
 * whole, and toString prints all three fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class BackgroundJson implements Serializable {
    @Expose
    @SerializedName("background_color")
    private String backgroundColor;

    @Expose
    @SerializedName("background_image")
    private String backgroundImage;

    @Expose
    @SerializedName("status")
    private Integer status;


    /**
     * Copies only the image and color from the other instance; status keeps its current value. A
     * null argument throws NullPointerException.
     */
    public final void setAllValues(BackgroundJson backgroundJson) {
        setBackgroundImage(backgroundJson.getBackgroundImage());
        setBackgroundColor(backgroundJson.getBackgroundColor());
    }


    public final String getBackgroundColor() {
        return backgroundColor;
    }


    public final String getBackgroundImage() {
        return backgroundImage;
    }

    public final Integer getStatus() {
        return status;
    }

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final String toString() {
        return "BackgroundJson{backgroundImage='" + backgroundImage + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", status=" + status +
                '}';
    }
}
