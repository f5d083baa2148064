package modules.ticketManagerModule;

import core.logging.VmtLog;

import exceptions.SDKNotInitializedException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketHelper {

    /**
     *
     * @param timeOfValidityInMinutes
     * @param periodOfValidity
     * @param tariffZoneEndDate
     * @return Tickets expire date
     *          periodOfValidity is in format:
     *                  last 2 digits are for days
     *                  the digits before them are for months
     *
     *                  Example:
     *                      203 -> 2 months and 3 days
     *
     */
    public static long computeExpiry(int timeOfValidityInMinutes, int periodOfValidity, Date tariffZoneEndDate) throws SDKNotInitializedException {

        // Corrected server time is read once and reused, so every step below measures from the
        // same instant.
        long currentDate = ServerTimeCorrector.getCorrectedTime(0);
        long expiryDate = 0;


        // The period encodes months as the hundreds and above and days as the last two digits: 203
        // gives 2 months and 3 days. Zero or negative skips this step and leaves expiryDate at 0.
        if (periodOfValidity > 0) {
            int months = periodOfValidity / 100;
            int days = periodOfValidity % 100;
            Calendar expiryCal = Calendar.getInstance();
            expiryCal.setTimeInMillis(currentDate);
            // Days are added before months, and the order changes results at month ends. From 30
            // Jan with period 101 this gives 31 Jan, then 28 Feb. Months first would give 28 Feb,
            // then 1 Mar.
            expiryCal.add(Calendar.DAY_OF_YEAR, days);
            expiryCal.add(Calendar.MONTH, months);
            // Minutes are kept; only seconds and milliseconds are cleared, so the expiry falls on
            // a whole minute.
            expiryCal.set(Calendar.SECOND, 0);
            expiryCal.set(Calendar.MILLISECOND, 0); //make sure its 0 sec and 0 ms
            expiryDate = expiryCal.getTimeInMillis();

            VmtLog.error("THIS TICKET WILL EXPIRE: " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(expiryDate)));
        }else{
            VmtLog.error("period of validity is null");
        }


        // The 60L forces long arithmetic, so large minute counts cannot overflow int. With no
        // period, expiryDate is still 0 here, so 90 minutes gives now plus 5,400,000 ms; with a
        // period, the minutes are added to its expiry.
        if (timeOfValidityInMinutes > 0) {
            expiryDate = (expiryDate > 0 ? expiryDate : currentDate) + timeOfValidityInMinutes * 60L * 1000;  ///// time of validity counts from current time, or from the period's expiry
        }

        // The tariff end date can only shorten the expiry, never extend it. A null or
        // already-passed end date leaves it unchanged.
        if (tariffZoneEndDate != null)
        {
            // tariff zone ends before the computed expiry and is still in the future
            if (tariffZoneEndDate.before(new Date(expiryDate))) {
               // This check uses the device clock, not the corrected server time used above.
               if (tariffZoneEndDate.after(new Date()))
                 expiryDate = tariffZoneEndDate.getTime();  ///// using tariff zone end date as expiry date
            }
        }

        VmtLog.error("2THIS TICKET WILL EXPIRE: " + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(expiryDate)));



        // Returns 0 when neither the period nor the minutes is positive.
        return expiryDate;
    }

    /**
     * Linear scan over the enum. An unknown id returns null, so callers must handle null.
     */
    public static PurchasedTicket.TicketStateEnum getTicketStateById(int id) {

        for(PurchasedTicket.TicketStateEnum tse : PurchasedTicket.TicketStateEnum.values()) {
            if(tse.getStateId() == id){
                return tse;
            }
        }

        return null;
    }



    /**
     * A date strictly before corrected now gives EXPIRED; now or later gives ACTIVE. This method
     * never returns INACTIVE.
     */
    public static  PurchasedTicket.TicketStateEnum getStateAtTime(long date) throws SDKNotInitializedException {
        boolean aboutToActivate = new Date(date).before(new Date(ServerTimeCorrector.getCorrectedTime(0))); ////aboutToActivate is true if date is time in past

        if (aboutToActivate)  ///// if is ticket expired
            return PurchasedTicket.TicketStateEnum.EXPIRED; ///// return its expired
        else
            return PurchasedTicket.TicketStateEnum.ACTIVE; ///// return its active

    }

    public static  PurchasedTicket.TicketStateEnum getStateForStartDate(long startDate, int expirationOffset) throws SDKNotInitializedException {
        // An offset of 0 means no expiry check, so the result is INACTIVE whatever the start date.
        if( expirationOffset == 0) {
            return PurchasedTicket.TicketStateEnum.INACTIVE; ///// no expiration offset
        } else {
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(startDate);
            // The offset counts in days, and a negative value moves the limit earlier.
            max.add(Calendar.DAY_OF_YEAR, expirationOffset); ///// adds expiration offset in days to start date
            boolean aboutToActivate = new Date(max.getTimeInMillis()).before(new Date(ServerTimeCorrector.getCorrectedTime(0)));//// aboutToActivate is true if expiration date is before corrected time

            if (aboutToActivate) ///// if ticket is expired
                return PurchasedTicket.TicketStateEnum.EXPIRED; //// ticket state is expired
            else
                return PurchasedTicket.TicketStateEnum.INACTIVE; ///// ticket state is inactive
        }
    }


    /**
     * An unknown id returns null.
     */
    public static PurchasedTicket.TransferStateEnum getTransferStateById(int id) {

        for(PurchasedTicket.TransferStateEnum tse : PurchasedTicket.TransferStateEnum.values()) {
            if(tse.getStateId() == id){
                return tse;
            }
        }

        return null;
    }
}
