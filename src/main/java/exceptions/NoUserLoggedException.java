/*
 * Unchecked SDK exception with the fixed text "No user logged in".
 */
package exceptions;

public class NoUserLoggedException extends SerializableException {

    public NoUserLoggedException() {
        super("No user logged in");
    }
}
