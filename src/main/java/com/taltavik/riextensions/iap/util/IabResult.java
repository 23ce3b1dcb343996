/*
 * Carries a billing response code and message. isSuccess compares the code with IabHelper's OK
 * code, so every other code, including 7 (already owned), counts as a failure.
 */
package com.taltavik.riextensions.iap.util;

/**
 * The store's answer to a billing request: a response code (0 is success) and a message.
 */
public class IabResult {
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Example: "IabResult: 7 Item already owned: coins".
        return "IabResult: " + response + " " + message;
    }
}
