// Stand-in for the Facebook SDK 3.x: the outcome of a Request, always an error without data.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final FacebookRequestError error;
	private final GraphObject graphObject;

	Response(FacebookRequestError error, GraphObject graphObject) {
		this.error = error;
		this.graphObject = graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		return graphObject == null ? null : GraphObject.Factory.create(graphObject.getInnerJSONObject(), graphObjectClass);
	}
}
