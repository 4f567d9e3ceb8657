package com.zenrodor.core;

/**
 * A push message as the platform adapters hand it on: the platform it came from, its title and
 * description, its payload (the extra fields, a JSON object as text) and whether it was a
 * pass-through (custom) message rather than a notification.
 */
public class ZenroDorMessage {
    private String platform;
    private String title;
    private String description;
    private String payload;
    /**
     * False unless it is set.
     */
    private boolean passThrough;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setPassThrough(boolean passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        // Prints the payload in full. Unset fields print as null.
        return "ZenroDorMessage{platform='" + platform + "', title='" + title + "', description='" + description
                + "', payload='" + payload + "', passThrough=" + passThrough + "}";
    }
}
