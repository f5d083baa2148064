/*
 * Copies the display and validity fields of an OrderedTicket into public fields and attaches a
 * ticket token string. Before copying, the constructor decodes a character array into a date
 * pattern and builds a SimpleDateFormat from it. The decoding uses static state in StringDecoder
 * under that class's lock.
 */
package net.velberio.plugins.Vix;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.OrderedTicket;

import decoding.StringDecoder;

/**
 * Modello usato per la conversione di un'istanza OrderedTicket,
 * con in più la proprietà TicketToken
 *
 */
public class PlusOrderedTicket {

    /**
     * Passed to StringDecoder.decode and also mixed into every character during the XOR pass.
     */
    public static long stringKey = -8826732825064215866L;
    public String  TicketTypeName;
    public String  TicketTypeDesc;
    public String  CategoryName;
    public String  ZoneName;
    public long          StartDateTime;
    public long          EndDateTime;
    public int     PeriodOfValidity;
    public int     TimeOfValidity;
    public int     ExpirationDays;
    public int     Price;
    public boolean IsPersonalized;
    public String TicketToken;

    /**
     * Leaves every field at its default: null strings, zero numbers, false.
     */
    public PlusOrderedTicket(){
    }

    public PlusOrderedTicket(OrderedTicket orderedTicketObj, String ticketToken) {
        int start = -1 - TextUtils.indexOf("", '0');
        char[] encoded = {'\u35ec', '\u3588', '\u4d26', '\u2784', '\u1068', '\ue56f', '\uc5c9', '\ua570', '\u9eb9', '\u3277',
                '\u90b5', '\u0e7c', '\u63a5', '\ue70b', '\u3bf4', '\u7385', '\u34cc', '\u4bb0', '\uc6d1', '\ua498'};
        Object[] decoded = new Object[1];
        decodeString(start, encoded, decoded);
        String datePattern = ((String) decoded[0]).intern();
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);

        this.TicketTypeName         = orderedTicketObj.getTicketTypeName();
        this.TicketTypeDesc         = orderedTicketObj.getTicketTypeDesc();
        this.CategoryName           = orderedTicketObj.getCategoryName();
        this.ZoneName               = orderedTicketObj.getZoneName();
        this.StartDateTime          = orderedTicketObj.getStartDateTime();
        this.EndDateTime            = orderedTicketObj.getEndDateTime();
        this.PeriodOfValidity       = orderedTicketObj.getPeriodOfValidity();
        this.TimeOfValidity         = orderedTicketObj.getTimeOfValidity();
        this.ExpirationDays         = orderedTicketObj.getExpirationDays();
        this.Price                  = orderedTicketObj.getPrice();
        this.IsPersonalized         = orderedTicketObj.isPersonalized();
        this.TicketToken            = ticketToken;
    }

    // Decodes an encoded string; the first four chars of the decoded buffer are the XOR mask
    private static void decodeString(int start, char[] encoded, Object[] out) {
        String result;
        // StringDecoder.index and position are shared static fields, so the whole decode and XOR
        // pass must hold the lock, or another thread could move the loop counter.
        synchronized (StringDecoder.lock) {
            char[] chars = StringDecoder.decode(stringKey, encoded, start);
            StringDecoder.index = 4;
            // Each character is also XORed with its offset from the fourth position times the key,
            // and the char cast keeps only the low 16 bits of that long result.
            while (StringDecoder.index < chars.length) {
                StringDecoder.position = StringDecoder.index - 4;
                chars[StringDecoder.index] = (char) (int) (chars[StringDecoder.index]
                        ^ chars[StringDecoder.index % 4] ^ StringDecoder.position * stringKey);
                StringDecoder.index++;
            }
            // The four mask characters are dropped, so the result has length chars.length - 4.
            result = new String(chars, 4, chars.length - 4);
        }
        // The result is handed back through the one-element array, not as a return value.
        out[0] = result;
    }
}
