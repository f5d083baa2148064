/*
 * Logs the server's JSON reply to an activated-ticket upload and returns 0 when logging succeeds.
 */
package modules.ticketManagerModule.TicketData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONObject;

public class ActivatedTicketsUploadParser extends DownloadUtils.Parser {

    /**
     * Implements abstract method.
     * For parse JSON string receive from server
     */
    @Override
    public int parse(Context context, JSONObject response, Bundle bundle) {

        try {

            VmtLog.info(response.toString());
            return 0;

        } catch (Exception e) {
            // Any exception, including a null response failing on toString, is stored in the
            // bundle under "exception" as a ParserException, and 2 is returned.
            bundle.putSerializable("exception", new ParserException(e.getMessage()));
            return 2;
        }
    }
}
