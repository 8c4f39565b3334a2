/*
 * Works in two phases: the background thread sleeps and captures the dialog, then the UI thread
 * either shows it or clears the owner's whole queue.
 */
package com.belravan.android.sdk.app;

import android.app.Dialog;
import android.os.AsyncTask;

/**
 * Waits for the queue's display delay, then shows the dialog if the activity is still in the foreground.
 */
class DelayedDialogTask extends AsyncTask {

    final DialogQueue owner;

    private Dialog dialog;

    DelayedDialogTask(DialogQueue owner) {
        this.owner = owner;
    }

    protected Integer delayDialog(Dialog... dialogs) {
        try {
            // An interrupt is swallowed and only shortens the wait.
            Thread.sleep(owner.displayDelay);
        } catch (InterruptedException e) {
        }
        // Only the first dialog passed to execute is kept; showDialog reads it later on the UI
        // thread.
        dialog = dialogs[0];
        return null;
    }

    protected void showDialog(Integer result) {
        if (owner.activity.isInForeground()) {
            // Showing happens while holding the owner's dialogs lock, so it cannot interleave with
            // other code locking that list.
            synchronized (owner.dialogs) {
                dialog.show();
            }
        } else {
            // If the activity left the foreground, this dialog is never shown and every queued
            // dialog is dropped.
            owner.clear();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return delayDialog((Dialog[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showDialog((Integer) o);
    }

}
