package com.zenrodor.core;

/**
 * Where the push aggregator and its platform adapters write their log lines; the app supplies one.
 */
public interface ZenroDorLogger {
    /**
     * ex is the failure behind the line, such as an adapter class that cannot be loaded.
     */
    void log(String tag, String msg, Throwable ex);

    void log(String tag, String msg);
}
