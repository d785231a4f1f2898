/*
 * Builds a sign-in request with email and password grouped in a nested session object and the
 * device description beside it, filled through chained setters.
 */
package com.gardanor.twistsecret.retrofit.model;

public class SessionRequest
{

	/************************************************************************************* ATTRIBUTES ****************************************************************************************/

	private InnerSession session = new InnerSession();
	/**
	 * Stays null until setDevice is called.
	 */
	private DeviceRequest device;

	/************************************************************************************** PUBLIC SETTERS & GETTERS *************************************************************************************/

	public SessionRequest setEmail(final String email)
	{
		// The nested session object exists from construction, so this setter and setPassword can
		// be called in either order.
		session.email = email;
		return this;
	}
	
	public SessionRequest setPassword(final String password)
	{
		session.password = password;
		return this;
	}

	public SessionRequest setDevice(final DeviceRequest device)
	{
		this.device = device;
		return this;
	}

	/***************************************************************************************** INNER CLASSES *****************************************************************************************/

	private static class InnerSession
	{
		public String email;
		public String password;
	}
}
