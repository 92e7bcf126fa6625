/*
 * Gson model describing a device and the app installed on it, with each camelCase field tied to a
 * snake_case JSON key such as device_os_version. Every field, even latitude, longitude and the
 * date, is a String, so callers format numbers and times before setting them and parse them after
 * reading. Unset fields stay null, and a default Gson drops nulls when serializing, so those keys
 * are then absent from the JSON. Getters and setters copy references through unchanged.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Version of the installed application, kept separately from deviceLibraryVersion below.
     */
    @Expose
    @SerializedName("device_application_version")
    private String deviceApplicationVersion;
    /**
     * Carrier, country code, language and locale code are independent strings, and nothing here
     * keeps them consistent with one another.
     */
    @Expose
    @SerializedName("device_carrier")
    private String deviceCarrier;
    @Expose
    @SerializedName("device_country_code")
    private String deviceCountryCode;
    /**
     * The time zone is stored as given, with no check that it names a real zone.
     */
    @Expose
    @SerializedName("device_default_time_zone")
    private String deviceDefaultTimeZone;
    @Expose
    @SerializedName("device_language")
    private String deviceLanguage;
    /**
     * Coordinates are stored as text, such as "12.97" rather than 12.97, so Gson writes them as
     * JSON strings, not numbers.
     */
    @Expose
    @SerializedName("device_latitude")
    private String deviceLatitude;
    @Expose
    @SerializedName("device_library_version")
    private String deviceLibraryVersion;
    @Expose
    @SerializedName("device_local_code")
    private String deviceLocalCode;
    @Expose
    @SerializedName("device_longitude")
    private String deviceLongitude;
    /**
     * Model, vendor, platform and OS version are free-form strings.
     */
    @Expose
    @SerializedName("device_model_name")
    private String deviceModelName;
    @Expose
    @SerializedName("device_os_version")
    private String deviceOsVersion;
    @Expose
    @SerializedName("device_platform")
    private String devicePlatform;
    /**
     * The registration id and the udid are separate keys; neither is generated or validated here.
     */
    @Expose
    @SerializedName("device_reg_id")
    private String deviceRegId;
    /**
     * The date is kept as text, in whatever format the setter receives.
     */
    @Expose
    @SerializedName("device_registration_date")
    private String deviceRegistrationDate;
    /**
     * Resolution is a single string, so if width and height are both needed they must be packed
     * into this one value.
     */
    @Expose
    @SerializedName("device_resolution")
    private String deviceResolution;
    @Expose
    @SerializedName("device_type")
    private String deviceType;
    @Expose
    @SerializedName("device_udid")
    private String deviceUdid;
    @Expose
    @SerializedName("device_vendor_name")
    private String deviceVendorName;
    /**
     * The two project_ fields sit in the same flat object as the device_ fields; there is no
     * nested project object.
     */
    @Expose
    @SerializedName("project_application_id")
    private String projectApplicationId;
    @Expose
    @SerializedName("project_package_name")
    private String projectPackageName;

    /**
     * Getters return null for any field that was never set or was missing from parsed JSON.
     */
    public String getDeviceApplicationVersion() {
        return deviceApplicationVersion;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public String getDeviceCountryCode() {
        return deviceCountryCode;
    }

    public String getDeviceDefaultTimeZone() {
        return deviceDefaultTimeZone;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getDeviceLatitude() {
        return deviceLatitude;
    }

    public String getDeviceLibraryVersion() {
        return deviceLibraryVersion;
    }

    public String getDeviceLocalCode() {
        return deviceLocalCode;
    }

    public String getDeviceLongitude() {
        return deviceLongitude;
    }

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public String getDeviceRegId() {
        return deviceRegId;
    }

    public String getDeviceRegistrationDate() {
        return deviceRegistrationDate;
    }

    public String getDeviceResolution() {
        return deviceResolution;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public String getDeviceVendorName() {
        return deviceVendorName;
    }

    public String getProjectApplicationId() {
        return projectApplicationId;
    }

    public String getProjectPackageName() {
        return projectPackageName;
    }

    /**
     * Setters accept null and any text, with no trimming or validation.
     */
    public void setDeviceApplicationVersion(String deviceApplicationVersion) {
        this.deviceApplicationVersion = deviceApplicationVersion;
    }

    public void setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
    }

    public void setDeviceCountryCode(String deviceCountryCode) {
        this.deviceCountryCode = deviceCountryCode;
    }

    public void setDeviceDefaultTimeZone(String deviceDefaultTimeZone) {
        this.deviceDefaultTimeZone = deviceDefaultTimeZone;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setDeviceLatitude(String deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public void setDeviceLibraryVersion(String deviceLibraryVersion) {
        this.deviceLibraryVersion = deviceLibraryVersion;
    }

    public void setDeviceLocalCode(String deviceLocalCode) {
        this.deviceLocalCode = deviceLocalCode;
    }

    public void setDeviceLongitude(String deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setDeviceRegId(String deviceRegId) {
        this.deviceRegId = deviceRegId;
    }

    public void setDeviceRegistrationDate(String deviceRegistrationDate) {
        this.deviceRegistrationDate = deviceRegistrationDate;
    }

    public void setDeviceResolution(String deviceResolution) {
        this.deviceResolution = deviceResolution;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public void setDeviceVendorName(String deviceVendorName) {
        this.deviceVendorName = deviceVendorName;
    }

    public void setProjectApplicationId(String projectApplicationId) {
        this.projectApplicationId = projectApplicationId;
    }

    public void setProjectPackageName(String projectPackageName) {
        this.projectPackageName = projectPackageName;
    }
}
