package com.bt.engine.model;

/**
 * The account details sent by LoginHandler in the login request. The user types the user name and
 * password; LoginHandler fills the device fields before it builds the request XML.
 */
public class UserDetails {

    private String userName;
    private String password;
    private String manufacturer;
    private String model;
    private String deviceId;
    private String packageId;
    private String version;
    /**
     * Sent as friendlyName in the request. Empty, so the request never carries the text "null".
     */
    private String friendlyName = "";

    public UserDetails(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
