// Stand-in for the Intercom messenger SDK (a hosted support-chat service; its served AAR needs
// libraries the reachable registry lacks): keeps the registered user and attributes in memory.
package io.intercom.android.sdk;

import android.app.Application;
import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static Intercom client;
    private final String apiKey;
    private final String appId;
    private Registration user;
    private UserAttributes attributes;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    /**
     * Each call replaces the whole stored set here, so attributes from an earlier call are
     * dropped. The Intercom SDK instead sends them to its service, where only the named attributes
     * change.
     */
    public void updateUser(UserAttributes userAttributes) {
        attributes = userAttributes;
    }
}
