/*
 * Sends a report on one comment through the authenticated service, using write headers, and turns
 * the server's reply into a Report. Callers can pass a prepared ReportRequest, or let the
 * two-argument constructor supply a new default one.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Report;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.ReportRequest;
import com.gardanor.twistsecret.retrofit.model.ReportResponse;

public class ReportCommentLoader extends AbstractErrorHandlingLoader<Report> {

    /**
     * Body sent with the report. It is a fresh ReportRequest when the caller gives none.
     */
    private ReportRequest mReportRequest;
    private String mCommentId;

    public ReportCommentLoader(Context context, String commentId, ReportRequest reportRequest) {
        super(context);
        mCommentId = commentId;
        mReportRequest = reportRequest;
    }

    public ReportCommentLoader(Context context, String commentId) {
        this(context, commentId, new ReportRequest());
    }

    @Override
    public Report doLoadInBackground() throws Exception {
        // The comment id and the request body go out in one write call, and toReport converts the
        // reply into the model.
        ReportResponse reportResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).reportComment(mCommentId, mReportRequest);
        return reportResponse.toReport();
    }
}
