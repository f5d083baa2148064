/*
 * Declares operations only; all behaviour comes from a subclass that is assigned to the static
 * instance field.
 */
package o;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

public abstract class SessionStore {

    /**
     * Nothing here assigns it, so it stays null until code sets it, and calls through it fail
     * before then.
     */
    public static SessionStore instance;

    public abstract int count(final Listener.Callback callback);
    public abstract void update(final Listener.Callback callback, final Record entry);
    public abstract boolean same(final Entry a, final Entry b);
    public abstract void connect(final Connection connection, final SSLSocket socket, final boolean deferred);
    public abstract Row query(final Query query);
    public abstract void insert(final Schema.Table table, final String title, final String content);
    public abstract void remove(final Schema.Table table, final String id);

    /**
     * May return null, so callers must check the result.
     */
    @Nullable
    public abstract Record find(final Listener listener);
}
