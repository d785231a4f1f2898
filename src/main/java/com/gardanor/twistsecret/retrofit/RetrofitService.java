/*
 * Declares the server's REST API as a Retrofit 1 interface. Each method binds an HTTP verb to a
 * path relative to the adapter's endpoint. Retrofit turns each call into a blocking request on the
 * calling thread: @Body objects are serialised by the adapter's converter, and the reply is
 * deserialised into the declared response type. Several listing endpoints are paged through a page
 * query parameter. Methods declared to return Void bring back no data, only completion or a thrown
 * error.
 */
package com.gardanor.twistsecret.retrofit;

import com.gardanor.twistsecret.exception.MyTwistErrorException;
import com.gardanor.twistsecret.retrofit.model.AskNewPasswordRequest;
import com.gardanor.twistsecret.retrofit.model.BadgeIdsResponse;
import com.gardanor.twistsecret.retrofit.model.BadgesResponse;
import com.gardanor.twistsecret.retrofit.model.BadgesSectionsResponse;
import com.gardanor.twistsecret.retrofit.model.CommentRequest;
import com.gardanor.twistsecret.retrofit.model.CommentResponse;
import com.gardanor.twistsecret.retrofit.model.CommentsResponse;
import com.gardanor.twistsecret.retrofit.model.CompleteRegistrationResponse;
import com.gardanor.twistsecret.retrofit.model.CreateDeviceRequest;
import com.gardanor.twistsecret.retrofit.model.FacebookSessionRequest;
import com.gardanor.twistsecret.retrofit.model.FacebookSessionResponse;
import com.gardanor.twistsecret.retrofit.model.FeedResponse;
import com.gardanor.twistsecret.retrofit.model.GooglePlusSessionRequest;
import com.gardanor.twistsecret.retrofit.model.GooglePlusSessionResponse;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedCommentsResponse;
import com.gardanor.twistsecret.retrofit.model.LikedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.LikedPostsResponse;
import com.gardanor.twistsecret.retrofit.model.LikesResponse;
import com.gardanor.twistsecret.retrofit.model.PostResponse;
import com.gardanor.twistsecret.retrofit.model.PostsResponse;
import com.gardanor.twistsecret.retrofit.model.ReportRequest;
import com.gardanor.twistsecret.retrofit.model.ReportResponse;
import com.gardanor.twistsecret.retrofit.model.SessionRequest;
import com.gardanor.twistsecret.retrofit.model.SessionResponse;
import com.gardanor.twistsecret.retrofit.model.SharedPostsRequest;
import com.gardanor.twistsecret.retrofit.model.SharedPostsResponse;
import com.gardanor.twistsecret.retrofit.model.SubscribersResponse;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListRequest;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsFromListResponse;
import com.gardanor.twistsecret.retrofit.model.SubscriptionsResponse;
import com.gardanor.twistsecret.retrofit.model.UpdatePasswordRequest;
import com.gardanor.twistsecret.retrofit.model.UserResponse;
import com.gardanor.twistsecret.retrofit.model.UsersResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedInput;

public interface RetrofitService {

    /**
     * The MultipartTypedOutput is sent as is, with its own multipart content type, so the caller
     * must assemble every part before calling.
     */
    @POST("/users.json")
    UserResponse createUser(@Body MultipartTypedOutput requestBody) throws MyTwistErrorException;

    /**
     * A multipart PUT whose reply lists the fields the server still needs;
     * CompleteRegistrationResponse converts these to MissingField models.
     */
    @PUT("/users/complete_registration.json")
    CompleteRegistrationResponse completeRegistration(@Body MultipartTypedOutput requestBody) throws MyTwistErrorException;

    @POST("/sessions.json")
    SessionResponse login(@Body SessionRequest request) throws MyTwistErrorException;

    /**
     * Each social login posts its own request type to a separate session resource, while email
     * login uses /sessions.json, the same path logout deletes.
     */
    @POST("/facebook_sessions.json")
    FacebookSessionResponse loginOnFacebook(@Body FacebookSessionRequest request) throws MyTwistErrorException;

    @POST("/googleplus_sessions.json")
    GooglePlusSessionResponse loginOnGooglePlus(@Body GooglePlusSessionRequest request) throws MyTwistErrorException;

    /**
     * This DELETE has no body, so the push token travels in the device[push_token] query
     * parameter; in Retrofit 1 a null token drops that parameter.
     */
    @DELETE("/sessions.json")
    Void logout(@Query("device[push_token]") String pushToken) throws MyTwistErrorException;

