/*
 * Pairs a Facebook token with a device description for a session request. Both fields are private
 * and have no getters, so this class only collects values through its chained setters.
 */
package com.gardanor.twistsecret.retrofit.model;

public class FacebookSessionRequest
{

     /*************************************************************************************** ATTRIBUTES ******************************************************************************************/

	private String token;
	private DeviceRequest device;

	/************************************************************************************** PUBLIC SETTERS & GETTERS *************************************************************************************/

	public FacebookSessionRequest setToken(final String token)
	{
		// Calling it again overwrites the earlier token.
		this.token = token;
		return this;
	}

	public FacebookSessionRequest setDevice(final DeviceRequest device)
	{
		this.device = device;
		return this;
	}
}
