/*
 * Runs doInBackground on a shared cached thread pool and posts its result through a main-looper
 * Handler to onPostExecute, which by default hands it to onTaskFinished. onPreExecute runs on the
 * thread that calls execute, before any work is queued.
 */
package com.zalvoria.libsv1.task;

import android.os.Handler;
import android.os.Looper;

import com.zalvoria.libsv1.data.model.DataResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work without any sign on screen: onPreExecute and onTaskFinished run on the main
 * thread, doInBackground on a worker thread.
 */
public abstract class SilentTask {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	protected abstract DataResult doInBackground(String... params);

	protected abstract void onTaskFinished(DataResult result);

	protected void onPreExecute() {
	}

	/**
	 * Package-private; ProgressTipsTask overrides it to close its dialog before calling
	 * onTaskFinished.
	 */
	void onPostExecute(DataResult result) {
		onTaskFinished(result);
	}

	public void execute(final String... params) {
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The result, null included, is posted as it is once doInBackground returns.
				final DataResult result = doInBackground(params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
	}
}
