/*
 * Unchecked SDK exception with the fixed text "No tickets to upload".
 */
package exceptions;

public class NoTicketsToUploadException extends SerializableException {

    public NoTicketsToUploadException() {
        super("No tickets to upload");
    }
}
