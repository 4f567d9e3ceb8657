package com.zenrodor.core;

/**
 * What a platform registers for: shown notifications, pass-through (custom) messages, or both.
 */
public enum RegisterType {
    /**
     * ZenroDorClient.register always asks for all.
     */
    notification, passThrough, all
}
