/*
 * Collects the fields of a new photo or video post and turns them into a multipart form body,
 * either as a Retrofit MultipartTypedOutput or as an OkHttp RequestBody that reports upload
 * progress. The outer class is a chained-setter front: the setters copy values and step lists into
 * a private InnerPost, and the getters build fresh step objects from it. Both body builders read
 * the same InnerPost fields and add the same part names in the same order, so a field added to one
 * must be added to the other. deletePictures and deleteVideos remove the local media files the
 * post refers to.
 */
package com.gardanor.twistsecret.retrofit.model;

import android.location.Location;

import com.gardanor.twistsecret.helper.MultipartHelper;
import com.gardanor.twistsecret.model.PictureStepCreation;
import com.gardanor.twistsecret.model.StepCreation;
import com.gardanor.twistsecret.model.VideoStepCreation;
import com.gardanor.twistsecret.util.FileUtils;
import com.gardanor.twistsecret.util.ProgressMultipartBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.mime.MultipartTypedOutput;

public class CreatePostRequest implements Serializable {

	/***************************************************************************************** ATTRIBUTES ****************************************************************************************/

	private InnerPost  post = new InnerPost();
	/**
	 * This attribute is used to know if a photo or a video post is created.
	 */
	public boolean isPhotoMode = true;
    /**
     * Only stored and returned here; neither body builder reads it, so coordinates are sent
     * whenever setLocation stored non-zero values, whatever this flag says.
     */
    private boolean mGeolocationEnabled;

	/******************************************************************************************* METHODS *******************************************************************************************/

    /****************************************************************************************** PUBLIC SETTERS & GETTERS ***************************************************************************/

    public CreatePostRequest setTitle(final String title) {
		post.title = title;
		return this;
	}

    public boolean isGeolocationEnabled() {
        return mGeolocationEnabled;
    }

    public void setGeolocationEnabled(final boolean enabledGeolocation) {
        this.mGeolocationEnabled = enabledGeolocation;
    }

	public String getTitle() {
		return post.title;
	}

	public CreatePostRequest setBody(final String body) {
		post.body = body;
		return this;
	}

	public String getBody() {
		return post.body;
	}

	public CreatePostRequest setThumbnail(final File thumbnail) {
		post.thumbnail = thumbnail;
		return this;
	}

	public File getThumbnail() {
		return post.thumbnail;
	}

	public CreatePostRequest setPicture(final File picture) {
		post.picture = picture;
		return this;
	}

	public CreatePostRequest setPictureSteps(final List<PictureStepCreation> steps) {
		// The stored picture steps are cleared first, so each call replaces the list rather than
		// appending to it. Each step's description, picture and filtered picture are copied into a
		// new InnerPictureStep, and the list passed in is not kept. The list must be non-null for
		// the loop.
		post.clearPictureSteps();
		for (final PictureStepCreation step : steps) {
			post.addPictureStep(step);
		}
		return this;
	}

	public CreatePostRequest setVideoSteps(final List<VideoStepCreation> steps) {
		// Follows the same replace-not-append rule as setPictureSteps, copying the description,
		// video and picture of each VideoStepCreation.
		post.clearVideoSteps();
		for (final VideoStepCreation step : steps) {
			post.addVideoStep(step);
		}
		return this;
	}

	public List<? extends StepCreation> getPictureSteps() {
		// Each call builds new PictureStepCreation objects from the stored steps, so edits to the
		// returned objects do not reach this request; setPictureSteps must be called to store
		// changes.
		final List<PictureStepCreation> pictureSteps = new ArrayList<PictureStepCreation>();
		for (final InnerPost.InnerPictureStep innerPictureStep : post.pictureSteps) {
			final PictureStepCreation pictureStep = new PictureStepCreation();
			pictureStep.setFilteredPicture(innerPictureStep.filtered_picture);
			pictureStep.setPicture(innerPictureStep.picture);
			pictureStep.setDescription(innerPictureStep.description);
			pictureSteps.add(pictureStep);
		}
		return pictureSteps;
	}

	public List<? extends StepCreation> getVideoSteps() {
		// Returns fresh copies in stored order, which is also the order the video steps are
		// numbered in the upload.
		final List<VideoStepCreation> videoSteps = new ArrayList<VideoStepCreation>();
		for (final InnerPost.InnerVideoStep innerVideoStep : post.videoSteps) {
			final VideoStepCreation videoStep = new VideoStepCreation();
			videoStep.setVideo(innerVideoStep.video);
			videoStep.setDescription(innerVideoStep.description);
			videoStep.setPicture(innerVideoStep.picture);
			videoSteps.add(videoStep);
		}
		return videoSteps;
	}

	public CreatePostRequest setLocation(final Location location) {
		// A null location leaves any earlier coordinates in place rather than resetting them. If
		// this is never called, both stay 0 and no coordinates part is sent.
		if (null != location) {
			post.latitude = location.getLatitude();
			post.longitude = location.getLongitude();
		}

		return this;
	}

