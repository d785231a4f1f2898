/*
 * Sends usage counters to the server on a background AsyncTask. The stat name is the task's first
 * parameter and an optional JSON body the second, and doInBackground picks the sendStat overload
 * by the parameter count. Every failure is swallowed, so callers never see one.
 */
package com.gardanor.twistsecret.helper;

import android.os.AsyncTask;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.retrofit.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.mime.TypedString;

public class StatsHelper {

	private static final String STAT_APP_LAUNCHES = "app_launches";
	private static final String STAT_SHARES = "shares";

	public static void sendAppLaunchesStat() {
		// Launches are reported only while the session is valid, since the request goes through
		// the authenticated service.
		if (!SessionManager.getInstance().isValid()) { return; }
		new StatsAsyncTask().execute(STAT_APP_LAUNCHES);
	}

	/**
	 * Wraps a string body so Retrofit sends it with a JSON content type instead of TypedString's
	 * plain-text type.
	 */
	public static class TypedJsonString extends TypedString {

		public TypedJsonString(String body) {
			super(body);
		}

		@Override
		public String mimeType() {
			return "application/json";
		}
	}

	public static void sendShareStat(String postId) {
		try {
			JSONObject body = new JSONObject();
			// The body becomes {"post_id": id}. If put throws, the trace is printed and no stat is
			// sent.
			body.put("post_id", postId);
			new StatsAsyncTask().execute(STAT_SHARES, body.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static class StatsAsyncTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				String stat = params[0];
				// A second parameter means a JSON body was supplied.
				if (params.length > 1) {
					String body = params[1];
					RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).sendStat(stat, new TypedJsonString(body));
				} else {
					RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).sendStat(stat);
				}
			} catch (MyTwistErrorException e) {
				// ignore
			} catch (Exception e) {
				// ignore
			}

			return null;
		}
	}
}
