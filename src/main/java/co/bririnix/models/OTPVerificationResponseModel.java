package co.bririnix.models;

/**
 * Reply to an OTP check: whether the code was right, the number it verified, and the server's
 * reason when it was not.
 */
public class OTPVerificationResponseModel {
    private boolean verified;
    private String userMobileNumber;
    private String reason;

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getUserMobileNumber() {
        return userMobileNumber;
    }

    public void setUserMobileNumber(String userMobileNumber) {
        this.userMobileNumber = userMobileNumber;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
