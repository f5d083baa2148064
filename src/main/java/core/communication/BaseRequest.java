package core.communication;

import android.content.Context;

import android.os.Bundle;

import core.ServerUrls;
import core.logging.MessageFactory;

import exceptions.SerializableException;

import java.util.function.Consumer;

import org.json.JSONObject;

import sdk.MessageSender;

/**
 * Base of the requests to the server: the operation's code, the context and the sender of its
 * messages. ServerRequest and AbstractAPIHandler are the same base; their subclasses name the
 * same values messageType, appContext and messageSender.
 */
public abstract class BaseRequest {

    protected int requestId;
    protected Context context;
    protected MessageSender sender;
    protected int resultCode;

    protected int messageType;
    protected Context appContext;
    protected MessageSender messageSender;
    protected int action;
    protected static int requestType;

    public BaseRequest(int requestId, Context context, MessageSender sender) {
        this.requestId = this.messageType = requestId;
        this.context = this.appContext = context;
        this.sender = this.messageSender = sender;
    }

    public Context getContext() {
        return context;
    }

    protected void sendError(int code, Exception e) {
        sender.send(MessageFactory.createErrorMessage(code, e));
    }

    protected void reportError(int code, Exception e) {
        sendError(code, e);
    }

    protected void reportException(int code, Exception e) {
        sendError(code, e);
    }

    /**
     * Runs the step of the request that the code names.
     */
    public void onResultCode(int rc) {
        resultCode = rc;
    }

    public abstract DownloadUtils.ResultCallback createCallback();

    /**
     * Posts the operation's JSON to the server; errors while starting it are sent as messages.
     */
    protected void post(String operation, JSONObject params, Class<? extends DownloadUtils.Parser> parser) {
        try {
            new DownloadService().start(context, params, ServerUrls.getUrl(context, operation), parser, createCallback());
        } catch (Exception e) {
            sendError(requestId, e);
        }
    }

    /**
     * A callback that sends the server's errors and the exceptions under the request's code and
     * hands the results on.
     */
    protected DownloadUtils.ResultCallback callback(final Consumer<Bundle> onResult) {
        return new DownloadUtils.ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String message) {
                sender.send(MessageFactory.createError(requestId, code, message));
            }

            @Override
            public void onResult(Bundle bundle) {
                onResult.accept(bundle);
            }

            @Override
            public void onException(SerializableException e) {
                sender.send(MessageFactory.createException(requestId, e));
            }
        };
    }
}
