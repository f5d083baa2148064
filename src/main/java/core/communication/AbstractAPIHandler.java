package core.communication;

import android.content.Context;

import sdk.MessageSender;

/**
 * Another name of BaseRequest; dispatch runs the given action.
 */
public abstract class AbstractAPIHandler extends BaseRequest {

    public AbstractAPIHandler(int messageType, Context appContext, MessageSender sender) {
        super(messageType, appContext, sender);
    }

    public abstract void dispatch(int action);
}
