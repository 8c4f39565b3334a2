package com.belravan.android.sdk.app;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

/**
 * Shows the activity's dialogs one at a time: each waits for the display delay and is shown only
 * while the activity is in front (DelayedDialogTask); the next one follows when it is dismissed.
 */
public class DialogQueue {

	final PenInfoActivity activity;
	long displayDelay = 500;
	final LinkedList<Dialog> dialogs = new LinkedList<Dialog>();
	private final LinkedList<String> tags = new LinkedList<String>();
	private Dialog current = null;
	private String currentTag = null;

	public DialogQueue(PenInfoActivity activity) {
		this.activity = activity;
	}

	/** Queues the dialog after those waiting. */
	public void enqueue(Dialog dialog, String tag) {
		synchronized (dialogs) {
			dialogs.addLast(dialog);
			tags.addLast(tag);
		}
		showNext();
	}

	/** Queues the dialog before those waiting. */
	public void enqueueFirst(Dialog dialog, String tag) {
		synchronized (dialogs) {
			dialogs.addFirst(dialog);
			tags.addFirst(tag);
		}
		showNext();
	}

	/**
	 * Drops the dialogs that wait, and the current one if it has not been shown.
	 */
	public void clear() {
		synchronized (dialogs) {
			dialogs.clear();
			tags.clear();
			if ((current != null) && !current.isShowing()) {
				current = null;
				currentTag = null;
			}
		}
	}

	/** Cancels the dialog being shown. */
	public void cancelCurrent() {
		Dialog dialog;
		synchronized (dialogs) {
			dialog = current;
			current = null;
			currentTag = null;
		}
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/** @return the tag of the current dialog, null when there is none */
	public String getCurrentTag() {
		synchronized (dialogs) {
			return currentTag;
		}
	}

	private void showNext() {
		Dialog next;
		synchronized (dialogs) {
			if ((current != null) || dialogs.isEmpty()) {
				return;
			}
			next = dialogs.removeFirst();
			current = next;
			currentTag = tags.removeFirst();
		}
		next.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				synchronized (dialogs) {
					if (current == dialog) {
						current = null;
						currentTag = null;
					}
				}
				showNext();
			}
		});
		new DelayedDialogTask(this).execute(new Dialog[] {next});
	}
}
