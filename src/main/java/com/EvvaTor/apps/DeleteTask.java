package com.EvvaTor.apps;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file at the given path on a background thread and hands the outcome to its callback.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteCallback callback;

	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
