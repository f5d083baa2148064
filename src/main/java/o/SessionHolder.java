/*
 * Gives access to a Session plus a release call for its holder.
 */
package o;

public interface SessionHolder {
    Session session();
    void release();
}
