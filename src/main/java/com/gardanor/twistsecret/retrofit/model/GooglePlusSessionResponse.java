/*
 * Converts the googleplusSession payload into a SocialNetworkSession tagged as GOOGLE_PLUS.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.SocialNetworkSession;

public class GooglePlusSessionResponse
{

	/**************************************************************************************** ATTRIBUTES ***************************************************************************************/

	public    SocialNetworkSessionResponse googleplusSession;

	/*********************************************************************************************** METHODS ************************************************************************************/

	public SocialNetworkSession toSocialNetworkSession()
	{
		SocialNetworkSession socialNetworkSession = null;

		// A missing googleplusSession yields null rather than an empty session, so callers must
		// check the result. The tag is applied here because SocialNetworkSessionResponse also
		// serves the Facebook response.
		if (null != googleplusSession) {
			socialNetworkSession = googleplusSession.toSocialNetworkSession();
			socialNetworkSession.setSocialNetwork(SocialNetworkSession.SocialNetwork.GOOGLE_PLUS);
		}

		return socialNetworkSession;
	}
}
