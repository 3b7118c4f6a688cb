/*
 * Fetches photo like counts and statuses over REST and sends like or unlike actions as social
 * analytics events over an RPC call. Both REST reads send a GET with timestamp "0" to the
 * component path, read the response's "data" string as a JSON array and turn each element into a
 * QMPhotoLike through parsePhotoLikeObj, keyed by like id. getNumberOfLikesForObjects delivers
 * that map through an asynchronous callback, while getQMPhotoLikes waits for the body and returns
 * it. Every request carries a NetworkContext built from the event's app id and the current user's
 * attendee id. Each callback lets its base class handle network errors first and reports to the
 * caller's QMCallback only what is left.
 */
package com.dralatix.conference.gallerylikes.service;

import com.dralatix.conference.core.user.QMUserManager;
import com.dralatix.conference.gallerylikes.QMGalleryLikesComponent;
import com.dralatix.conference.gallerylikes.model.QMPhotoLike;
import com.dralatix.conference.gallerylikes.model.QMSocialEvent;
import com.dralatix.core.QMContext;
import com.dralatix.core.networking.ComponentNetworkRESTHelper;
import com.dralatix.core.networking.NetworkCompletionBaseCallback;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.NetworkRESTCompletionBaseCallback;
import com.dralatix.core.networking.NetworkRESTCompletionCallback;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.networking.retrofit.QPRESTRequestResponse;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMQuickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles getting likes and the likes on the photos of the Gallery
 * Feature.
 */
