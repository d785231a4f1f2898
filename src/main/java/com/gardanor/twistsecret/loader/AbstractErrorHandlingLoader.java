/*
 * Base loader that runs a subclass's doLoadInBackground and keeps every exception from escaping by
 * turning it into stored state. An error exception supplies its status code and error list, and
 * any other exception becomes one UNEXPECTED error. On failure the result is null, so callers
 * check hasErrors, getStatusCode and getErrors afterwards. Subclasses can also record Pagination
 * for paged results.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.model.Pagination;
import com.gardanor.twistsecret.model.WSError;
import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractErrorHandlingLoader<T> extends AbstractAsyncTaskLoader<T> {

	/**
	 * The value -1 means no status code has been recorded.
	 */
	private int mStatusCode = -1;
	private List<WSError> mErrors;
	private Pagination mPagination;

	public AbstractErrorHandlingLoader(Context context) {
		super(context);
	}

	@Override
	public final T loadInBackground() {
		try {
			return doLoadInBackground();
		} catch (MyTwistErrorException e) {
			mStatusCode = e.getStatusCode();
			mErrors = e.getErrors();
		} catch (RuntimeException e) {
			WSError error = new WSError();
			error.setCode(WSError.Code.UNEXPECTED);
			mErrors = new ArrayList<WSError>();
			mErrors.add(error);
			e.printStackTrace();
		} catch (Exception e) {
			WSError error = new WSError();
			error.setCode(WSError.Code.UNEXPECTED);
			mErrors = new ArrayList<WSError>();
			mErrors.add(error);
			e.printStackTrace();
		}

		return null;
	}

	public abstract T doLoadInBackground() throws Exception;

	public boolean hasErrors() {
		// A recorded status outside 200..299, or a non-empty error list, counts as an error. For
		// example, 404 is an error, while -1 with no errors is not.
		return (mStatusCode != -1 && mStatusCode < 200) || mStatusCode >= 300 || (mErrors != null && !mErrors.isEmpty());
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public List<WSError> getErrors() {
		return mErrors;
	}

	public void setPagination(Pagination pagination) {
		mPagination = pagination;
	}

	public Pagination getPagination() {
		return mPagination;
	}

}
