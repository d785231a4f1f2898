/*
 * Runs post uploads one intent at a time on the IntentService worker thread. onHandleIntent reads
 * the post type and request from the intent, then uploadPost shows an indeterminate notification,
 * calls upload to send a multipart POST through OkHttp, and replaces the notification with a
 * finished, retry or cleared state. The multipart body reports bytes written to mProgressListener,
 * which turns them into a percentage bar on the same notification. A local broadcast receiver,
 * registered for the service's lifetime, cancels the in-flight call kept in mCurrentCall. The
 * public static isBeingUploaded flag lets other code see whether an upload is running.
 */
package com.gardanor.twistsecret.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.gardanor.twistsecret.R;
import com.gardanor.twistsecret.helper.BroadcastHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.manager.DraftManager;
import com.gardanor.twistsecret.manager.SessionManager;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.model.Session;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.util.ProgressMultipartBuilder;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.TimeZone;

public class UploadPostService extends IntentService {

    /**
     * Keys under which newIntent stores the extras that onHandleIntent reads back.
     */
    private static final String EXTRA_POST_TYPE = "EXTRA_POST_TYPE";
    private static final String EXTRA_CREATE_POST_REQUEST = "EXTRA_CREATE_POST_REQUEST";

    /**
     * Every upload state is posted under this one id, so each notify replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Set true when uploadPost starts and false when it finishes or fails.
     */
    public static boolean isBeingUploaded = false;

    /**
     * Set by upload just before execute, so the cancel receiver can reach the call the worker
     * thread is blocked on.
     */
    private Call mCurrentCall;
    private NotificationManager mNotificationManager;
    private Post.Type mPostType;
    private CreatePostRequest mCreatePostRequest;

    /**
     * Receives byte counts from the request body while it is written and redraws the ongoing
     * notification with a determinate bar.
     */
    private ProgressMultipartBuilder.ProgressListener mProgressListener = new ProgressMultipartBuilder.ProgressListener() {

        // Last percentage shown; it starts at 0, so nothing is redrawn until progress reaches 1%.
        private int mCurrentProgress = 0;

        @Override
        public void onProgress(long byteWritten, long length) {
            // Float division before scaling: 512 of 2048 bytes gives 0.25 * 100 = 25, where
            // integer division would stay 0 until the last byte.
            int progress = (int) ((float) byteWritten / length * 100);
            // Only a change of whole percent rebuilds the notification, which limits an upload to
            // about a hundred updates.
            if (progress != mCurrentProgress) {
                mCurrentProgress = progress;

                Intent cancelRequestIntent = new Intent("com.gardanor.twistsecret.CANCEL_UPLOAD_REQUEST");
                PendingIntent pendingCancelRequestIntent = PendingIntent
                        .getBroadcast(getApplicationContext(), 0, cancelRequestIntent, 0);
                NotificationCompat.Builder notifBuilder = getCommonNotificationBuilder()
                        .setContentText(getString(R.string.upload_post_notification_message_ongoing))
                        .setOngoing(true).setProgress(100, progress, false)
                        .addAction(0, "Cancel", pendingCancelRequestIntent);
                showNotification(notifBuilder);
            }
        }

    };

