/*
 * Unchecked exception for AFD read failures, such as GraphicsCollection failing to load a graphics
 * file.
 */
package com.belravan.afd;

public class AfdException extends RuntimeException {
    private boolean hasCode = false;
    private int errorCode;

    public AfdException(String message) {
        super(message);
    }
    /**
     * With hasCode set, prints the message (or a generic label when the message is null) followed
     * by the code in parentheses; otherwise uses the standard Throwable format.
     */
    @Override
    public String toString() {
        if (hasCode) {
            String description = this.getLocalizedMessage();
            if (description == null) {
                description = "Error code";
            }
            return description + ":  (" + errorCode + ")";
        }
        else {
            return super.toString();
        }
    }
}
