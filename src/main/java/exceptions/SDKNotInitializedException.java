/*
 * Unchecked; DownloadService.download throws it when given a null context.
 */
package exceptions;

public class SDKNotInitializedException extends SerializableException {

    public SDKNotInitializedException() {
        super("SDK not initialized");
    }
}
