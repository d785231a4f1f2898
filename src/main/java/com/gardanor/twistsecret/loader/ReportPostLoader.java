/*
 * Sends a report on one post through the authenticated service, using write headers, and returns
 * the reply converted to a Report. The two-argument constructor fills in a new default
 * ReportRequest when the caller has none prepared.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Report;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.ReportRequest;
import com.gardanor.twistsecret.retrofit.model.ReportResponse;

public class ReportPostLoader extends AbstractErrorHandlingLoader<Report> {

    /**
     * Body of the report, either supplied by the caller or newly created.
     */
    private ReportRequest mReportRequest;
    private String mPostId;

    public ReportPostLoader(Context context, String postId, ReportRequest reportRequest) {
        super(context);
        mPostId = postId;
        mReportRequest = reportRequest;
    }

    public ReportPostLoader(Context context, String postId) {
        this(context, postId, new ReportRequest());
    }

    @Override
    public Report doLoadInBackground() throws Exception {
        // The post id and the body go out in one write call, and toReport builds the result.
        ReportResponse reportResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).reportPost(mPostId, mReportRequest);
        return reportResponse.toReport();
    }
}
