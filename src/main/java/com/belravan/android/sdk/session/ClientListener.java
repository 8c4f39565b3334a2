package com.belravan.android.sdk.session;

import com.belravan.android.sdk.event.Event;

/**
 * Receives the pen's data events and command responses for a pen session.
 */
public interface ClientListener {

	/**
	 * Called for each data event of the pen: page address, stroke, button, archive, query end.
	 */
	void onDataEvent(PenSession session, Event event);

	/**
	 * Called with the pen's response to a command.
	 */
	void onCommandResponse(PenSession session, Event event);
}
