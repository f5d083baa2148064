/*
 * Reads, updates and deletes purchased tickets and offline activation records in the SDK database,
 * and activates tickets locally. Every ticket read goes through readPurchasedTickets, which
 * recomputes each row's state from its stored dates and writes back any state that has changed, so
 * reading also keeps the stored states current. activateTicket, setSingleRideActivationDate and
 * the deletion methods write changes to the purchased tickets table. They also record rows in the
 * offline activation table, which is created on first use. loadOfflineActivatedTickets and
 * countOfflineActivatedTickets read and then clear those rows so they can be uploaded.
 */
package modules.ticketManagerModule;

import android.content.ContentValues;
import android.database.Cursor;

import core.logging.ConnectionChecker;
import core.logging.DateFormatter;
import core.logging.SdkLog;
import core.SdkDatabase;
import core.SdkSettings;

import exceptions.AccountDeferredException;
import exceptions.NoStoredTicketsException;
import exceptions.NoTicketsToUploadException;
import exceptions.OfflineActivationDisabledException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeActivatedException;
import exceptions.TicketNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketData.OfflineActivatedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicket.TicketStateEnum;
import modules.ticketManagerModule.TicketData.PurchasedTicketHolder;
import modules.userAccountManagerModule.UserData.User;

import net.sqlcipher.database.SQLiteException;

import sdk.APIProvider;

public class TicketDatabase {

