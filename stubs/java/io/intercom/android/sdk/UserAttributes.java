// Stand-in for the Intercom SDK's user attributes (see Intercom.java).
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> customAttributes;

    private UserAttributes(Map<String, Object> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public static class Builder {
        /**
         * Phone, email, name and the unsubscription flag go into the same map as custom attributes
         * here, so a custom attribute with one of those keys overwrites them. The Intercom SDK
         * keeps custom attributes apart from these standard ones.
         */
        private final Map<String, Object> customAttributes = new HashMap<>();

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public Builder withPhone(String phone) {
            customAttributes.put("phone", phone);
            return this;
        }

        public Builder withEmail(String email) {
            customAttributes.put("email", email);
            return this;
        }

        public Builder withName(String name) {
            customAttributes.put("name", name);
            return this;
        }

        public Builder withUnsubscribedFromEmails(Boolean unsubscribed) {
            customAttributes.put("unsubscribed_from_emails", unsubscribed);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(customAttributes));
        }
    }
}
