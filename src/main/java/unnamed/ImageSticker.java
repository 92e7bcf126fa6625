/*
 * Describes one image placed on a design, with position, size, rotation, an image reference and
 * edit flags, mapped to JSON keys by Gson annotations. Instances move between layouts either
 * through Gson or through setAllValues, which overwrites this object's fields from another in
 * place. The values array and the isModified and isReEdited flags are the mutable editing state.
 * The rest is read back through plain getters and setters, and toString prints everything
 * including the array contents.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public final class ImageSticker implements Serializable {

    @Expose
    @SerializedName("status")
    private Integer status;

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
    @SerializedName("is_round")
    private Integer isRound;

    /**
     * Starts as nine zeros; the getter and setter hand out and store this same array reference, so
     * a caller writing into getValues() changes this sticker directly.
     */
    @Expose
    @SerializedName("values")
    private float[] values = new float[9];

    /**
     * Primitive, so it reads false rather than null when absent, unlike the boxed fields around
     * it.
     */
    @Expose
    @SerializedName("isModified")
    private boolean isModified = false;

    @Expose
    @SerializedName("id")
    private Integer id;

    /**
     * Defaults to -1 instead of null; because the class has a no-argument constructor, Gson keeps
     * this value when the JSON has no field_type key.
     */
    @Expose
    @SerializedName("field_type")
    private Integer fieldType = -1;

    @Expose
    @SerializedName("image_sticker_image")
    private String imageStickerImage;

    /**
     * Boxed, so a JSON null or setReEdited(null) can replace the false default, and getReEdited()
     * then returns null.
     */
    @Expose
    @SerializedName("isReEdited")
    private Boolean isReEdited = false;

    public ImageSticker() {
    }

    /**
     * Sets only the id; every other field keeps its initializer or stays null.
     */
    public ImageSticker(Integer id) {
        this.id = id;
    }

    public final Double getAngle() {
        return this.angle;
    }

    public final Integer getFieldType() {
        return this.fieldType;
    }

    public final Float getHeight() {
        return this.height;
    }

    public final Integer getId() {
        return this.id;
    }

    public final String getImageStickerImage() {
        return this.imageStickerImage;
    }

    public final Integer getIsRound() {
        return this.isRound;
    }

    public final Boolean getReEdited() {
        return this.isReEdited;
    }

    public final Integer getStatus() {
        return this.status;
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

    public final boolean isModified() {
        return this.isModified;
    }

    /**
     * Copies twelve fields from other into this object, including isModified, but leaves values
     * untouched, so this sticker keeps its own array. References such as the image string are
     * shared, not cloned, and a null other throws NullPointerException on the first getter.
     */
    public final void setAllValues(ImageSticker other) {
        setId(other.getId());
        setXPos(other.getXPos());
        setYPos(other.getYPos());
        setImageStickerImage(other.getImageStickerImage());
        setAngle(other.getAngle());
        setIsRound(other.getIsRound());
        setHeight(other.getHeight());
        setWidth(other.getWidth());
        setFieldType(other.getFieldType());
        setReEdited(other.getReEdited());
        setStatus(other.getStatus());
        setModified(other.isModified());
    }

    public final void setAngle(Double angle) {
        this.angle = angle;
    }

    public final void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    public final void setHeight(Float height) {
        this.height = height;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setImageStickerImage(String imageStickerImage) {
        this.imageStickerImage = imageStickerImage;
    }

    public final void setIsRound(Integer isRound) {
        this.isRound = isRound;
    }

    public final void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public final void setReEdited(Boolean isReEdited) {
        this.isReEdited = isReEdited;
    }

    public final void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Stores the given array without copying it or checking its length; null is accepted, and
     * toString then prints null for it.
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

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ImageStickerJson{id=");
        sb.append(this.id);
        sb.append(", xPos=");
        sb.append(this.xPos);
        sb.append(", yPos=");
        sb.append(this.yPos);
        sb.append(", imageStickerImage='");
        sb.append(this.imageStickerImage);
        sb.append('\'');
        sb.append(", angle=");
        sb.append(this.angle);
        sb.append(", isRound=");
        sb.append(this.isRound);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", fieldType=");
        sb.append(this.fieldType);
        sb.append(", isReEdited=");
        sb.append(this.isReEdited);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", isModified=");
        sb.append(this.isModified);
        sb.append(", values=");
        sb.append(Arrays.toString(this.values));
        sb.append('}');
        return sb.toString();
    }
}
