// Stand-in for the Facebook SDK's FacebookException: the login stand-in fails with it when told to.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