    /**
     * Registered in onCreate and unregistered in onDestroy; it does nothing when no call has
     * started or the call is already canceled.
     */
    private BroadcastReceiver mCancelRequestBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancel the upload request
            if (mCurrentCall != null && !mCurrentCall.isCanceled()) {
                mCurrentCall.cancel();
            }
        }
    };

    /**
     * The extras must be Serializable, since onHandleIntent reads them back with
     * getSerializableExtra; the retry action in uploadPost is built with this same method.
     */
    public static Intent newIntent(Context context, Post.Type postType, CreatePostRequest createPostRequest) {
        Intent intent = new Intent(context, UploadPostService.class);
        intent.putExtra(EXTRA_POST_TYPE, postType);
        intent.putExtra(EXTRA_CREATE_POST_REQUEST, createPostRequest);

        isBeingUploaded = false;

        return intent;
    }

    public UploadPostService() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("UploadPostService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Register cancel upload request local broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(mCancelRequestBroadcastReceiver, new IntentFilter(BroadcastHelper.BROADCAST_CANCEL_UPLOAD_REQUEST));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister cancel upload request local broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCancelRequestBroadcastReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in fields because getCommonNotificationBuilder reads mCreatePostRequest for the
        // title and the retry path rebuilds its intent from these fields.
        mPostType = (Post.Type) intent.getSerializableExtra(EXTRA_POST_TYPE);
        mCreatePostRequest = (CreatePostRequest) intent.getSerializableExtra(EXTRA_CREATE_POST_REQUEST);
        // Must be set before uploadPost, since showNotification uses it, including from the
        // progress listener during the upload.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        uploadPost(mPostType, mCreatePostRequest);
    }

    private void uploadPost(Post.Type postType, CreatePostRequest createPostRequest) {
        try {
            isBeingUploaded = true;

            // Build the initial notification
            Intent cancelRequestIntent = new Intent("com.gardanor.twistsecret.CANCEL_UPLOAD_REQUEST");
            PendingIntent pendingCancelRequestIntent = PendingIntent
                    .getBroadcast(this, 0, cancelRequestIntent, 0);

            // Indeterminate bar until the first progress report replaces it with a percentage.
            NotificationCompat.Builder notifBuilder = getCommonNotificationBuilder()
                    .setContentText(getString(R.string.upload_post_notification_message_ongoing))
                    .setOngoing(true).setProgress(0, 0, true)
                    .addAction(0, "Cancel", pendingCancelRequestIntent);
            showNotification(notifBuilder);

            // Upload the post
            upload(postType, createPostRequest);

            // Notify the user post upload came to an end
            notifBuilder = getCommonNotificationBuilder()
                    .setContentText(getString(R.string.upload_post_notification_message_finished))
                    .setOngoing(false).setAutoCancel(true).setProgress(0, 0, false);
            showNotification(notifBuilder);

            // Clean the data used
            DraftManager.getInstance().clear();
            // The draft and pictures are removed only after a successful response; on a failure
            // other than a cancel they are kept so the retry can send them again.
            createPostRequest.deletePictures();

            isBeingUploaded = false;
            // The IntentService stops itself once no upload is queued.
        } catch (Exception e) {
            // Reset before branching so the flag is false whichever branch follows.
            isBeingUploaded = false;

            // OkHttp reports a canceled call with an IOException whose message is "Canceled";
            // every other failure, including a non-2xx status thrown by upload, offers a retry.
            if (!"Canceled".equals(e.getMessage())) {
                // Let the user retries the upload request
                PendingIntent pendingRetryIntent = PendingIntent.getService(this, 0,
                        UploadPostService.newIntent(this, mPostType, mCreatePostRequest), PendingIntent.FLAG_CANCEL_CURRENT);

                // Display retry post upload notification
                NotificationCompat.Builder notifBuilder = getCommonNotificationBuilder()
                        .setContentText(getString(R.string.post_share_error_generic))
                        .setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
                        .addAction(R.drawable.ico_action_retry_notification,
                                getString(R.string.upload_post_notification_action_retry),
                                pendingRetryIntent);
                // Replaces the progress notification; its retry action restarts the service with
                // the same type and request, and FLAG_CANCEL_CURRENT drops any older pending
                // intent with request code 0 so the current extras are used.
                showNotification(notifBuilder);
            } else {
                // Cancel the notification
                mNotificationManager.cancel(NOTIFICATION_ID);

                // Clean the data used
                DraftManager.getInstance().clear();
                // A canceled upload is treated as abandoned: unlike the retry branch, the
                // notification is removed and the draft and pictures are deleted.
                createPostRequest.deletePictures();
            }
        }
    }

    /**
     * Sends the request synchronously on the worker thread and returns only on a 2xx status;
     * network failures, cancels and other statuses surface as IOException.
     */
    private void upload(Post.Type postType, CreatePostRequest createPostRequest) throws IOException {
        OkHttpClient client = new OkHttpClient();
        // The body carries the listener, so progress callbacks fire from inside execute as bytes
        // are written.
        RequestBody requestBody = createPostRequest.getOkHttpRequestBody(mProgressListener);
        Session session = SessionManager.getInstance().getSession();

        // A query path of "x" gives the endpoint string followed by "/posts/x.json".
        StringBuilder url = new StringBuilder(getString(R.string.ws_endpoint))
                .append("/posts/")
                .append(postType.getQueryPath())
                .append(".json");
        // header() replaces an earlier value of the same name, so the write headers added below
        // override these if they repeat a name.
        Request.Builder requestBuilder = new Request.Builder()
                .header("X-Device-Timezone", TimeZone.getDefault().getID())
                .header("X-User-Email", session.getUserEmail())
                .header("X-User-Token", session.getToken())
                .url(url.toString())
                .post(requestBody);
        for (Pair<String, String> additionalHeader : RetrofitHeadersHelper.getWriteHeaders()) {
            requestBuilder.header(additionalHeader.first, additionalHeader.second);
        }
        Request request = requestBuilder.build();
        mCurrentCall = client.newCall(request);

        // Blocks until the response arrives or the call fails or is canceled.
        Response response = mCurrentCall.execute();
        // Only the status is read, so the body is closed at once, which frees the connection.
        response.body().close();

        // This exception is not "Canceled", so a server error leads to the retry notification.
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
    }

    /**
     * The title is formatted with the request's title, so mCreatePostRequest must be set before
     * any notification is built.
     */
    private NotificationCompat.Builder getCommonNotificationBuilder() {
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.upload_post_notification_title, mCreatePostRequest.getTitle()));
    }

    private void showNotification(NotificationCompat.Builder builder) {
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
