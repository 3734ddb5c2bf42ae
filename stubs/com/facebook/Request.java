// Stand-in for the Facebook SDK 3.x: a Graph API request that always ends with a network error.
package com.facebook;

import java.util.List;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Callback callback;
	private Bundle parameters;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.parameters = parameters;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, null, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		// The path, parameters and method are stored or ignored but never sent; every request ends
		// only through fail, with an error response.
		return new Request(session, "me", null, null, new Callback() {
			public void onCompleted(Response response) {
				// Passes a null user, since the stub's response never carries data, while the SDK
				// passes the parsed user on success.
				if (callback != null)
					callback.onCompleted(null, response);
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, null, new Callback() {
			public void onCompleted(Response response) {
				if (callback != null)
					callback.onCompleted(null, response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestBatch(requests).executeAsync();
	}

	void fail() {
		if (callback != null)
			callback.onCompleted(new Response(new FacebookRequestError("Network unavailable"), null));
	}
}
