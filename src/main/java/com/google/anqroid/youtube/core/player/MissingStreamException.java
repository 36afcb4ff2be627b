package com.google.anqroid.youtube.core.player;

/**
 * Indicates that the requested video stream does not exist or is otherwise
 * unavailable.
 */
public class MissingStreamException extends Exception {

    /**
     * Constructs a new exception.
     */
    public MissingStreamException() {
        super();
    }

    /**
     * Constructs a new exception with the given detail message.
     *
     * @param detailMessage The detail message
     */
    public MissingStreamException(String detailMessage) {
        super(detailMessage);
    }
}
