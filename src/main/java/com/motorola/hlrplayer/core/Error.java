package com.motorola.hlrplayer.core;

/**
 * Failure categories of the player. Each constant documents its own meaning.
 */
public enum Error {

	/**
	 * An unknown error
	 */
	UNKNOWN,

	/**
	 * There was no audio routine available.
	 */
	AUDIO_NOT_AVAILABLE,

	/**
	 * Decoder failed to decompress or extract media data for whatever reason.
	 */
	DECODER_FAILED,

	/**
	 * The operation was cancelled.
	 */
	CANCELLED,

	/**
	 * Something went wrong with internal state of the player.
	 */
	ILLEGAL_STATE,

	/**
	 * A method call failed due to invalid arguments.
	 */
	ILLEGAL_ARGS,

	/**
	 * IO error.
	 */
	IO,

    /**
     * The operation is not supported
     */
    UNSUPPORTED_OPERATION

}