    /**
     * Registers the push token on the current user's devices, wrapped in a CreateDeviceRequest
     * body.
     */
    @POST("/users/me/devices.json")
    Void createDevice(@Body CreateDeviceRequest request) throws MyTwistErrorException;

    /**
     * A PUT on the current user whose body carries only an email address.
     */
    @PUT("/users/me/update_password_with_email.json")
    Void askNewPassword(@Body AskNewPasswordRequest request) throws MyTwistErrorException;

    @PUT("/users/me/update_password_with_current_one.json")
    Void updatePassword(@Body UpdatePasswordRequest request) throws MyTwistErrorException;

    /**
     * encode = false inserts type unescaped, so a value such as "a/b" yields /feeds/a/b.json. page
     * is a primitive int and is therefore always sent.
     */
    @GET("/feeds/{feedType}.json")
    FeedResponse getFeed(@Path(value = "feedType", encode = false) String type, @Query("page") int page) throws MyTwistErrorException;

    /**
     * tags is also inserted unescaped, so several tags must be joined and escaped by the caller in
     * whatever form the server expects.
     */
    @GET("/posts/tagged/{tags}.json")
    PostsResponse getPostsByTags(@Path(value = "tags", encode = false) String tags, @Query("page") int page) throws MyTwistErrorException;

    /**
     * This path value uses Retrofit's default escaping, and a null id fails with
     * IllegalArgumentException before any request is made.
     */
    @GET("/posts/{id}/likes.json")
    LikesResponse getPostLikes(@Path("id") String id, @Query("page") int page) throws MyTwistErrorException;

    /**
     * postType picks the resource path, e.g. "x" posts to /posts/x.json; the post content goes as
     * the multipart body.
     */
    @POST("/posts/{postType}.json")
    PostResponse createPost(@Path("postType") String postType, @Body MultipartTypedOutput requestBody) throws MyTwistErrorException;

    /**
     * Counts a view; nothing comes back, so the new count cannot be read from this call.
     */
    @PUT("/posts/{id}/view.json")
    Void incrementPostViewsCount(@Path("id") String id) throws MyTwistErrorException;

    /**
     * Liking and unliking a post share this path and differ only in verb: POST adds the like,
     * DELETE removes it.
     */
    @POST("/posts/{id}/likes.json")
    Void createPostLike(@Path("id") String id) throws MyTwistErrorException;

    @DELETE("/posts/{id}/likes.json")
    Void deletePostLike(@Path("id") String id) throws MyTwistErrorException;

    /**
     * Reads data through POST, so the lookup parameters travel in the JSON body; the liked-posts,
     * liked-comments and subscriptions-from-list lookups follow the same pattern.
     */
    @POST("/shares/posts/get.json")
    SharedPostsResponse getSharedPosts(@Body SharedPostsRequest request) throws MyTwistErrorException;

    @POST("/likes/posts/get.json")
    LikedPostsResponse getLikedPosts(@Body LikedPostsRequest request) throws MyTwistErrorException;

    @POST("/likes/comments/get.json")
    LikedCommentsResponse getLikedComments (@Body LikedCommentsRequest request) throws MyTwistErrorException;

    /**
     * The reply is a bare JSON array deserialised straight into List<String>; a null prefix omits
     * the query parameter.
     */
    @GET("/tags/completion.json")
    List<String> getTagSuggestions(@Query("prefix") String prefix) throws MyTwistErrorException;

    @POST("/posts/{id}/share.json")
    Void sharePost(@Path("id") String id) throws MyTwistErrorException;

    /**
     * Posts and comments share ReportRequest and ReportResponse; reportComment addresses a comment
     * by its own id, without the post id.
     */
    @POST("/posts/{id}/reports.json")
    ReportResponse reportPost(@Path("id") String id, @Body ReportRequest request) throws MyTwistErrorException;

    /**
     * Returns one page of comments together with a Pagination; CommentsResponse.toComments
     * converts the entries to models.
     */
    @GET("/posts/{id}/comments.json")
    CommentsResponse getComments(@Path("id") String id, @Query("page") int page) throws MyTwistErrorException;

    @POST("/posts/{id}/comments.json")
    CommentResponse createComment(@Path("id") String id, @Body CommentRequest request) throws MyTwistErrorException;

    /**
     * Comment likes are nested under both the post id and the comment id, so both must be
     * non-null; POST and DELETE on the same path like and unlike.
     */
    @GET("/posts/{postId}/comments/{commentId}/likes.json")
    LikesResponse getCommentLikes(@Path("postId") String postId, @Path("commentId") String commentId, @Query("page") int page) throws MyTwistErrorException;

