package com.zenrodor.core;

/**
 * What the platform adapters report to: the app's logger and push receiver, as set on
 * {@link ZenroDorClient}. Adapters keep this object, so what is set later still reaches them.
 */
public class ZenroDorHandler {
    private ZenroDorLogger logger;
    private ZenroDorReceiver pushReceiver;

    public ZenroDorLogger getLogger() {
        return logger;
    }

    /**
     * Package-private, so only ZenroDorClient in this package sets it. getLogger answers null
     * until then.
     */
    void setLogger(ZenroDorLogger logger) {
        this.logger = logger;
    }

    public ZenroDorReceiver getPushReceiver() {
        return pushReceiver;
    }

    void setPushReceiver(ZenroDorReceiver pushReceiver) {
        this.pushReceiver = pushReceiver;
    }
}