	public CreatePostRequest setNear(final String near) {
		post.near = near;
		return this;
	}

	/************************************************************************************** OTHER PUBLIC METHODS ***********************************************************************************/

	public void deletePictures() {
		// Removes the main picture and every picture step's original and filtered files; the
		// thumbnail and the video step files are not touched by this call.
		post.deletePictures();
	}

	public void deleteVideos() {
		// Removes each video step's video and picture files; the main picture and the thumbnail
		// are not touched by this call.
		post.deleteVideos();
	}

	/***************************************************************************************** NETWORKING METHODS *******************************************************************************/

	public MultipartTypedOutput getMultipartTypedOutput() {
		// Produces the Retrofit form body, which has no progress reporting; getOkHttpRequestBody
		// builds the same parts for OkHttp.
		return post.getMultipartTypedOutput();
	}

	public RequestBody getOkHttpRequestBody(final ProgressMultipartBuilder.ProgressListener pProgressListener) {
		// The listener goes to ProgressMultipartBuilder, which receives it before any part is
		// added.
		return post.getOkHttpRequestBody(pProgressListener);
	}

	/***************************************************************************************** INNER CLASSES *************************************************************************************/

	private static class InnerPost implements Serializable {

		/*************************************************************************************** ATTRIBUTES **************************************************************************************/

		public String       			title;
		public String       			body;
		public File         			picture;
		public File         			thumbnail;
		public String       			near;
		/**
		 * A value of 0 means no coordinates: both builders add the coordinate parts only when
		 * latitude and longitude are both non-zero.
		 */
		public double       			latitude   = 0;
		public double       			longitude  = 0;
		/**
		 * Step order here is the upload order. Picture steps take indices 0 to n-1, and video
		 * steps continue from n.
		 */
		public List< InnerPictureStep >	pictureSteps = new ArrayList< InnerPictureStep >();
		public List< InnerVideoStep >	videoSteps = new ArrayList< InnerVideoStep >();

		/*************************************************************************************** METHODS *****************************************************************************************/

		/**************************************************************************************** PUBLIC METHODS *********************************************************************************/

		public void deletePictures() {
			FileUtils.deleteFile(picture);

			if (pictureSteps != null) {
				for (final InnerPictureStep pictureStep : pictureSteps) {
					FileUtils.deleteFile(pictureStep.picture);
					FileUtils.deleteFile(pictureStep.filtered_picture);
				}
			}
		}

		public void deleteVideos() {
			if (videoSteps != null) {
				for (final InnerVideoStep videoStep : videoSteps) {
					FileUtils.deleteFile(videoStep.video);
					FileUtils.deleteFile(videoStep.picture);
				}
			}
		}

		/******************************************************************************************* NETWORKING METHODS ********************************************************************************/

		public MultipartTypedOutput getMultipartTypedOutput() {
			// Parts are added in a fixed order: title, body, picture, thumbnail, near, optional
			// coordinates, then picture steps and video steps. How a null value is handled is
			// decided inside MultipartHelper.
			final MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

			MultipartHelper.addPart(multipartTypedOutput, "post[title]", title);
			MultipartHelper.addPart(multipartTypedOutput, "post[body]", body);
			// The main picture and the thumbnail are both sent with content type image/jpg.
			MultipartHelper.addPart(multipartTypedOutput, "post[picture]", picture, "image/jpg");
			MultipartHelper.addPart(multipartTypedOutput, "post[thumbnail]", thumbnail, "image/jpg");
			MultipartHelper.addPart(multipartTypedOutput, "post[near]", near);

			// Coordinates
			if ( (latitude != 0) && (longitude != 0) ) {
				// Coordinates are sent as decimal strings from String.valueOf. A location whose
				// latitude or longitude is exactly 0 is sent without coordinates, the same as when
				// no location was set.
				MultipartHelper.addPart(multipartTypedOutput, "post[coordinates][lat]", String.valueOf(latitude));
				MultipartHelper.addPart(multipartTypedOutput, "post[coordinates][long]", String.valueOf(longitude));
			}

			// Steps.
			int index;

			// Picture steps use their list position as the index; for example, the first step
			// produces post[steps][0][description] and post[steps][0][picture].
			for (index = 0; index < pictureSteps.size(); index++) {
				final InnerPictureStep pictureStep = pictureSteps.get(index);

				MultipartHelper.addPart(multipartTypedOutput, "post[steps][" + index + "][description]", pictureStep.description);
				// The filtered picture wins when present, and only a step without one sends its
				// original picture, so each step makes one post[steps][i][picture] call.
				if (null != pictureStep.filtered_picture) {
					MultipartHelper.addPart(multipartTypedOutput, "post[steps][" + index + "][picture]", pictureStep.filtered_picture, "image/jpg");
				} else {
					MultipartHelper.addPart(multipartTypedOutput, "post[steps][" + index + "][picture]", pictureStep.picture, "image/jpg");
				}
			}

			// Each video step sends its description and video file; the step's picture is not
			// uploaded. Video steps are numbered after the picture steps, so no two steps share
			// an index.
			for (index = 0; index < videoSteps.size(); index++) {
				final InnerVideoStep videoStep = videoSteps.get(index);
				MultipartHelper.addPart(multipartTypedOutput, "post[steps][" + (pictureSteps.size() + index) + "][description]", videoStep.description);
				MultipartHelper.addPart(multipartTypedOutput, "post[steps][" + (pictureSteps.size() + index) + "][video]", videoStep.video, "video/mp4");
			}

			return multipartTypedOutput;
		}

