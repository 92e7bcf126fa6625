/*
 * Models a full design template: catalog flags, canvas size, a frame, a background, and lists of
 * image stickers, text items and stickers, all bound to JSON keys through Gson annotations. A
 * separate group of changed* fields holds a single edited background, text, image sticker or
 * sticker alongside the lists. copy and setAllValue move the base template fields between
 * instances by reference, not by deep copy, so both objects afterwards share the same lists and
 * nested objects. toString lists every field, including the changed* ones that the copy methods
 * skip.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class TemplateDesign implements Serializable {

    /**
     * Starts at 0 rather than null; the five-argument constructor overwrites it, even with null if
     * that is what is passed.
     */
    @Expose
    @SerializedName("is_offline")
    private Integer isOffline = 0;

    @Expose
    @SerializedName("sample_image")
    private String sampleImg;

    @Expose
    @SerializedName("is_featured")
    private Integer isFeatured;

    @Expose
    @SerializedName("json_id")
    private Integer jsonId;

    @Expose
    @SerializedName("is_free")
    private Integer isFree;

    @Expose
    @SerializedName("is_portrait")
    private Integer isPortrait;

    @Expose
    @SerializedName("frame_json")
    private FrameStyle frameJson;

    @Expose
    @SerializedName("background_json")
    private BackgroundJson backgroundJson;

    /**
     * Keeps its underscore name on both the field and its accessors, and is carried over by copy
     * and setAllValue.
     */
    @Expose
    @SerializedName("reEdit_Id")
    private Integer reEdit_Id;

    /**
     * These three lists start null, not empty, so callers must null-check before iterating; Gson
     * replaces them only when the matching key is present.
     */
    @Expose
    @SerializedName("image_sticker_json")
    private ArrayList<ImageSticker> imageStickerJson = null;

    @Expose
    @SerializedName("text_json")
    private ArrayList<TextJson> textJson = null;

    @Expose
    @SerializedName("sticker_json")
    private ArrayList<StickerItem> stickerJson = null;

    /**
     * The changed* fields are never touched by copy or setAllValue, so after either call the
     * target keeps whatever edited items it already held.
     */
    @Expose
    @SerializedName("changed_text_json")
    private TextJson changedTextJson = null;

    @Expose
    @SerializedName("changed_image_sticker_json")
    private ImageSticker changedImageStickerJson = null;

    @Expose
    @SerializedName("changed_sticker_json")
    private StickerItem changedStickerJson = null;

    /**
     * Unlike the other changed* fields it has no explicit null initializer, but as a reference
     * field it starts null all the same.
     */
    @Expose
    @SerializedName("changed_background_json")
    private BackgroundJson changedBackgroundJson;

    /**
     * Primitive floats, so a missing height or width reads as 0.0 rather than null.
     */
    @Expose
    @SerializedName("height")
    private float height;

    @Expose
    @SerializedName("width")
    private float width;

    /**
     * Gson uses this constructor when deserializing, which is why field initializers such as
     * isOffline = 0 survive for keys absent from the JSON.
     */
    public TemplateDesign() {
    }

    /**
     * Fills only the catalog listing fields; frame, background, lists, size and changed* fields
     * keep their defaults.
     */
    public TemplateDesign(String sampleImg, Integer isFeatured, Integer isOffline, Integer jsonId, Integer isFree) {
        this.sampleImg = sampleImg;
        this.isFeatured = isFeatured;
        this.isOffline = isOffline;
        this.jsonId = jsonId;
        this.isFree = isFree;
    }

    /**
     * Builds a new instance through the no-argument constructor and assigns fields one by one.
     * Lists, frameJson and backgroundJson are shared references, so adding a TextJson to
     * copy.getTextJson() also changes this template's list. The changed* fields are not assigned,
     * so the copy has them null.
     */
    public final TemplateDesign copy() {
        TemplateDesign copy = new TemplateDesign();
        copy.setSampleImg(this.sampleImg);
        copy.setIsFeatured(this.isFeatured);
        copy.setHeight(this.height);
        copy.setIsFree(this.isFree);
        copy.setIsOffline(this.isOffline);
        copy.setJsonId(this.jsonId);
        copy.setIsPortrait(this.isPortrait);
        copy.setFrameJson(this.frameJson);
        copy.setBackgroundJson(this.backgroundJson);
        copy.setWidth(this.width);
        copy.setImageStickerJson(this.imageStickerJson);
        copy.setTextJson(this.textJson);
        copy.setStickerJson(this.stickerJson);
        copy.setReEdit_Id(this.reEdit_Id);
        return copy;
    }

    public final BackgroundJson getBackgroundJson() {
        return this.backgroundJson;
    }

    public final BackgroundJson getChangedBackgroundJson() {
        return this.changedBackgroundJson;
    }

    public final ImageSticker getChangedImageStickerJson() {
        return this.changedImageStickerJson;
    }

    public final StickerItem getChangedStickerJson() {
        return this.changedStickerJson;
    }

    public final TextJson getChangedTextJson() {
        return this.changedTextJson;
    }

    public final FrameStyle getFrameJson() {
        return this.frameJson;
    }

    public final float getHeight() {
        return this.height;
    }

    public final ArrayList<ImageSticker> getImageStickerJson() {
        return this.imageStickerJson;
    }

    public final Integer getIsFeatured() {
        return this.isFeatured;
    }

    public final Integer getIsFree() {
        return this.isFree;
    }

    public final Integer getIsOffline() {
        return this.isOffline;
    }

    public final Integer getIsPortrait() {
        return this.isPortrait;
    }

    public final Integer getJsonId() {
        return this.jsonId;
    }

    public final Integer getReEdit_Id() {
        return this.reEdit_Id;
    }

    public final String getSampleImg() {
        return this.sampleImg;
    }

    public final ArrayList<StickerItem> getStickerJson() {
        return this.stickerJson;
    }

    public final ArrayList<TextJson> getTextJson() {
        return this.textJson;
    }

    public final float getWidth() {
        return this.width;
    }

    /**
     * Overwrites this template with the same field set that copy uses, reading through other's
     * getters. It shares other's lists and nested objects rather than cloning them, leaves this
     * object's changed* fields as they were, and throws NullPointerException when other is null.
     */
    public final void setAllValue(TemplateDesign other) {
        setSampleImg(other.getSampleImg());
        setIsFeatured(other.getIsFeatured());
        setHeight(other.getHeight());
        setIsFree(other.getIsFree());
        setIsOffline(other.getIsOffline());
        setJsonId(other.getJsonId());
        setIsPortrait(other.getIsPortrait());
        setFrameJson(other.getFrameJson());
        setBackgroundJson(other.getBackgroundJson());
        setWidth(other.getWidth());
        setImageStickerJson(other.getImageStickerJson());
        setTextJson(other.getTextJson());
        setStickerJson(other.getStickerJson());
        setReEdit_Id(other.getReEdit_Id());
    }

    public final void setBackgroundJson(BackgroundJson backgroundJson) {
        this.backgroundJson = backgroundJson;
    }

    public final void setChangedBackgroundJson(BackgroundJson changedBackgroundJson) {
        this.changedBackgroundJson = changedBackgroundJson;
    }

    public final void setChangedImageStickerJson(ImageSticker changedImageStickerJson) {
        this.changedImageStickerJson = changedImageStickerJson;
    }

    public final void setChangedStickerJson(StickerItem changedStickerJson) {
        this.changedStickerJson = changedStickerJson;
    }

    public final void setChangedTextJson(TextJson changedTextJson) {
        this.changedTextJson = changedTextJson;
    }

    public final void setFrameJson(FrameStyle frameJson) {
        this.frameJson = frameJson;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    /**
     * Stores the caller's list itself; later changes to that list are visible through this
     * template and any copy made from it.
     */
    public final void setImageStickerJson(ArrayList<ImageSticker> imageStickerJson) {
        this.imageStickerJson = imageStickerJson;
    }

    public final void setIsFeatured(Integer isFeatured) {
        this.isFeatured = isFeatured;
    }

    public final void setIsFree(Integer isFree) {
        this.isFree = isFree;
    }

    public final void setIsOffline(Integer isOffline) {
        this.isOffline = isOffline;
    }

    public final void setIsPortrait(Integer isPortrait) {
        this.isPortrait = isPortrait;
    }

    public final void setJsonId(Integer jsonId) {
        this.jsonId = jsonId;
    }

    public final void setReEdit_Id(Integer reEdit_Id) {
        this.reEdit_Id = reEdit_Id;
    }

    public final void setSampleImg(String sampleImg) {
        this.sampleImg = sampleImg;
    }

    public final void setStickerJson(ArrayList<StickerItem> stickerJson) {
        this.stickerJson = stickerJson;
    }

    public final void setTextJson(ArrayList<TextJson> textJson) {
        this.textJson = textJson;
    }

    public final void setWidth(float width) {
        this.width = width;
    }

    /**
     * Appends nested objects and lists through their own toString, so output length grows with the
     * number of stickers and text items.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("JsonListObj{sampleImg='");
        sb.append(this.sampleImg);
        sb.append('\'');
        sb.append(", isFeatured=");
        sb.append(this.isFeatured);
        sb.append(", isOffline=");
        sb.append(this.isOffline);
        sb.append(", jsonId=");
        sb.append(this.jsonId);
        sb.append(", isPortrait=");
        sb.append(this.isPortrait);
        sb.append(", frameJson=");
        sb.append(this.frameJson);
        sb.append(", backgroundJson=");
        sb.append(this.backgroundJson);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(", width=");
        sb.append(this.width);
        sb.append(", imageStickerJson=");
        sb.append(this.imageStickerJson);
        sb.append(", textJson=");
        sb.append(this.textJson);
        sb.append(", stickerJson=");
        sb.append(this.stickerJson);
        sb.append(", isFree=");
        sb.append(this.isFree);
        sb.append(", reEdit_Id=");
        sb.append(this.reEdit_Id);
        sb.append(", changedTextJson=");
        sb.append(this.changedTextJson);
        sb.append(", changedImageStickerJson=");
        sb.append(this.changedImageStickerJson);
        sb.append(", changedStickerJson=");
        sb.append(this.changedStickerJson);
        sb.append(", changedBackgroundJson=");
        sb.append(this.changedBackgroundJson);
        sb.append('}');
        return sb.toString();
    }
}
