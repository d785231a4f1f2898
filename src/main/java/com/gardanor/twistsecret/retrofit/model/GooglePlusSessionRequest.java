/*
 * Pairs a Google+ access token with a device description for a session request. Both fields are
 * private and have no getters, so this class only collects values through its chained setters.
 */
package com.gardanor.twistsecret.retrofit.model;

public class GooglePlusSessionRequest
{

	/***************************************************************************************** ATTRIBUTES ******************************************************************************************/

	private String accessToken;
	private DeviceRequest device;

	/**************************************************************************************** PUBLIC SETTERS & GETTERS *************************************************************************************/

	public GooglePlusSessionRequest setAccessToken(final String accessToken)
	{
		// Calling it again overwrites the earlier token.
		this.accessToken = accessToken;
		return this;
	}

	public GooglePlusSessionRequest setDevice(final DeviceRequest device)
	{
		this.device = device;
		return this;
	}
}
