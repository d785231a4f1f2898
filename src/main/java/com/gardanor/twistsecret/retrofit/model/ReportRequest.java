/*
 * Wraps a report message in a nested object that is created with the request, so setMessage can
 * always write into it without a null check. The setter returns the request for chaining.
 */
package com.gardanor.twistsecret.retrofit.model;

public class ReportRequest
{

	/*************************************************************************************** ATTRIBUTES ******************************************************************************************/

	private InnerReport report = new InnerReport();

	/************************************************************************************** PUBLIC SETTERS & GETTERS *************************************************************************************/

	public ReportRequest setMessage(final String message)
	{
		// Calling it again overwrites the earlier message.
		report.message = message;
		return this;
	}

	/***************************************************************************************** INNER CLASSES ***************************************************************************************/

	private static class InnerReport
	{

		/************************************************************************************* ATTRIBUTES *****************************************************************************************/

		String message;
	}
}
