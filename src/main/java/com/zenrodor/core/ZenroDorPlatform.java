package com.zenrodor.core;

/**
 * A push platform by name ("jiguang", "mi", "huawei") with the registration id it gave this device
 * ("" when it gave none).
 */
public class ZenroDorPlatform {
    private final String platformName;
    /**
     * Both fields are final, so a platform value never changes once made.
     */
    private final String regId;

    public ZenroDorPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "ZenroDorPlatform{platformName='" + platformName + "', regId='" + regId + "'}";
    }
}
