/*
 * Creates a post of the given type by sending multipart form data to the type's query path. The
 * post can be tagged with a location and its reverse-geocoded place name. Once the server
 * responds, the request's pictures are deleted and the created post is returned.
 */
package com.gardanor.twistsecret.loader;

import android.content.Context;
import android.location.Location;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.helper.GeolocationHelper;
import com.gardanor.twistsecret.helper.RetrofitHeadersHelper;
import com.gardanor.twistsecret.model.Post;
import com.gardanor.twistsecret.retrofit.RetrofitManager;
import com.gardanor.twistsecret.retrofit.model.CreatePostRequest;
import com.gardanor.twistsecret.retrofit.model.PostResponse;

public class CreatePostLoader extends AbstractErrorHandlingLoader<Post> {

	private Post.Type mPostType;
	private CreatePostRequest mCreatePostRequest;
	private Location mLocation;

	public CreatePostLoader(Context context, Post.Type postType, CreatePostRequest createPostRequest) {
		this(context, postType, createPostRequest, null);
	}

	public CreatePostLoader(Context context, Post.Type postType, CreatePostRequest createPostRequest, Location location) {
		super(context);
		mPostType = postType;
		mCreatePostRequest = createPostRequest;
		mLocation = location;
	}

	@Override
	public Post doLoadInBackground() throws MyTwistErrorException {
		// With no location, neither the coordinates nor a near name is set on the request.
		if (mLocation != null) {
			String near = GeolocationHelper.getReverseGeocodedLocation(getContext(), mLocation);
			mCreatePostRequest.setLocation(mLocation);
			mCreatePostRequest.setNear(near);
		}

		PostResponse postResponse = RetrofitManager.getInstance().getAuthenticatedRetrofitService(RetrofitHeadersHelper.getWriteHeaders()).createPost(mPostType.getQueryPath(),
				mCreatePostRequest.getMultipartTypedOutput());
		// Runs only after createPost returns, so a failed request leaves the pictures in place.
		mCreatePostRequest.deletePictures();
		return postResponse.toPost();
	}

}
