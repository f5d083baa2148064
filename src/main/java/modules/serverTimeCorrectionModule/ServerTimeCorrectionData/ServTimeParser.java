/*
 * Parses the server-time JSON reply. It reads the SystemTimeUtc string, converts it with
 * JsonDateUtils.parseJsonDate, and stores the result as a long under "response". It returns 0 on
 * success, or 2 with a ParserException under "exception" when reading the key fails.
 */
package modules.serverTimeCorrectionModule.ServerTimeCorrectionData;

import android.content.Context;
import android.os.Bundle;

import core.logging.JsonDateUtils;
import core.logging.VmtLog;
import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServTimeParser extends DownloadUtils.Parser{

    @Override
    public int parse(Context context, JSONObject json, Bundle extraDataOut) {

        VmtLog.info("sys time parser"+json.toString());
        try {

            // The long is stored boxed through putSerializable, and ServerTimeSync reads it back
            // with getLong.
            extraDataOut.putSerializable("response", JsonDateUtils.parseJsonDate(json.getString("SystemTimeUtc")).longValue());

        } catch (JSONException e) {

            extraDataOut.putSerializable("exception", new ParserException(e.getMessage()));
            return 2;

        }
        return 0;
    }

}
