package app.services;

import app.components.ComponentDefinition;
import app.components.ComponentRuntime;

import app.config.DataCollectionState;

import app.context.ContextUtils;

import app.events.EventPublisher;

import app.firebase.AppInstance;

import app.inject.Provider;

import app.runtime.ComponentContainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * kind selects what get() builds. primary and secondary are cast to different types per kind, and
 * every unlisted kind uses the component-definition branch.
 */
public final class ComponentProvider implements Provider {
    // selects what get() builds
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public ComponentProvider(int i7, Object obj, Object obj2) {
        this.kind = i7;
        this.primary = obj;
        this.secondary = obj2;
    }

    /**
     * This constructor fixes kind 1 and stores the arguments in reverse order: the context goes in
     * primary and the app instance in secondary.
     */
    public ComponentProvider(AppInstance appInstance, Context context) {
        this.kind = 1;
        this.secondary = appInstance;
        this.primary = context;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                // A new instance is built on every call; nothing is cached.
                return new ResolveItem((Context) this.primary, (String) this.secondary);
            case 1:
                AppInstance appInstance = (AppInstance) this.secondary;
                String persistenceKey = appInstance.getPersistenceKey();
                EventPublisher eventPublisher = (EventPublisher) appInstance.components.get(EventPublisher.class);
                Context context = (Context) this.primary;
                DataCollectionState dataCollectionState = new DataCollectionState();
                Context context2 = ContextUtils.getStorageContext(context);
                // Preferences are kept per app instance through the persistence key. Mode 0 is
                // Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context2.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, 0);
                boolean enabled = true;
                // Precedence runs from the stored preference, to the manifest meta-data flag, to a
                // default of true.
                if (sharedPreferences.contains("firebase_data_collection_default_enabled")) {
                    enabled = sharedPreferences.getBoolean("firebase_data_collection_default_enabled", true);
                } else {
                    try {
                        PackageManager packageManager = context2.getPackageManager();
                        if (packageManager != null) {
                            // Flag 128 is PackageManager.GET_META_DATA; without it metaData would
                            // not be filled in. A missing package leaves the default of true.
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context2.getPackageName(), 128);
                            if (applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled")) {
                                enabled = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                            }
                        }
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                dataCollectionState.enabled = enabled;
                return dataCollectionState;
            default:
                ComponentRuntime componentRuntime = (ComponentRuntime) this.primary;
                ComponentDefinition componentDefinition = (ComponentDefinition) this.secondary;
                // Each call asks the definition's factory for a fresh component, and the
                // definition and runtime are wrapped as its container.
                return componentDefinition.factory.createComponent(new ComponentContainer(componentDefinition, componentRuntime));
        }
    }
}
