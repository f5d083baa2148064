/*
 * Every factory method ends in build, which fills one Message from the Message.obtain pool with
 * the operation code, the what flag, the error code and an APIResponse. The many aliases fall into
 * three groups: ok messages (error code 0), error messages (Status.error with the given code) and
 * exception messages (Status.exception carrying the exception, with its message as text). Only
 * createStatusMessage, which takes what from the caller, and createProgressMessage, which uses
 * PROGRESS, can send a what other than FINAL.
 */
package core.logging;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import exceptions.SDKNotInitializedException;

import sdk.APIResponse;

/**
 * Builds the Messages the SDK sends to the caller's Handler. arg1 is the code of the operation,
 * arg2 the server's error code (if any) and obj an APIResponse. what is 0 on the final message of
 * an operation and not 0 on a progress message.
 */
public class MessageFactory {

    /**
     * The value of what on the last message of an operation; receivers tell it apart from PROGRESS
     * to know the operation has ended.
     */
    public static final int FINAL = 0;
    public static final int PROGRESS = 1;

    /**
     * A final message with any status and an optional Bundle; the exception slot stays null and
     * arg2 stays 0.
     */
    public static Message create(int code, APIResponse.Status status, String message, Bundle bundle) {
        return build(code, FINAL, 0, new APIResponse(status, message, null, bundle));
    }

    private static Message build(int code, int what, int errorCode, APIResponse response) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = code;
        msg.arg2 = errorCode;
        msg.obj = response;
        return msg;
    }

    // ok

    public static Message createMessage(int code, String message) {
        return create(code, APIResponse.Status.ok, message, null);
    }

    /**
     * Resolves the string resource through the context before delegating, so context must not be
     * null.
     */
    public static Message createMessage(int code, Context context, int stringId) {
        return createMessage(code, context.getString(stringId));
    }

    public static Message createSuccessMessage(int code, String message) {
        return createMessage(code, message);
    }

    public static Message createResponse(int code, Context context, APIResponse.Status status, int stringId, Bundle bundle) {
        return create(code, status, context.getString(stringId), bundle);
    }

    public static Message createStatusMessage(int code, Context context, int stringId, int what) {
        return build(code, what, 0, new APIResponse(APIResponse.Status.ok, context.getString(stringId), null, null));
    }

    public static Message createProgressMessage(int code, String message) {
        return build(code, PROGRESS, 0, new APIResponse(APIResponse.Status.ok, message, null, null));
    }

    // error (a code and text from the server or the SDK)

    public static Message create(int code, int errorCode, String message) {
        return build(code, FINAL, errorCode, new APIResponse(APIResponse.Status.error, message, null, null));
    }

    public static Message createError(int code, int errorCode, String message) {
        return create(code, errorCode, message);
    }

    public static Message createError(int code, Context context, int stringId) {
        // The error text comes from a resource, and arg2 stays 0 because no server code exists
        // here.
        return create(code, 0, context.getString(stringId));
    }

    // exception

    public static Message create(int code, Exception e) {
        // The text is e.getMessage(), which can be null; the exception itself travels in the
        // response for the receiver.
        return build(code, FINAL, 0, new APIResponse(APIResponse.Status.exception, e.getMessage(), e, null));
    }

    public static Message createMessage(int code, Exception e) {
        return create(code, e);
    }

    public static Message createErrorMessage(int code, Exception e) {
        return create(code, e);
    }

    public static Message createError(int code, Exception e) {
        return create(code, e);
    }

    public static Message createException(int code, Exception e) {
        return create(code, e);
    }

    public static Message createNotInitializedMessage(int code) {
        // A fresh SDKNotInitializedException gives the fixed text "SDK not initialized".
        return create(code, new SDKNotInitializedException());
    }
}
