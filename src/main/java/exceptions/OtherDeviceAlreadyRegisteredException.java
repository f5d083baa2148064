/*
 * Unchecked SDK exception whose fixed text says another device is already registered.
 */
package exceptions;

public class OtherDeviceAlreadyRegisteredException extends SerializableException {

    public OtherDeviceAlreadyRegisteredException() {
        super("Another device is already registered for this account");
    }
}
