package com.sollevia.common.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that starts when its LoaderManager starts it, keeps its result and delivers it again on a
 * restart without a new request, even when that result is null. Stopping does not cancel a load
 * in flight, so a request is never sent twice by the same loader.
 */
public abstract class AbstractAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;
    private boolean mHasResult;

    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mHasResult) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(T data) {
        mResult = data;
        mHasResult = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        cancelLoad();
        mResult = null;
        mHasResult = false;
    }
}
