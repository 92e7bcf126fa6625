/*
 * The outcome of a billing operation: the store's response code (0 is success, 1-8 come from the
 * store, negative codes from BillingHelper) and a message that names the code, e.g.
 * "Unable to buy item (response: 7:Item Already Owned)".
 */
package unnamed;

public final class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = describe(response);
        } else {
            this.message = message + " (response: " + describe(response) + ")";
        }
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    private static String describe(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 2: return "2:Unknown";
            case 3: return "3:Billing Unavailable";
            case 4: return "4:Item Unavailable";
            case 5: return "5:Invalid Arguments";
            case 6: return "6:Error";
            case 7: return "7:Item Already Owned";
            case 8: return "8:Item Not Owned";
            case -1001: return "-1001:Remote Exception";
            case -1002: return "-1002:Bad Response";
            case -1003: return "-1003:Signature Verification Failed";
            case -1004: return "-1004:Send Intent Failed";
            case -1005: return "-1005:User Cancelled";
            case -1006: return "-1006:Unknown Purchase Response";
            case -1008: return "-1008:Unknown Error";
            case -1009: return "-1009:Subscriptions Not Available";
            default: return code + ":Unknown";
        }
    }

    @Override
    public String toString() {
        return "BillingResult: " + this.message;
    }
}
