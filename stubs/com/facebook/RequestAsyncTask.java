// Stand-in for the Facebook SDK 3.x: delivers the error callbacks later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {

	private final RequestBatch batch;

	public RequestAsyncTask(Request... requests) {
		this(new RequestBatch(requests));
	}

	RequestAsyncTask(RequestBatch batch) {
		this.batch = batch;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				batch.fail();
			}
		});
		return this;
	}
}
