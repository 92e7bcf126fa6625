/*
 * Describes one sticker placed on a design, with position, size, rotation, status, an image
 * reference and a re-edit flag, bound to JSON keys by Gson. It mirrors ImageSticker but has no
 * isModified, isRound or field type. setAllValues copies another sticker's scalar fields in place,
 * and toString prints every field including the values array.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public final class StickerItem implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("xPos")
    private Float xPos;
    @Expose
    @SerializedName("yPos")
    private Float yPos;
    @Expose
    @SerializedName("height")
    private Float height;
    @Expose
    @SerializedName("width")
    private Float width;
    @Expose
    @SerializedName("angle")
    private Double angle;
    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * Starts as nine zeros and is handed out and stored by reference through getValues and
     * setValues, so edits made through either side affect this sticker.
     */
    @Expose
    @SerializedName("values")
    private float[] values = new float[9];

    /**
     * Boxed Boolean with a false default; a JSON null or setReEdited(null) makes getReEdited()
     * return null, so unboxing it directly can throw.
     */
    @Expose
    @SerializedName("isReEdited")
    private Boolean isReEdited = false;

    @Expose
    @SerializedName("sticker_image")
    private String stickerImage;

    public StickerItem() {
    }

    /**
     * Sets only the id; other fields stay null apart from values and isReEdited.
     */
    public StickerItem(Integer id) {
        this.id = id;
    }

    public final Double getAngle() {
        return this.angle;
    }

    public final Float getHeight() {
        return this.height;
    }

    public final Integer getId() {
        return this.id;
    }

    public final Boolean getReEdited() {
        return this.isReEdited;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getStickerImage() {
        return this.stickerImage;
    }

    public final float[] getValues() {
        return this.values;
    }

    public final Float getWidth() {
        return this.width;
    }

    public final Float getXPos() {
        return this.xPos;
    }

    public final Float getYPos() {
        return this.yPos;
    }

    /**
     * Copies nine fields from other but never values, so this sticker keeps its own array. Strings
     * and boxed numbers are shared references, and a null other throws NullPointerException on the
     * first getter.
     */
    public final void setAllValues(StickerItem other) {
        setId(other.getId());
        setXPos(other.getXPos());
        setYPos(other.getYPos());
        setStickerImage(other.getStickerImage());
        setAngle(other.getAngle());
        setHeight(other.getHeight());
        setWidth(other.getWidth());
        setReEdited(other.getReEdited());
        setStatus(other.getStatus());
    }

    public final void setAngle(Double angle) {
        this.angle = angle;
    }

    public final void setHeight(Float height) {
        this.height = height;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setReEdited(Boolean isReEdited) {
        this.isReEdited = isReEdited;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    public final void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }

    /**
     * Accepts any array, including null or one whose length is not nine, without copying it.
     */
    public final void setValues(float[] values) {
        this.values = values;
    }

    public final void setWidth(Float width) {
        this.width = width;
    }

    public final void setXPos(Float xPos) {
        this.xPos = xPos;
    }

    public final void setYPos(Float yPos) {
        this.yPos = yPos;
    }

    /**
     * Uses Arrays.toString so the array contents, not its identity hash, appear in the output.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StickerJson{id=");
        sb.append(this.id);
        sb.append(", xPos=");
        sb.append(this.xPos);
        sb.append(", yPos=");
        sb.append(this.yPos);
        sb.append(", stickerImage='");
        sb.append(this.stickerImage);
        sb.append('\'');
        sb.append(", angle=");
        sb.append(this.angle);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", isReEdited=");
        sb.append(this.isReEdited);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", values=");
        sb.append(Arrays.toString(this.values));
        sb.append('}');
        return sb.toString();
    }
}
