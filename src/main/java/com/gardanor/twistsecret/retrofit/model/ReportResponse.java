/*
 * Converts a report payload into a Report model carrying the user, post and comment ids and the
 * message.
 */
package com.gardanor.twistsecret.retrofit.model;

import com.gardanor.twistsecret.model.Report;

public class ReportResponse
{

	/****************************************************************************************** ATTRIBUTES ***************************************************************************************/

	private InnerReport report = new InnerReport();

	/************************************************************************************************ METHODS *************************************************************************************/

	public Report toReport()
	{
		// report starts as an empty InnerReport, so if deserialization leaves the field untouched,
		// the result is a Report with all four values null instead of a failure.
		return report.toReport();
	}

	/*************************************************************************************************INNER CLASSES ***************************************************************************************/

	private static class InnerReport
	{

		/************************************************************************************* ATTRIBUTES *****************************************************************************************/

		public String userId;
		public String postId;
		public String commentId;
		public String message;

		/************************************************************************************************ METHODS *************************************************************************************/

		public Report toReport()
		{
			// All four values are copied without checks, and any of them may be null.
			final Report report = new Report();
			report.setUserId(userId);
            report.setPostId(postId);
            report.setCommentId(commentId);
			report.setMessage(message);

			return report;
		}
	}
}
