/*
 * Plays one video from a URL given at creation, then closes the host activity when playback ends
 * or fails. newInstance puts the URL into the arguments and onCreate reads it back. onCreateView
 * binds the video view and the progress indicator, and onActivityCreated attaches the three
 * listeners and a media controller before handing over the path. Preparation then runs
 * asynchronously: onPrepared starts playback and hides the progress view, completion finishes the
 * activity, and an error shows a toast and finishes it.
 */
package com.gardanor.twistsecret.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.gardanor.twistsecret.R;

public class VideoPlayerFragment extends BaseFragment {

    /**
     * Key of the URL in the arguments bundle; because the URL is kept there, onCreate can read it
     * again when the system recreates the fragment.
     */
    private static final String ARG_VIDEO_URL = "ARG_VIDEO_URL";
    private ViewHolder mViewHolder;
    private String mUrl;
    private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts only once the player is prepared, so the progress view stays visible
            // for the whole of preparation.
            mViewHolder.video.start();
            mViewHolder.progress.setVisibility(View.GONE);
        }
    };
    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            getActivity().finish();
        }
    };
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Toast.makeText(getActivity(), R.string.error_commun_failed, Toast.LENGTH_LONG).show();
            getActivity().finish();
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor goes on to call the completion listener.
            return true;
        }
    };

    public static VideoPlayerFragment newInstance(String url) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getArguments().getString(ARG_VIDEO_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.video = (VideoView) view.findViewById(R.id.video);
        mViewHolder.progress = view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MediaController mediaController = new MediaController(getActivity());

        mViewHolder.video.setOnPreparedListener(mOnPreparedListener);
        mViewHolder.video.setOnCompletionListener(mOnCompletionListener);
        mViewHolder.video.setOnErrorListener(mOnErrorListener);
        mViewHolder.video.setMediaController(mediaController);
        // The path is set last because setting it begins preparation, and the listeners must
        // already be registered to receive its callbacks.
        mViewHolder.video.setVideoPath(mUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mViewHolder = null;
    }

    private static class ViewHolder {
        VideoView video;
        View progress;
    }
}
