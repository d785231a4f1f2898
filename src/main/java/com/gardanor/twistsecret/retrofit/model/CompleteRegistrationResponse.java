/*
 * Reads the server's list of fields still missing after registration and converts each name into a
 * SocialNetworkSession.MissingField. The result distinguishes two cases that callers must handle
 * separately. It is null when the registration object itself is absent, and an empty list when
 * registration is present but lists no missing fields.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.SocialNetworkSession;

import java.util.ArrayList;
import java.util.List;

public class CompleteRegistrationResponse {

    public InnerRegistration registration;

    public List<SocialNetworkSession.MissingField> toMissingFields() {
        // Null only when registration is missing, e.g. {} gives null, while {registration:{}}
        // gives an empty list.
        return registration != null ? registration.toMissingFields() : null;
    }

    private static class InnerRegistration {

        public List<InnerMissingField> missingFields;

        public List<SocialNetworkSession.MissingField> toMissingFields() {
            List<SocialNetworkSession.MissingField> missingFields = new ArrayList<SocialNetworkSession.MissingField>();
            // A missing missingFields array leaves the list empty; {field:"email"} entries become
            // one MissingField each, in server order.
            if (this.missingFields != null) {
                for (InnerMissingField missingField : this.missingFields) {
                    missingFields.add(missingField.toMissingField());
                }
            }
            return missingFields;
        }

        private static class InnerMissingField {

            public String field;

            /**
             * Copies only the field name; nothing else about the missing field is carried over.
             */
            public SocialNetworkSession.MissingField toMissingField() {
                SocialNetworkSession.MissingField missingField = new SocialNetworkSession.MissingField();
                missingField.setField(field);
                return missingField;
            }

        }

    }

}
