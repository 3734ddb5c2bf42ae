// Stand-in for the Facebook SDK 3.x: a batch of Requests, all ending with an error.
package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final List<Request> requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}

	void fail() {
		for (Request r : requests)
			r.fail();
		for (Callback c : new ArrayList<Callback>(callbacks))
			c.onBatchCompleted(this);
	}
}
