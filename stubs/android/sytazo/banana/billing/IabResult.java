// Stand-in for the Play Store in-app billing helper's result, answers unpaid (see IabHelper).
package sytazo.banana.billing;

public class IabResult {

    /**
     * Carries no response code, unlike the real result.
     */
    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
