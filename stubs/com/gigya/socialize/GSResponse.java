package com.gigya.socialize;

/**
 * Stand-in for the Gigya "socialize" SDK, which is not served: the answer GSAPI hands to a
 * GSResponseListener. The data carries errorCode, statusCode, statusReason and callId like the
 * service's JSON, plus errorMessage on errors.
 */
public class GSResponse {

    private final String method;
    private final int errorCode;
    private final String errorMessage;
    private final GSObject data;

    public GSResponse(String method, int errorCode, String errorMessage, GSObject data) {
        this.method = method;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public GSObject getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLog() {
        return "method=" + method + " errorCode=" + errorCode + " errorMessage=" + errorMessage + " callId=" + data.get("callId");
    }

    @Override
    public String toString() {
        return getLog() + " data=" + data.toJsonString();
    }
}
