/*
 * Result callback for a service T: success, or failure with its exception.
 */
package net.velberio.plugins.sostaservice;

public interface SostaServiceCallback <T> {
    void onSuccess(T service);
    void onFailure(T service, Exception exception);
}
