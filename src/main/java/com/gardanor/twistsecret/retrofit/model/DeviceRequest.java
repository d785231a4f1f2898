/*
 * Carries a push token and a device type for the session requests' setDevice calls, with a chained
 * setter so it can be built inline.
 */
package com.gardanor.twistsecret.retrofit.model;

public class DeviceRequest
{

    /**************************************************************************************** ATTRIBUTES ****************************************************************************************/

	public String pushToken;
	/**
	 * Defaults to "google" and has no setter, so every instance keeps that value unless the public
	 * field is reassigned.
	 */
	public String deviceType = "google";

	/***************************************************************************************** METHODS ******************************************************************************************/

	public DeviceRequest setPushToken(final String pushToken)
	{
		this.pushToken = pushToken;
		return this;
	}
}
