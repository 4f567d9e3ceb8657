package com.zenrodor.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The push aggregator: the app sets its logger and receiver, then registers with one push platform.
 * The platform adapters in the build are found by class name; register takes the one named by
 * {@code defaultPlatform} if this app is set up for it, otherwise the first one it is set up for
 * ("" names none, so the first supported platform is taken).
 */
public class ZenroDorClient {
    private static final String TAG = "ZenroDorClient";
    /** The platform adapters, in order of preference; those not in the build are skipped. */
    private static final String[] PROVIDERS = {"com.zenrodor.jiguang.JGPushProvider"};
    private static final ZenroDorClient INSTANCE = new ZenroDorClient();

    /**
     * Adapters keep this object, so later calls to setLogger and setPushReceiver still reach them.
     */
    private final ZenroDorHandler handler = new ZenroDorHandler();

    public static ZenroDorClient getInstance() {
        return INSTANCE;
    }

    public ZenroDorHandler getHandler() {
        return handler;
    }

    public void setLogger(ZenroDorLogger logger) {
        handler.setLogger(logger);
    }

    public void setPushReceiver(ZenroDorReceiver receiver) {
        handler.setPushReceiver(receiver);
    }

    /**
     * Registers with the chosen platform, which reports the result to the push receiver. With no
     * supported platform nothing registers and only a log line says so.
     */
    public void register(Context context, String defaultPlatform) {
        BaseZenroDorProvider chosen = null;
        for (BaseZenroDorProvider candidate : providers()) {
            // The first supported provider is taken, and a later supported one named
            // defaultPlatform replaces it. Once a provider named defaultPlatform is chosen, only a
            // later one with the same name can replace it.
            if (candidate.isSupport(context)
                    && (chosen == null || candidate.getPlatformName().equals(defaultPlatform))) {
                chosen = candidate;
            }
        }
        if (chosen == null) {
            // getLogger() is null until setLogger is called, so setLogger must come before
            // register.
            handler.getLogger().log(TAG, "no supported push platform");
            return;
        }
        handler.getLogger().log(TAG, "register " + chosen.getPlatformName());
        chosen.register(context, RegisterType.all);
    }

    private List<BaseZenroDorProvider> providers() {
        List<BaseZenroDorProvider> list = new ArrayList<>();
        for (String name : PROVIDERS) {
            try {
                // Needs a public no-argument constructor. Each register call makes new instances.
                list.add((BaseZenroDorProvider) Class.forName(name).newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                handler.getLogger().log(TAG, "push platform " + name + " not available", e);
            }
        }
        return list;
    }
}