    /**
     * Fails with AccountDeferredException before touching the cursor, so a deferred account never
     * sees ticket data. A null or empty cursor is closed here and turned into
     * NoStoredTicketsException. On success the cursor is left open for the caller to close. Each
     * row's state may be rewritten in the database as a side effect.
     */
    private static List<PurchasedTicket> readPurchasedTickets(SdkDatabase database, Cursor databaseCursor) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException {
        User user = APIProvider.getUserAccount();
        if (user.isAccountDeferred()) {
            throw new AccountDeferredException(user.getDeferredUntil());
        }
        // One holder is reused for every row, but it gets a fresh PurchasedTicket per row, so each
        // list element is a separate object.
        PurchasedTicketHolder pt = new PurchasedTicketHolder();
        TicketStateEnum state;
        int stateId;
        // moveToFirst returns false for an empty result, which takes the same path as a null
        // cursor.
        if (databaseCursor != null && databaseCursor.moveToFirst()) {
            List<PurchasedTicket> purchasedTickets = new ArrayList<>();
            // These hold the row's values, 0 when the row has none
            long purchasedTime = 0L; //Purchased Date
            int exp = 0;             //Expiration Days
            long expiredTime = 0L;   //Expired Date
            do {
                // Reset per row so a null date or expiration column does not reuse the value from
                // the previous row in the state calculation below.
                purchasedTime = 0L;
                exp = 0;
                expiredTime = 0L;
                // The holder's setters write into the ticket set here, which is the object later
                // taken by getTicket and added to the list.
                pt.setTicket(new PurchasedTicket());
                pt.setPersonalized(databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_IsPersonalized")) == 1);
                pt.setTicketToken(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_TicketToken")));
                long pid = databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_PurchasedTicketId"));
                pt.setTicketId(pid);
                pt.setTicketTypeId(databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_TicketTypeId")));
                pt.setConcessionId(databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_ConcessionId")));
                pt.setPrice(databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_Price")));
                pt.setPeriodOfValidity(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_PeriodOfValidity")) ? 0 : databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_PeriodOfValidity")));
                pt.setTimeOfValidity(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_TimeOfValidity")) ? 0 : databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_TimeOfValidity")));
                // The nested assignment captures the expiration days for the state calculation
                // while also setting them on the ticket; a null column leaves exp at 0.
                pt.setExpirationDays(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_ExpirationDays")) ? 0 : (exp = databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_ExpirationDays"))));
                pt.setConcessionName(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_ConcessionName")));
                pt.setRouteName(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_RouteName")));
                pt.setZoneName(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_ZoneName")));
                pt.setTicketTypeName(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_TicketTypeName")));
                pt.setTicketTypeDescription(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_TicketTypeDescription")));
                pt.setCurrency(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_Currency")));
                pt.setFieldsJson(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_Fields")));
                pt.setTicketData(databaseCursor.getString(databaseCursor.getColumnIndex("Purchased_Tickets_ServerData")));
                // Like exp above, purchasedTime is captured in the same expression; a null
                // purchase date leaves it 0 and the ticket's purchase date null.
                pt.setPurchaseDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_PurchasedDate")) ? null : new Date(purchasedTime = databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_PurchasedDate"))));
                pt.setStartDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_StartDateTime")) ? null : new Date(databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_StartDateTime"))));
                pt.setEndDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_EndDateTime")) ? null : new Date(databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_EndDateTime"))));
                pt.setActivationTime(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_ActivatedDate")) ? null : new Date(databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_ActivatedDate"))));
                pt.setExpireDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_ExpiredDate")) ? null : new Date(expiredTime = databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_ExpiredDate"))));
                pt.setSingleMetroRide(!databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_IsSingleRide")) && databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_IsSingleRide")) == 1);
                pt.setSingleRideActivationDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_SingleRideActivationDate")) ? null : new Date(databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_SingleRideActivationDate"))));

                // The stored state id, kept only to detect whether the recomputed state differs
                // from it.
                int st = databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_TicketState"));
                // Active tickets get their state from their expiry time, and inactive ones from
                // purchase time plus expiration days. The stored state is only compared, never
                // trusted.
                if (databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_IsActive")) == 1) { // The ticket is active
                    state = TicketHelper.getStateAtTime(expiredTime);
                } else {
                    state = TicketHelper.getStateForStartDate(purchasedTime, exp);
                }
                // Writes the recomputed state id back only when it differs from the stored one, so
                // unchanged rows cost no update; the returned ticket always carries the recomputed
                // state.
                if (st != (stateId = state.getStateId())) {
                    updateTicketState(database, stateId, pid);
                }
                // A null sale id becomes 0 and a null transfer status becomes transfer state id 0.
                pt.setSaleId(databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_SaleId")) ? 0 : databaseCursor.getLong(databaseCursor.getColumnIndex("Purchased_Tickets_SaleId")));
                int transferStateId = databaseCursor.isNull(databaseCursor.getColumnIndex("Purchased_Tickets_TransferStatus")) ? 0 : databaseCursor.getInt(databaseCursor.getColumnIndex("Purchased_Tickets_TransferStatus"));
                pt.setTransferState(TicketHelper.getTransferStateById(transferStateId));
                pt.setTicketState(TicketHelper.getTicketStateById(stateId));
                purchasedTickets.add(pt.getTicket());
            } while(databaseCursor.moveToNext());
            // The loop ran at least once because moveToFirst succeeded, so this list is never
            // empty.
            return purchasedTickets;
        } else {
            if (databaseCursor != null) {
                databaseCursor.close();
            }
            throw new NoStoredTicketsException();
        }
    }

    /**
     * Loads every row of the purchased tickets table, refreshing their stored states on the way.
     * An empty table gives NoStoredTicketsException, and so does a database error, which is logged
     * first.
     */
    public static List<PurchasedTicket> loadPurchasedTickets(SdkDatabase database) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException
    {
        Cursor queryResult = null;
        List<PurchasedTicket> tickets;
        try {
            queryResult = database.queryTable("Purchased_Tickets");
            tickets = TicketDatabase.readPurchasedTickets(database, queryResult);
            queryResult.close();
        } catch (SQLiteException ex) {
            SdkLog.error(ex.getMessage());
            if (queryResult != null) {
                queryResult.close();
            }
            throw new NoStoredTicketsException();
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
        return tickets;
    }

    /**
     * Refreshes all stored states first so the state filter matches current states, then loads the
     * tickets whose stored state id equals ticketState. An empty table still throws
     * NoStoredTicketsException from the refresh, but no matching rows gives an empty list.
     */
    public static List<PurchasedTicket> loadPurchasedTicketsByState(SdkDatabase database, int ticketState) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException {
        TicketDatabase.verifyPurchasedTickets(database);
        List<PurchasedTicket> tickets;
        Cursor queryResult = null;
        try {
            // The state id is matched as its decimal string, for example state id 3 is queried as
            // "3".
            queryResult = database.queryWhere("Purchased_Tickets", new String[]{"Purchased_Tickets_TicketState"}, new String[]{Integer.toString(ticketState)});
            tickets = TicketDatabase.readPurchasedTickets(database, queryResult);
        } catch (NoStoredTicketsException e) {
            tickets = new ArrayList<PurchasedTicket>();
        } catch (SQLiteException e2) {
            SdkLog.error(e2.getMessage());
            throw new NoStoredTicketsException();
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
        return tickets;
    }

    /**
     * Looks a ticket up by its purchased ticket id and returns the first matching row with its
     * state refreshed. No row gives TicketNotFoundException, and a database error gives
     * NoStoredTicketsException.
     */
    public static PurchasedTicket loadPurchasedTicket(SdkDatabase database, long ticketId) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException, TicketNotFoundException {
        PurchasedTicket purchasedTicket;
        Cursor queryResult = null;
        try {
            queryResult = database.queryWhere("Purchased_Tickets", new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)});
            // readPurchasedTickets never returns an empty list, so get(0) either succeeds or the
            // lookup already threw.
            purchasedTicket = TicketDatabase.readPurchasedTickets(database, queryResult).get(0);
            queryResult.close();
        } catch (NoStoredTicketsException nste) {
            if (queryResult != null) {
                queryResult.close();
            }
            throw new TicketNotFoundException();
        } catch (SQLiteException e) {
            if (queryResult != null) {
                queryResult.close();
            }
            SdkLog.error(e.getMessage());
            throw new NoStoredTicketsException();
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
        return purchasedTicket;
    }

    /**
     * Activates an inactive ticket at the server-corrected time, writes its activation date,
     * expiry and active state, and records an offline activation with the given coordinates. All
     * of these writes, and any state refresh from the read, share one transaction, so the row
     * update and the offline record are marked successful together.
     */
    public static PurchasedTicket activateTicket(SdkDatabase database, long ticketId, double latitude, double longitude) throws AccountDeferredException, NoStoredTicketsException, OfflineActivationDisabledException, SDKNotInitializedException, TicketCanNotBeActivatedException, TicketNotFoundException {
        // Activation is refused only when the device is offline and offline activation is
        // disabled; being online always allows it.
        if (!ConnectionChecker.isConnected(APIProvider.getContext()) && !SdkSettings.isOfflineActivationEnabled(APIProvider.getContext())) {
            throw new OfflineActivationDisabledException();
        }
        // An exception thrown before markTransactionSuccessful leaves the transaction unmarked,
        // and the finally block ends it either way.
        database.beginTransaction();
        Cursor queryCursor = null;
        try {
            queryCursor = database.queryWhere("Purchased_Tickets", new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)});
            PurchasedTicketHolder holder = new PurchasedTicketHolder();
            // The ticket's state is recomputed during this read, so the INACTIVE check below sees
            // its current state, not a stale stored one.
            holder.setTicket(TicketDatabase.readPurchasedTickets(database, queryCursor).get(0));
            queryCursor.close();
            // Server-corrected time is used for the activation date, the start date check and the
            // offline record, so all three agree.
            long time = ServerTimeCorrector.getCorrectedTime(0);
            if (holder.getTicket() == null) {
                throw new TicketNotFoundException();
            }

            // Only INACTIVE tickets can be activated; the exception carries the actual state so
            // the caller can report it.
            if (holder.getTicket().getTicketState() != TicketStateEnum.INACTIVE) {
                throw new TicketCanNotBeActivatedException(holder.getTicket().getTicketState());
            }
            // A ticket whose start date is later than the corrected time is refused, and the start
            // date is passed in the exception as yyyy/MM/dd HH:mm:ss text.
            if (holder.getTicket().getStartDate() != null && holder.getTicket().getStartDate().after(new Date(time))) {
                throw new TicketCanNotBeActivatedException(DateFormatter.format(holder.getTicket().getStartDate(), "yyyy/MM/dd HH:mm:ss"));
            }

            // Expiry is derived by TicketHelper from the ticket's time of validity, period of
            // validity and end date; the activation time is not passed to it.
            long expirationTime = TicketHelper.computeExpiry(holder.getTicket().getTimeOfValidity(), holder.getTicket().getPeriodOfValidity(), holder.getTicket().getEndDate());
            ContentValues values = new ContentValues();

            // Each change is set on the returned ticket and put into the values for the row
            // update, so the returned object matches the stored row.
            holder.setActivationTime(new Date(time));
            values.put("Purchased_Tickets_ActivatedDate", time);

            holder.setExpireDate(new Date(expirationTime));
            values.put("Purchased_Tickets_ExpiredDate", expirationTime);

            holder.setTicketState(TicketStateEnum.ACTIVE);
            values.put("Purchased_Tickets_TicketState", TicketStateEnum.ACTIVE.getStateId());
            values.put("Purchased_Tickets_IsActive", true);
            // IsActive set true makes later reads compute this ticket's state from the expiry
            // written here.
            database.updateRows("Purchased_Tickets", values, new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)});
            // Adds the offline activation record inside the same transaction, using the same time
            // and expiry as the ticket row.
            TicketDatabase.saveOfflineActivation(database, ticketId, time, expirationTime, latitude, longitude);

            database.markTransactionSuccessful();

            return holder.getTicket();
        } finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
            database.endTransaction();
        }
    }

    /**
     * Overwrites only the stored state id of the row with this ticket id; runs inside whatever
     * transaction the caller has open.
     */
    private static void updateTicketState(SdkDatabase database, int state, long ticketId) {
        ContentValues values = new ContentValues();
        values.put("Purchased_Tickets_TicketState", state);
        database.updateRows("Purchased_Tickets", values, new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)});
    }

    /**
     * Upserts the single ride activation date into the offline activation record for a ticket,
     * creating the table if it does not yet exist. An existing row keeps its other columns, and a
     * new row leaves them null.
     */
    public static void insertOfflineActivation(SdkDatabase database, long ticketId, long singleRideActivationDate) {
        // Both offline writers create the table with the same schema, so whichever runs first
        // creates it.
        if (!database.tableExists("Offline_Activated_Tickets")) {
            database.execute("CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, Offline_Activated_Tickets_Latitude TEXT, Offline_Activated_Tickets_Longitude TEXT, Offline_Activated_Tickets_ExpiredDate INTEGER, Offline_Activated_Tickets_ActivatedDate INTEGER, Offline_Activated_Tickets_SingleRideActivationDate INTEGER);");
        }
        ContentValues values = new ContentValues();
        values.put("Offline_Activated_Tickets_PurchasedTicketId", ticketId);
        values.put("Offline_Activated_Tickets_SingleRideActivationDate", singleRideActivationDate);
        database.beginTransaction();
        // Update first, and insert only if no row with this ticket id was updated, so a ticket has
        // at most one record from this path.
        if (database.updateRows("Offline_Activated_Tickets", values, new String[]{"Offline_Activated_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)}) == 0) {
            database.insertRow("Offline_Activated_Tickets", values);
        }
        database.markTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Inserts a full offline activation record with activation time, expiry and coordinates,
     * creating the table if needed. Unlike insertOfflineActivation, it does not update an existing
     * row.
     */
    public static void saveOfflineActivation(SdkDatabase database, long ticketId, long activationTime, long expiredTime, double latitude, double longitude) {
        if (!database.tableExists("Offline_Activated_Tickets")) {
            database.execute("CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, Offline_Activated_Tickets_Latitude TEXT, Offline_Activated_Tickets_Longitude TEXT, Offline_Activated_Tickets_ExpiredDate INTEGER, Offline_Activated_Tickets_ActivatedDate INTEGER, Offline_Activated_Tickets_SingleRideActivationDate INTEGER);");
        }
        ContentValues values = new ContentValues();
        values.put("Offline_Activated_Tickets_PurchasedTicketId", ticketId);
        values.put("Offline_Activated_Tickets_ActivatedDate", activationTime);
        values.put("Offline_Activated_Tickets_ExpiredDate", expiredTime);
        // The coordinates are stored in TEXT columns and read back by readOfflineTickets with
        // getDouble.
        values.put("Offline_Activated_Tickets_Latitude", latitude);
        values.put("Offline_Activated_Tickets_Longitude", longitude);
        database.insertRow("Offline_Activated_Tickets", values);
    }

    // Reading all tickets brings their stored states up to date
    public static void verifyPurchasedTickets(SdkDatabase database) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException {
        // Also throws NoStoredTicketsException when the table is empty, which stops callers such
        // as loadPurchasedTicketsByState.
        TicketDatabase.loadPurchasedTickets(database);
    }

    /**
     * Stores the single ride activation date on the ticket row in one transaction, then records it
     * in the offline activation table in a second, separate transaction.
     */
    public static void setSingleRideActivationDate(SdkDatabase database, long time, long ticketId) {
        ContentValues values = new ContentValues();
        values.put("Purchased_Tickets_SingleRideActivationDate", time);
        database.beginTransaction();
        database.updateRows("Purchased_Tickets", values, new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(ticketId)});
        database.markTransactionSuccessful();
        database.endTransaction();
        // Runs after the first transaction has ended, so the ticket row update is committed even
        // if this step fails.
        TicketDatabase.insertOfflineActivation(database, ticketId, time);
    }

    /**
     * Refreshes all ticket states, then deletes every row whose state is EXPIRED and returns how
     * many were deleted. Both steps run in one transaction, so tickets that expired since their
     * last read are also removed.
     */
    public static int countExpiredTickets(SdkDatabase database) throws AccountDeferredException, NoStoredTicketsException, SDKNotInitializedException {
        database.beginTransaction();
        try {
            TicketDatabase.verifyPurchasedTickets(database);
            // The refresh above must run first, otherwise rows whose stored state predates expiry
            // would survive the delete.
            int deleted = database.deleteRows("Purchased_Tickets", new String[]{"Purchased_Tickets_TicketState"}, new String[]{Integer.toString(TicketStateEnum.EXPIRED.getStateId())}, null);
            database.markTransactionSuccessful();
            return deleted;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every purchased ticket and returns the number of rows removed. Returns 0 when the
     * table does not exist.
     */
    public static int deleteAllPurchasedTickets(SdkDatabase database) {
        if (database.tableExists("Purchased_Tickets")) {
            database.beginTransaction();
            int deleted =  database.deleteRows("Purchased_Tickets", null, null, null);
            database.markTransactionSuccessful();
            database.endTransaction();
            return deleted;
        }
        return 0;
    }

    /**
     * Loads all offline activation records for upload. An empty table and a database error both
     * become NoTicketsToUploadException, with the error logged.
     */
    public static List<OfflineActivatedTicket> loadOfflineActivatedTickets(SdkDatabase database) throws NoTicketsToUploadException {
        Cursor queryResult = null;
        try {
            queryResult = database.queryTable("Offline_Activated_Tickets");
            List<OfflineActivatedTicket> tkt =  TicketDatabase.readOfflineTickets(queryResult);
            queryResult.close();
            return tkt;
        } catch (SQLiteException e) {
            if (queryResult != null) {
                queryResult.close();
            }
            SdkLog.error(e.getMessage());
            throw new NoTicketsToUploadException();
        } finally {
            if (queryResult != null) {
                queryResult.close();
            }
        }
    }

    /**
     * Turns each row into an OfflineActivatedTicket. A null or empty cursor throws
     * NoTicketsToUploadException, so a returned list always has at least one element.
     */
    private static List<OfflineActivatedTicket> readOfflineTickets(Cursor databaseCursor) throws NoTicketsToUploadException {
        if (databaseCursor == null || !databaseCursor.moveToFirst()) {
            throw new NoTicketsToUploadException();
        }
        OfflineActivatedTicket activatedTicket;
        List<OfflineActivatedTicket> activatedTickets = new ArrayList<>();
        do {
            activatedTicket = new OfflineActivatedTicket();
            activatedTicket.setPurchasedTicketId(databaseCursor.getLong(databaseCursor.getColumnIndex("Offline_Activated_Tickets_PurchasedTicketId")));
            // The integer millisecond dates are read as strings, for example a stored 1000 becomes
            // "1000"; null columns give null.
            activatedTicket.setActivatedDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Offline_Activated_Tickets_ActivatedDate")) ? null : databaseCursor.getString(databaseCursor.getColumnIndex("Offline_Activated_Tickets_ActivatedDate")));
            activatedTicket.setExpiredDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Offline_Activated_Tickets_ExpiredDate")) ? null : databaseCursor.getString(databaseCursor.getColumnIndex("Offline_Activated_Tickets_ExpiredDate")));
            // Null coordinates become 0.0, so a missing location is indistinguishable from 0.0.
            activatedTicket.setLatitude(databaseCursor.isNull(databaseCursor.getColumnIndex("Offline_Activated_Tickets_Latitude")) ? 0.0 : databaseCursor.getDouble(databaseCursor.getColumnIndex("Offline_Activated_Tickets_Latitude")));
            activatedTicket.setLongitude(databaseCursor.isNull(databaseCursor.getColumnIndex("Offline_Activated_Tickets_Longitude")) ? 0.0 : databaseCursor.getDouble(databaseCursor.getColumnIndex("Offline_Activated_Tickets_Longitude")));
            activatedTicket.setSingleRideActivationDate(databaseCursor.isNull(databaseCursor.getColumnIndex("Offline_Activated_Tickets_SingleRideActivationDate")) ? null : databaseCursor.getString(databaseCursor.getColumnIndex("Offline_Activated_Tickets_SingleRideActivationDate")));
            activatedTickets.add(activatedTicket);
        } while (databaseCursor.moveToNext());
        return activatedTickets;
    }

    /**
     * Deletes every offline activation record and returns how many rows were removed;
     * TicketSyncService calls it after an upload result to clear uploaded records.
     */
    public static int countOfflineActivatedTickets(SdkDatabase database) {
        database.beginTransaction();
        int deleted = database.deleteAllRows("Offline_Activated_Tickets");
        database.markTransactionSuccessful();
        database.endTransaction();
        return deleted;
    }
}
