package co.bririnix.iap;

/**
 * A query or consume that the billing service did not complete.
 */
public class IabException extends Exception {
    public IabException(int response, String message) {
        super(new IabResult(response, message).getMessage());
    }
}
