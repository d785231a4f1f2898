/*
 * Converts a parsed social-network login reply into a SocialNetworkSession. toSocialNetworkSession
 * copies the token, flattens the nested user's id and email, and maps each wrapped missing-field
 * entry to a MissingField. A nested part that is absent is skipped and does not cause a failure.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.SocialNetworkSession;
import com.gardanor.twistsecret.model.SocialNetworkSession.MissingField;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkSessionResponse {

    public String token;
    public InnerUser user;
    public List<InnerMissingField> missingFields;

    private static class InnerUser {
        public String id;
        public String email;
    }

    private static class InnerMissingField {
        public String field;

        /**
         * Wraps the single field name in the domain MissingField, one instance per JSON entry.
         */
        public MissingField toMissingField() {
            MissingField missingField = new MissingField();
            missingField.setField(field);

            return missingField;
        }
    }

    public SocialNetworkSession toSocialNetworkSession() {
        SocialNetworkSession session = new SocialNetworkSession();
        session.setToken(token);

        if (user != null) {
            session.setUserId(user.id);
            session.setUserEmail(user.email);
        }

        if (missingFields != null) {
            // This local list shadows the field of the same name, so the loop reads the parsed
            // entries through this.missingFields. Order is kept: entries a, b come back as a, b.
            List<MissingField> missingFields = new ArrayList<MissingField>();
            for (InnerMissingField missingField : this.missingFields) {
                missingFields.add(missingField.toMissingField());
            }
            session.setMissingFields(missingFields);
        }

        return session;
    }
}
