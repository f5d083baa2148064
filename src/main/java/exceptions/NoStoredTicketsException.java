/*
 * Unchecked SDK exception with the fixed text "No stored tickets".
 */
package exceptions;

public class NoStoredTicketsException extends SerializableException {

    public NoStoredTicketsException() {
        super("No stored tickets");
    }
}
