/*
 * Converts a login response into a Session that holds the token and the user's id and email.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Session;

public class SessionResponse {

    /*****************************************************************************ATTRIBUTES***************************************************************************************************************************************/

    public       InnerSession session;

    /**************************************************************************************************** METHODS ***********************************************************************************************/

    public Session toSession() {
        // session must be present in the payload, because this method has no null guard.
        return session.toSession();
    }

    /**********************************************************************************************INNER CLASSES *************************************************************************************************/

    private static class InnerSession {

        /***************************************************************************************************ATTRIBUTES *******************************************************************************/

        public String    token;
        public InnerUser user;

        /***************************************************************************************************METHODS *******************************************************************************/

        public Session toSession() {
            final Session session = new Session();
            session.setToken(token);
            // user must be present in the payload, because its id and email are read without a
            // null check. The token is copied as it is and may be null.
            session.setUserId(user.id);
            session.setUserEmail(user.email);
            return session;
        }

        private static class InnerUser {
            public String id, email;
        }
    }
}