		public RequestBody getOkHttpRequestBody(final ProgressMultipartBuilder.ProgressListener pProgressListener) {
			// FORM gives the body the multipart/form-data type, and the listener is attached
			// before the parts are added.
			final ProgressMultipartBuilder multipartBuild = new ProgressMultipartBuilder().type(MultipartBuilder.FORM).progressListener(pProgressListener);

			// Uses the same part names, order and content types as getMultipartTypedOutput,
			// through the OkHttp variants of the helper.
			MultipartHelper.addOkHttpPart(multipartBuild, "post[title]", title);
			MultipartHelper.addOkHttpPart(multipartBuild, "post[body]", body);
			MultipartHelper.addOkHttpPart(multipartBuild, "post[picture]", picture, "image/jpg");
			MultipartHelper.addOkHttpPart(multipartBuild, "post[thumbnail]", thumbnail, "image/jpg");
			MultipartHelper.addOkHttpPart(multipartBuild, "post[near]", near);

			// Coordinates
			if ( (latitude != 0) && (longitude != 0) ) {
				MultipartHelper.addOkHttpPart(multipartBuild, "post[coordinates][lat]", String.valueOf(latitude));
				MultipartHelper.addOkHttpPart(multipartBuild, "post[coordinates][long]", String.valueOf(longitude));
			}

			// Steps.
			int index;

			for (index = 0; index < pictureSteps.size(); index++) {
				final InnerPictureStep pictureStep = pictureSteps.get(index);

				MultipartHelper.addOkHttpPart(multipartBuild, "post[steps][" + index + "][description]", pictureStep.description);
				// Makes the same choice of filtered picture over original picture as the Retrofit
				// builder.
				if (null != pictureStep.filtered_picture) {
					MultipartHelper.addOkHttpPart(multipartBuild, "post[steps][" + index + "][picture]", pictureStep.filtered_picture, "image/jpg");
				} else {
					MultipartHelper.addOkHttpPart(multipartBuild, "post[steps][" + index + "][picture]", pictureStep.picture, "image/jpg");
				}
			}

			// With 3 picture steps and 2 video steps, the video steps are sent as post[steps][3]
			// and post[steps][4], each with a description part and a video/mp4 part.
			for (index = 0; index < videoSteps.size(); index++) {
				final InnerVideoStep videoStep = videoSteps.get(index);
				MultipartHelper.addOkHttpPart(multipartBuild, "post[steps][" + (pictureSteps.size() + index) + "][description]", videoStep.description);
				MultipartHelper.addOkHttpPart(multipartBuild, "post[steps][" + (pictureSteps.size() + index) + "][video]", videoStep.video, "video/mp4");
			}

			return multipartBuild.build();
		}

		/******************************************************************************************** OTHER PUBLIC METHODS ****************************************************************************/

		public void clearPictureSteps() { pictureSteps.clear(); }

		public void clearVideoSteps() { videoSteps.clear(); }

		/**
		 * Copies the step's values at call time, so later changes to pStep are not seen by this
		 * request; the File references themselves are shared.
		 */
		public void addPictureStep(final PictureStepCreation pStep) {
			final InnerPictureStep innerPictureStep = new InnerPictureStep();
			innerPictureStep.description = pStep.getDescription();
			innerPictureStep.picture = pStep.getPicture();
			innerPictureStep.filtered_picture = pStep.getFilteredPicture();
			pictureSteps.add(innerPictureStep);
		}

		public void addVideoStep(final VideoStepCreation pStep) {
			final InnerVideoStep innerVideoStep = new InnerVideoStep();
			innerVideoStep.description = pStep.getDescription();
			innerVideoStep.video = pStep.getVideo();
			innerVideoStep.picture = pStep.getPicture();
			videoSteps.add(innerVideoStep);
		}

		/***************************************************************************************** INNER CLASSES **************************************************************************************/

		private static class InnerPictureStep implements Serializable {
			/**
			 * Sent as post[steps][i][description].
			 */
			public String description;
			public File picture;
			/**
			 * When set, this file is uploaded in place of picture.
			 */
			public File filtered_picture;
		}

		private static class InnerVideoStep implements Serializable {

			/*********************************************************************************** ATTRIBUTES **************************************************************************************/

			public String description;
			/**
			 * Uploaded as video/mp4. The picture field below is only read by deleteVideos and
			 * getVideoSteps.
			 */
			public File   video;
			public File   picture;

		}

	}
}
