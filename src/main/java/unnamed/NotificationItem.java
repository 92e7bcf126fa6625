/*
 * Gson model of a single notification, mapping the server's snake_case keys to camelCase fields
 * through @SerializedName. Every field is a String or a boxed number, so a key missing from the
 * JSON leaves its field null, and callers must check before unboxing. @Expose takes effect only
 * with a Gson built to require it; a plain new Gson() maps every field anyway. Getters and setters
 * pass values through with no checks or conversion.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationItem implements Serializable {

    /**
     * Card identity arrives in three forms, a hashcode string, a numeric id and a uid string, each
     * mapped separately.
     */
    @Expose
    @SerializedName("card_hashcode")
    private String cardHashcode;

    /**
     * Long, so ids beyond the int range still parse.
     */
    @Expose
    @SerializedName("card_id")
    private Long cardId;

    @Expose
    @SerializedName("card_uid")
    private String cardUid;

    /**
     * Timestamps are kept as the raw strings the server sends, with no parsing or time zone
     * handling here.
     */
    @Expose
    @SerializedName("create_time")
    private String createTime;

    @Expose
    @SerializedName("designation")
    private String designation;

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * A numeric type code; this class attaches no meaning to its values.
     */
    @Expose
    @SerializedName("notification_type")
    private Integer notificationType;

    @Expose
    @SerializedName("profile_img")
    private String profileImg;

    /**
     * sentBy and userId are Integer, unlike the Long card and notification ids.
     */
    @Expose
    @SerializedName("sent_by")
    private Integer sentBy;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("update_time")
    private String updateTime;

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    /**
     * Long, like cardId.
     */
    @Expose
    @SerializedName("user_notification_id")
    private Long userNotificationId;

    public String getCardHashcode() {
        return cardHashcode;
    }

    public Long getCardId() {
        return cardId;
    }

    public String getCardUid() {
        return cardUid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public Integer getNotificationType() {
        return notificationType;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public Integer getSentBy() {
        return sentBy;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public Long getUserNotificationId() {
        return userNotificationId;
    }

    public void setCardHashcode(String cardHashcode) {
        this.cardHashcode = cardHashcode;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public void setCardUid(String cardUid) {
        this.cardUid = cardUid;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationType(Integer notificationType) {
        this.notificationType = notificationType;
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    public void setSentBy(Integer sentBy) {
        this.sentBy = sentBy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserNotificationId(Long userNotificationId) {
        this.userNotificationId = userNotificationId;
    }
}
