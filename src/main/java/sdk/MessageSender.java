package sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Classe per l'invio dei messaggi utilizzando un riferimento ad un handler.
 * Se l'handler e' null i messaggi vengono ignorati.
 */
public class MessageSender {
    /**
     * Null is allowed, and then every message is dropped.
     */
    private Handler handler;

    public MessageSender(Handler handler) {
        this.handler = handler;
    }

    /**
     * With a null handler the message is silently discarded, which logOut(null) relies on.
     */
    public void send (Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