public class GalleryLikesNetworkHelperImpl extends ComponentNetworkRESTHelper
		implements GalleryLikesNetworkHelper {

	private QMQuickEvent mQMQuickEvent;
	/**
	 * Field-injected: the constructor never assigns it, so injection must happen before any
	 * request method runs.
	 */
	@Inject
	NetworkManagerInterface networkManager;

	private QMUserManager mUserManager;
	QMContext mQMContext;

	public GalleryLikesNetworkHelperImpl(QMQuickEvent qmQuickEvent,
			QMGalleryLikesComponent galleryLikesComponent) {
		super(qmQuickEvent, galleryLikesComponent);
		mQMQuickEvent = qmQuickEvent;
		// Context and user manager are cached once here, but the attendee id is read from the user
		// manager on every request in getCurrentNetworkContext.
		mQMContext = mQMQuickEvent.getQMContext();
		mUserManager = qmQuickEvent.getQMUserManager();
	}

	// ************************* DRALATIX SOCIAL REQUESTS *************************

	@Override
	public String getRESTComponentPath() {
		// Appended to getFullComponentRESTURL() by both like queries, so they share one endpoint.
		return "photo/likes/";
	}

	/**
	 * Get the like count for each social object (photo)
	 * 
	 * @param socialObjectIds
	 * @param callback
	 * @param update
	 */
	@Override
	public void getNumberOfLikesForObjects(String socialObjectIds[],
			final QMCallback<HashMap<String, QMPhotoLike>> callback,
			String update) {
		Map<String, String> parameters = new HashMap<String, String>();
		StringBuilder builder = new StringBuilder();
		// Joins the ids with commas, so {"a","b"} becomes "a,b," before the trailing comma is
		// trimmed below.
		for (String str : socialObjectIds) {
			builder.append(str);
			builder.append(",");
		}
		// An empty id array leaves the builder empty, and deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException, so callers must pass at least one id.
		builder.deleteCharAt(builder.length() - 1);
		parameters.put("ids", builder.toString());
		parameters.put("timestamp", "0");

		String baseComponentUrl = getFullComponentRESTURL();
		String componentUrl = getRESTComponentPath();

		// Returns at once; the parsed map or the error reaches the caller through
		// getGetLikesCallback.
		networkManager.callREST(NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl,
				getCurrentNetworkContext(false), null, getBaseQPHeaders(),
				parameters, getGetLikesCallback(callback));
	}

	/**
	 * Return an HashMap of like status, count and id for all the
	 * social objects. Key is the object ID, values are the QMPhotoLike objects
	 * 
	 * @return Hashmap
	 */
	@Override
	public HashMap<String, QMPhotoLike> getQMPhotoLikes() {

		Map<String, String> parameters = new HashMap<String, String>();
		// No ids are sent here, only the fixed timestamp.
		parameters.put("timestamp", "0");

		String baseComponentUrl = getFullComponentRESTURL();
		String componentUrl = getRESTComponentPath();

		HashMap<String, QMPhotoLike> qmPhotoLikes = new HashMap<String, QMPhotoLike>();

		try {
			// Waits for the response and returns its body as a string, so everything below runs on
			// the calling thread.
			String result = networkManager.callRESTSynchronous(
					NetworkManagerInterface.RESTMethod.GET, baseComponentUrl, componentUrl,
					getCurrentNetworkContext(false), null, getBaseQPHeaders(),
					parameters);

			// The "data" field is read as a string and parsed a second time into an array.
			String dataResult = new JSONObject(result).getString("data");
			JSONArray photoLikes = new JSONArray(dataResult);
			for (int ii = 0; ii < photoLikes.length(); ii++) {
				JSONObject object = photoLikes.getJSONObject(ii);

				QMPhotoLike photoLike = parsePhotoLikeObj(object);
				// A later entry with the same like id replaces the earlier one.
				qmPhotoLikes.put(photoLike.getLikeId(), photoLike);
			}
		} catch (Exception e) {
			// Network and parse failures are only logged; the returned map keeps any entries
			// parsed before the failure, possibly none.
			QL.with(mQMContext, this).d(
					"GetPhotoLikes Exception: " + e.getMessage());
		}

		return qmPhotoLikes;
	}

	/**
	 * Send a like.
	 * 
	 * @param socialObjectId
	 * @param action
	 *            the like or unlike action to send.
	 */
	@Override
	public void whatDoYouThinkOfThisPhoto(String socialObjectId,
			SocialAction action,
			QMCallback<Boolean> callback) {

		NetworkCompletionCallback whatDoYouThinkCallback = getWhatDoYouThinkOfThisPhotoCallback(
				socialObjectId, callback);

		// Likes go to the analytics URL rather than the REST component path, recorded as a social
		// event.
		String url = mQMQuickEvent.getAnalyticsUrl();
		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		// The body names the method and carries params in the order app id first, then the list of
		// events.
		requestBody.method = QMSocialEvent.METHOD_NAME;
		requestBody.params = new ArrayList<Object>();
		ArrayList<HashMap> events = new ArrayList<HashMap>();

		// Populate new body for network call
		QMSocialEvent socialEvent = new QMSocialEvent(mQMQuickEvent);
		// A single event map holds four parts: the base event, the source (Photo, the object id,
		// LikeButton), the Click condition, and extended data whose Flag value is the action's
		// enum name.
		HashMap<String, Map> jsonBody = new HashMap<>();
		jsonBody.put(QMSocialEvent.BASE_EVENT, socialEvent.getBaseEvent());
		jsonBody.put(
				QMSocialEvent.EVENT_SOURCE,
				socialEvent.getEventSource("Photo",
						socialObjectId,
						"LikeButton"));
		jsonBody.put(QMSocialEvent.EVENT_CONDITION,
				socialEvent.getEventCondition("Click"));
		jsonBody.put(QMSocialEvent.EXTENDED_DATA,
				socialEvent.getExtendedData("Flag", "String", action.name()));

		events.add(jsonBody);
		requestBody.params.add(mQMQuickEvent.getAppId());
		requestBody.params.add(events);

		networkManager.callRPCMethodName(url,
				getCurrentNetworkContext(false), requestBody, null,
				whatDoYouThinkCallback);
	}

	/**
	 * A new context is built for each call; every caller here passes false for cacheRequired.
	 */
	private NetworkContext getCurrentNetworkContext(Boolean cacheRequired) {
		NetworkContext networkContext = new NetworkContext();
		networkContext.setAppId(mQMQuickEvent.getAppId());
		networkContext.cacheRequired = cacheRequired;
		networkContext.attendeeId = mUserManager.getUserAttendeeId();
		return networkContext;
	}

	private NetworkRESTCompletionCallback getGetLikesCallback(
			final QMCallback<HashMap<String, QMPhotoLike>> callback) {
		return new NetworkRESTCompletionBaseCallback(mUserManager) {
			@Override
			public boolean done(String result, QPRESTRequestResponse response,
					NetworkManagerException networkException) {
				// The base callback sees the result first and reports whether it handled the
				// network error; only unhandled errors reach the caller.
				boolean exceptionHandled = super.done(result,
						response, networkException);

				if (networkException != null && !exceptionHandled) {
					// Network exception handler is unable to handle the error
					// so pass the error on
					if (callback != null) {
						// The caller gets a null map together with the network exception.
						callback.done(null, networkException);
					} else {
						QL.with(mQMQuickEvent.getQMContext(), this).w(
								QMGalleryLikesComponent.getComponentName()
										+ " component -- webservice failed to get likes of photos");
					}
					return false;
				} else if (networkException == null) {

					Exception parsingException = null;

					// Parsing matches getQMPhotoLikes, but failures are kept and handed to the
					// caller rather than only logged.
					HashMap<String, QMPhotoLike> qmPhotoLikes = new HashMap<String, QMPhotoLike>();
					try {
						String dataResult = new JSONObject(result)
								.getString("data");
						JSONArray photoLikes = new JSONArray(dataResult);
						for (int ii = 0; ii < photoLikes.length(); ii++) {
							JSONObject object = photoLikes.getJSONObject(ii);

							QMPhotoLike photoLike = parsePhotoLikeObj(object);
							qmPhotoLikes.put(photoLike.getLikeId(), photoLike);
						}
					} catch (Exception e) {
						parsingException = e;
					}

					if (callback != null) {
						// The map comes with the parsing exception, so a failure partway through
						// still delivers the entries parsed before it.
						callback.done(qmPhotoLikes, parsingException);
					} else {
						// Without a callback the parsed map is discarded and nothing is logged.
						return false;
					}

					QL.with(mQMContext, this)
							.d(parsingException == null ? "Parsing the like photos body from QP was successful"
									: "Exception: "
											+ parsingException.getMessage());

					// If there was some other kind of Exception, then there is
					// something unrecoverable
					return parsingException == null;
				} else {
					// A network error the base callback handled returns false without calling the
					// caller's callback.
					return false;
				}
			}
		};
	}

	private NetworkCompletionCallback getWhatDoYouThinkOfThisPhotoCallback(
			final String socialObjectId, final QMCallback<Boolean> callback) {
		return new NetworkCompletionBaseCallback(mUserManager) {

			@Override
			public boolean done(HashMap<String, String> headers, String result,
					NetworkManagerException networkException) {
				boolean exceptionHandled = super.done(headers,
						result, networkException);

				if (networkException != null && !exceptionHandled) {
					// Network exception handler is unable to handle the error
					// so pass the error on
					if (callback != null) {
						// The caller gets false with the network exception.
						callback.done(false, networkException);
					} else {
						QL.with(mQMQuickEvent.getQMContext(), this).w(
								QMGalleryLikesComponent.getComponentName()
										+ " component -- webservice failed to like this photo "
										+ socialObjectId);
					}
					return false;
				} else if (networkException == null) {
					// Read result
					JSONObject response = null;
					JSONArray arrayResponse = null;
					JSONException exception = null;

					// The body is tried as an object and then as an array; a valid object makes
					// the array parse fail, so exception can be set even when the body is valid.
					try {
						response = new JSONObject(result);
					} catch (JSONException e) {
						exception = e;
					}

					try {
						arrayResponse = new JSONArray(result);
					} catch (JSONException e) {
						exception = e;
					}

					if (callback != null) {
						boolean responseValid = true;

						// Valid if either parse succeeded: "{}" gives done(true, null) and returns
						// true, while a body like "ok" fails both and gives done(false, exception
						// from the array parse), returning false.
						if (null == response && null == arrayResponse) {
							responseValid = false;
						}

						Exception exceptionToReturn = null;
						if (!responseValid) {
							exceptionToReturn = exception;
						}

						callback.done(responseValid, exceptionToReturn);
						return exceptionToReturn == null;
					} else {
						// Without a callback the outcome is dropped and false is returned.
						return false;
					}
				} else {
					return false;
				}
			}

		};
	}

	private QMPhotoLike parsePhotoLikeObj(JSONObject jsonObject)
			throws JSONException {

		QMPhotoLike photoLike = new QMPhotoLike();
		// A count that is not a number throws NumberFormatException, which is not a JSONException
		// but is caught by the catch (Exception) in both callers.
		photoLike.setPhotoLikeCount(Integer.parseInt(jsonObject
				.getString(QMPhotoLike.PhotoLikeCount)));
		photoLike.setPhotoLikeId(jsonObject
				.getString(QMPhotoLike.PhotoLikeId));
		// Status is true only when the string is exactly "1"; any other value gives false.
		photoLike
				.setPhotoLikeStatus(jsonObject
						.getString(QMPhotoLike.PhotoLikeStatus)
						.equals("1"));

		return photoLike;
	}

}
