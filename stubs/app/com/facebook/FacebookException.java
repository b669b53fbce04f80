// Stand-in for the Facebook SDK (not available here): a failure reported by a dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
