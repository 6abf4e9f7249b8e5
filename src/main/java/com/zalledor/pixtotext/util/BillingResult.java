package com.zalledor.pixtotext.util;

/**
 * Outcome of a billing call: the store's response code (0 is success; negative codes are the
 * helper's own) and a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    /** Readable text of a response code, e.g. "3: Billing unavailable". */
    static String describe(int response) {
        String[] store = {"OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
                "Developer error", "Error", "Item already owned", "Item not owned"};
        String[] helper = {"Remote exception", "Bad response", "Signature verification failed", "Send intent failed",
                "User cancelled"};
        if (response >= 0 && response < store.length) return response + ": " + store[response];
        if (response <= -1001 && response >= -1005) return response + ": " + helper[-1001 - response];
        return response + ": Unknown response";
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + describe(response) + ")";
    }
}
