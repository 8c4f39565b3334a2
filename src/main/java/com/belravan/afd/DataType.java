package com.belravan.afd;

/**
 * The DataType enumeration defines the types of user data that is supported for inclusion in an AFD.
 * The current set of types includes:<br>
 * <br>
 * USER_STROKES_DATA<br>
 * USER_AUDIO_DATA<br>
 * LAYOUT_RESOURCE<br>
 *
 */

public enum DataType {

	USER_STROKES_DATA,
	/**
	 * AfdDocument sets this when sync parameters mention "Paper Replay".
	 */
	USER_AUDIO_DATA,
	LAYOUT_RESOURCE;
	
	
}
