/*
 * Unchecked; DeviceInitializer.verifyDeviceId throws it when the stored device id differs.
 */
package exceptions;

public class IncorrectDeviceIDException extends SerializableException {

    public IncorrectDeviceIDException() {
        super("The device ID does not match the one stored by the SDK");
    }
}