    @POST("/posts/{postId}/comments/{commentId}/likes.json")
    Void createCommentLike(@Path("postId") String postId, @Path("commentId") String commentId) throws MyTwistErrorException;

    @DELETE("/posts/{postId}/comments/{commentId}/likes.json")
    Void deleteCommentLike(@Path("postId") String postId, @Path("commentId") String commentId) throws MyTwistErrorException;

    @POST("/comments/{id}/reports.json")
    ReportResponse reportComment(@Path("id") String id, @Body ReportRequest request) throws MyTwistErrorException;

    /**
     * Overloaded: with no argument it reads the current user from /users/me.json, with an id it
     * reads that user.
     */
    @GET("/users/me.json")
    UserResponse getUser() throws MyTwistErrorException;

    @GET("/users/{id}.json")
    UserResponse getUser(@Path("id") String id) throws MyTwistErrorException;

    /**
     * Profile edits go as multipart, like createUser, to the same me resource that getUser()
     * reads.
     */
    @PUT("/users/me.json")
    UserResponse updateUser(@Body MultipartTypedOutput requestBody) throws MyTwistErrorException;

    @GET("/users.json")
    UsersResponse getUsers(@Query("page") int page) throws MyTwistErrorException;

    /**
     * userId may be any user's id; subscriptions and subscribers are paged the same way as the
     * other lists.
     */
    @GET("/users/{id}/subscriptions.json")
    SubscriptionsResponse getSubscriptions(@Path("id") String userId, @Query("page") int page) throws MyTwistErrorException;

    @POST("/subscriptions/users/get.json")
    SubscriptionsFromListResponse getMySubscriptionsFromList(@Body SubscriptionsFromListRequest request) throws MyTwistErrorException;

    @GET("/users/{id}/subscribers.json")
    SubscribersResponse getSubscribers(@Path("id") String userId, @Query("page") int page) throws MyTwistErrorException;

    /**
     * Subscribing and unsubscribing use separate paths, POST on subscribe and DELETE on
     * unsubscribe, rather than one resource toggled by verb.
     */
    @POST("/users/{id}/subscribe.json")
    Void subscribeToUser(@Path("id") String userId) throws MyTwistErrorException;

    @DELETE("/users/{id}/unsubscribe.json")
    Void unsubscribeFromUser(@Path("id") String userId) throws MyTwistErrorException;

    /**
     * Every search endpoint takes its text in q plus a page number; a null query omits q, while
     * page is always sent.
     */
    @GET("/search/tutorial_posts.json")
    PostsResponse searchTutorialPosts(@Query("q") String query, @Query("page") int page) throws MyTwistErrorException;

    @GET("/search/common_posts.json")
    PostsResponse searchCommonPosts(@Query("q") String query, @Query("page") int page) throws MyTwistErrorException;

    @GET("/search/users.json")
    UsersResponse searchUsers(@Query("q") String query, @Query("page") int page) throws MyTwistErrorException;

    @GET("/search/users/me/subscriptions.json")
    UsersResponse searchSubscriptions(@Query("q") String query, @Query("page") int page) throws MyTwistErrorException;

    @GET("/search/users/me/subscribers.json")
    UsersResponse searchSubscribers(@Query("q") String query, @Query("page") int page) throws MyTwistErrorException;

    @POST("/users/me/stats/{stat}.json")
    Void sendStat(@Path("stat") String stat) throws MyTwistErrorException;

    @POST("/users/me/stats/{stat}.json")
    Void sendStat(@Path("stat") String stat, @Body TypedInput stats) throws MyTwistErrorException;

    /**
     * image_scale is passed through unchanged, and a null scale omits it; the reply groups badges
     * into titled sections.
     */
    @GET("/badges.json")
    BadgesSectionsResponse getBadgesSections(@Query("image_scale") String scale) throws MyTwistErrorException;

    @GET("/users/me/badges.json")
    BadgesResponse getMyBadges(@Query("image_scale") String scale) throws MyTwistErrorException;

    /**
     * Returns only badge ids; BadgeIdsResponse yields an empty list when the field is absent.
     */
    @GET("/users/me/badge_ids.json")
    BadgeIdsResponse getMyBadgeIds() throws MyTwistErrorException;

    /**
     * Fetches a single post by id; the reply has the same PostResponse shape that createPost
     * returns.
     */
    @GET("/posts/{id}.json")
    PostResponse getPost(@Path("id") String id) throws MyTwistErrorException;

}
