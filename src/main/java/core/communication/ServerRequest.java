package core.communication;

import android.content.Context;

import sdk.MessageSender;

/**
 * Another name of BaseRequest; execute runs the request of the given type.
 */
public abstract class ServerRequest extends BaseRequest {

    public ServerRequest(int requestId, Context context, MessageSender sender) {
        super(requestId, context, sender);
    }

    public abstract void execute(int requestType);
}
