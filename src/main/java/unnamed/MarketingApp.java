/*
 * Gson model for one promoted-app entry in the link list returned by the backend. Each field maps
 * to the JSON key named in its @SerializedName, and @Expose only matters for a Gson built to
 * require it. Each image comes in three sizes (original, compressed and thumbnail) for both the
 * banner and the app logo. AppCardAdapter reads the logo thumbnail, while AdCardAdapter reads the
 * compressed banner and compressed logo. Both adapters use name and url.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MarketingApp extends BaseResponse {

    @SerializedName("app_description")
    @Expose
    private String appDescription;
    /**
     * Compressed app logo. AdCardAdapter loads it as the small logo on each card.
     */
    @SerializedName("app_logo_compressed_img")
    @Expose
    private String appLogoCompressedImg;
    @SerializedName("app_logo_original_img")
    @Expose
    private String appLogoOriginalImg;
    /**
     * Logo thumbnail. AppCardAdapter loads it only when it is non-empty.
     */
    @SerializedName("app_logo_thumbnail_img")
    @Expose
    private String appLogoThumbnailImg;
    /**
     * Compressed banner image. In AdCardAdapter, a non-empty value here decides whether either
     * image on the card is loaded.
     */
    @SerializedName("compressed_img")
    @Expose
    private String compressedImg;
    /**
     * Boxed, so it stays null when the key is missing from the JSON.
     */
    @SerializedName("advertise_link_id")
    @Expose
    private Integer linkId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("original_img")
    @Expose
    private String originalImg;
    @SerializedName("platform")
    @Expose
    private String platform;
    @SerializedName("thumbnail_img")
    @Expose
    private String thumbnailImg;
    /**
     * Link opened when a card is tapped. The adapters ignore a null or empty value.
     */
    @SerializedName("url")
    @Expose
    private String url;

    public final String getAppDescription() {
        return appDescription;
    }

    public final void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public final String getAppLogoCompressedImg() {
        return appLogoCompressedImg;
    }

    public final void setAppLogoCompressedImg(String appLogoCompressedImg) {
        this.appLogoCompressedImg = appLogoCompressedImg;
    }

    public final String getAppLogoOriginalImg() {
        return appLogoOriginalImg;
    }

    public final void setAppLogoOriginalImg(String appLogoOriginalImg) {
        this.appLogoOriginalImg = appLogoOriginalImg;
    }

    public final String getAppLogoThumbnailImg() {
        return appLogoThumbnailImg;
    }

    public final void setAppLogoThumbnailImg(String appLogoThumbnailImg) {
        this.appLogoThumbnailImg = appLogoThumbnailImg;
    }

    public final String getCompressedImg() {
        return compressedImg;
    }

    public final void setCompressedImg(String compressedImg) {
        this.compressedImg = compressedImg;
    }

    public final Integer getLinkId() {
        return linkId;
    }

    public final void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getOriginalImg() {
        return originalImg;
    }

    public final void setOriginalImg(String originalImg) {
        this.originalImg = originalImg;
    }

    public final String getPlatform() {
        return platform;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final String getThumbnailImg() {
        return thumbnailImg;
    }

    public final void setThumbnailImg(String thumbnailImg) {
        this.thumbnailImg = thumbnailImg;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

}
