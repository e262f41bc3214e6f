// Stand-in for the Facebook SDK's FacebookException (the login stand-in never fails).
package com.facebook;

public class FacebookException extends RuntimeException {
}
