package app.ui.main;

/**
 * Keys the app hands to outside services, read from settings (JVM system properties) rather than
 * kept in the code: "weather.api.key" for the weather web API the weather widgets and their
 * config screens call, "push.app.id" for the push service the Application initialises. An unset
 * key is empty, and the weather API then answers with its key error.
 */
public final class ApiKeyProvider {

    /**
     * appId is read once, when the class loads. getApiKey reads its property on every call, so a
     * later change reaches only the weather key.
     */
    public static final String appId = System.getProperty("push.app.id", "");

    private ApiKeyProvider() {
    }

    public static String getApiKey() {
        return System.getProperty("weather.api.key", "");
    }

    /** Same key; some callers name it so. */
    public static String getKey() {
        return getApiKey();
    }
}
