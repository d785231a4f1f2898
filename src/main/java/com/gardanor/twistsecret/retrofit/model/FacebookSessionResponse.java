/*
 * Converts the facebookSession payload into a SocialNetworkSession tagged as FACEBOOK.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.SocialNetworkSession;

public class FacebookSessionResponse
{

	/***************************************************************************************** ATTRIBUTES *****************************************************************************************/

	public SocialNetworkSessionResponse facebookSession;

	/************************************************************************************************ METHODS *************************************************************************************/

	public SocialNetworkSession toSocialNetworkSession()
	{
		SocialNetworkSession socialNetworkSession = null;

		// A missing facebookSession yields null rather than an empty session, so callers must
		// check the result. The tag is applied here because SocialNetworkSessionResponse also
		// serves the Google+ response.
		if (null != facebookSession) {
			socialNetworkSession = facebookSession.toSocialNetworkSession();
			socialNetworkSession.setSocialNetwork(SocialNetworkSession.SocialNetwork.FACEBOOK);
		}

		return socialNetworkSession;
	}
}
