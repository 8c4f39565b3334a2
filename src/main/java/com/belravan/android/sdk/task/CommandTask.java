/*
 * AsyncTask whose background step ignores its parameters, calls run() on the static
 * TaskManager.worker once and returns null, whatever its owner.
 */
package com.belravan.android.sdk.task;

import android.os.AsyncTask;

class CommandTask extends AsyncTask<String, Object, String> {
    final TaskManager owner;

    CommandTask(TaskManager owner) { this.owner = owner;}

    protected String runTask(String... params) {
        TaskManager.worker.run();
        return null;
    }

    @Override
    protected String doInBackground(String... params) {
        return this.runTask(params);
    }
}
