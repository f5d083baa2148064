/*
 * Models one purchased ticket as a Serializable value whose data reaches it through protected
 * setters and leaves through public getters. It also signs the ticket into a QR string. The
 * signing methods pass the fields parsed from fieldsJson, the raw ticketData and the ticket itself
 * to TicketQrGenerator. Single-ride signing first records an activation time, taken from corrected
 * server time, in TicketDatabase and on the object, and then starts an upload of activated
 * tickets. The Handler overloads wrap signing and report the outcome through MessageSender with
 * code 42 or 43. Two tickets are equal when they share a ticketId.
 */
package modules.ticketManagerModule.TicketData;

import android.os.Handler;
import android.os.Message;

import core.DatabaseHelper;
import core.logging.MessageFactory;

import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeSignedException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketDatabase;
import modules.ticketManagerModule.TicketQrGenerator;

import mticketing.vixtechnology.com.vixmticketingsdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.MessageSender;

/**
 * This class describe purchased ticket.
 */
public class PurchasedTicket implements Serializable{
    /**
     * The stateId values 0, 1 and 2 are the ids that TicketHelper.getTicketStateById matches
     * against, so changing them changes how stored ids map back to states.
     */
    public enum TicketStateEnum{
        INACTIVE(0), ACTIVE(1), EXPIRED(2);
        int stateId;

        TicketStateEnum(int stateId){
            this.stateId = stateId;
        }

        public int getStateId() {
            return stateId;
        }
    }



    /**
     * TicketHelper.getTransferStateById maps the ids 0 and 1 back to these constants and returns
     * null for any other id.
     */
    public enum TransferStateEnum{
        ORIGINAL(0), CLONE(1);
        int stateId;

        TransferStateEnum(int stateId){
            this.stateId = stateId;
        }

        public int getStateId() {
            return stateId;
        }
    }


    /**
     * With no state given, a new ticket starts INACTIVE, and getSignedTicketData refuses to sign
     * an INACTIVE ticket.
     */
    public PurchasedTicket() {
        this(TicketStateEnum.INACTIVE);
    }

    public PurchasedTicket(TicketStateEnum state) {
        this.ticketState = state;
    }

    ///last info about ticket
    private long ticketId;
    private long saleId;
    private int ticketTypeId;
    private int concessionId;
    private String concessionName;
    /**
     * Held as an integer in hundredths: getTicketPriceDouble divides it by 100.
     */
    private int price;
    private String currency;
    private String routeName;
    private String ticketTypeName;
    private String ticketTypeDescription;
    private String zoneName;
    private Date startDate;
    private Date endDate;
    private Date purchaseDate;
    private Date expireDate;
    private boolean personalized;
    private int periodOfValidity;
    private int timeOfValidity;
    private int expirationDays;
    private String ticketData;
    private Date activationTime;
    private Date singleRideActivationDate;
    private boolean singleMetroRide;
    /**
     * It is null only if it is set to null, because both constructors assign it; isActive then
     * reports true.
     */
    private TicketStateEnum ticketState;
    private TransferStateEnum transferStateEnum;
    /**
     * A JSON array of objects with "Id" and "Value" keys, read only by parseFields; a null value
     * makes parseFields return null.
     */
    private String fieldsJson;
    private String ticketToken;



    /**
     * Writes the database first, then the in-memory date, then uploads. Once the date is non-null,
     * getSignedTicketDataForSingleRide will not call this method again for this object. Any
     * SDKNotInitializedException from the time lookup propagates before anything is stored.
     */
    private void activateSingleRide() throws SDKNotInitializedException {
        long currentSingleRideActivationDate = ServerTimeCorrector.getCorrectedTime(0); /////  get current corrected time for single ride activation date
        TicketDatabase.setSingleRideActivationDate(DatabaseHelper.getInstance(APIProvider.getContext()), currentSingleRideActivationDate, ticketId); ///// set corrected time as single ride activation date
        singleRideActivationDate = new Date(currentSingleRideActivationDate); ///// create new date from corrected time
        APIProvider.uploadActivatedTickets(null); ///// upload activated ticket
    }





    /**
     * Builds the Field list that TicketQrGenerator receives. On malformed JSON, or an entry
     * without an int "Id", the outer catch ends the loop, and the fields gathered so far are
     * returned. For example, [{"Id":3,"Value":15},{"Id":4,"Value":"ab"}] yields Field(3, 15L) and
     * Field(4, "ab").
     */
    protected List<Field> parseFields() {
        List<Field> fields = null;
        if (fieldsJson==null) { ///if fieldsJson is null
            return null; ///return null
        }
        fields = new ArrayList<Field>(); ////create list of fields arr
        try {
            JSONArray array = new JSONArray(fieldsJson); ////converts fieldsJson to JSONArray

            //add each individual field
            for (int i =0; i < array.length(); i++) { ///// cycle for JSONArray
                JSONObject object = array.getJSONObject(i);  ///// get object from array
                int fieldId = object.getInt("Id"); ///// get object field id
                try { ///try to get int value
                    // The int is widened to the long constructor, so Field treats it as a number
                    // rather than as text.
                    int value = object.getInt("Value");
                    Field field = new Field(fieldId, value); ///// create new field by field id and value
                    fields.add(field); ///// add created field to fields array
                } catch (JSONException e) {
                    //no int Value supplied
                    String value = object.optString("Value"); ///// try to get stringvalue from JSONObject object
                    Field field = new Field(fieldId, value); ///// create new field by field id and string value
                    fields.add(field); ///// add created field to fields array
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return fields;
    }

    protected void setTicketTypeId(int ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    protected void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    protected void setTicketToken(String ticketToken) {
        this.ticketToken = ticketToken;
    }

    protected void setSingleRideActivationDate(Date singleRideActivationDate) {
        this.singleRideActivationDate = singleRideActivationDate;
    }

    protected void setTicketState(TicketStateEnum ticketState) {
        this.ticketState = ticketState;
    }

    protected void setTransferState(TransferStateEnum transferStateEnum) {
        this.transferStateEnum = transferStateEnum;
    }

    protected void setSingleMetroRide(boolean singleMetroRide) {
        this.singleMetroRide = singleMetroRide;
    }

    protected String getTicketData(){
        return ticketData;
    }

    protected void setConcessionId(int concessionId) {
        this.concessionId = concessionId;
    }

    protected void setSaleId (long saleId) {
        this.saleId = saleId;
    }

    protected void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    protected void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    protected void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }





    protected void setPeriodOfValidity(int periodOfValidity) {
        this.periodOfValidity = periodOfValidity;
    }

    protected void setTicketTypeName(String ticketTypeName) {
        this.ticketTypeName = ticketTypeName;
    }

    protected void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    protected void setTimeOfValidity(int timeOfValidity) {
        this.timeOfValidity = timeOfValidity;
    }

    protected void setTicketTypeDescription(String description) {
        this.ticketTypeDescription = description;
    }

    protected void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }



    protected void setPrice(int price) {
        this.price = price;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    protected void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Only ticketId is compared, so two objects with different states but the same id are equal;
     * hashCode uses the same id to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        return ((o != null && o instanceof PurchasedTicket) && (((PurchasedTicket)o).getTicketId() == ticketId));
    }

    @Override
    public int hashCode() {
        return Long.hashCode(ticketId);
    }

    protected void setExpirationDays(int expirationDays) {
        this.expirationDays = expirationDays;
    }

    protected void setConcessionName(String concessionName) {
        this.concessionName = concessionName;
    }

    protected void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    protected void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public Date getActivationTime(){
        return activationTime;
    }

    public Date getActivationTimeForQR() {
        return activationTime;
    }

    /**
     * Prefers the route over the zone. The literal text "null" counts as absent, and an empty
     * string is returned when neither is usable.
     */
    public String getAreaName() {
        if(routeName != null && !routeName.equals("null")){
            return routeName;
        }else if(zoneName != null && !zoneName.equals("null")){
            return zoneName;
        }else{
            return "";
        }
    }

    public int getConcessionID() {
        return concessionId;
    }

    public String getConcessionName() {
        return concessionName;
    }

    public String getCurrency() {
        return currency;
    }

    public Date getEndDate(){
        return  endDate;
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    /**
     * An explicit expireDate wins. Otherwise a non-zero expirationDays is added to the purchase
     * time, so purchase plus 5 days gives the same time of day 5 days later. Otherwise endDate is
     * returned, which may be null.
     */
    public Date getExpireDate() {
        if(expireDate != null){
            return expireDate;
        }else if(getExpirationDays() != 0){
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(getPurchaseDate().getTime());
            c.add(Calendar.DAY_OF_YEAR, getExpirationDays());
            return new Date(c.getTimeInMillis());
        }else{
            return getEndDate();
        }
    }

    public int getPeriodOfValidity() {
        return periodOfValidity;
    }

    public double getPrice() {
        return price;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public String getRouteName() {
        return routeName;
    }

    public long getSaleId() {
        return saleId;
    }

    /**
     * Only INACTIVE is rejected; ACTIVE and EXPIRED tickets are both signed.
     */
    public String getSignedTicketData() throws NoPrivateKeyException, SDKNotInitializedException, TicketCanNotBeSignedException, IOException {
        if(getTicketState() == TicketStateEnum.INACTIVE){
            throw new TicketCanNotBeSignedException(getTicketState());
        }else{
            return TicketQrGenerator.generateQrCode(parseFields(), getTicketData(), this, APIProvider.getContext());
        }
    }

    /**
     * Never throws: on failure it returns null and sends the exception under code 42, and on
     * success it sends the ticket_signed string under the same code.
     */
    public String getSignedTicketData(Handler handler){
        MessageSender ms = new MessageSender(handler);
        String qr = null;
        Message m;
        try {
            qr = getSignedTicketData();
            m = MessageFactory.createMessage(42, APIProvider.getContext(), R.string.ticket_signed);
            ms.send(m);
        } catch (SDKNotInitializedException | NoPrivateKeyException | TicketCanNotBeSignedException e) {
            m = MessageFactory.createMessage(42, e);
            ms.send(m);
        } catch (IOException e) {
            m = MessageFactory.createMessage(42, e);
            ms.send(m);
        }
        return qr;
    }

    /**
     * The checks run in order: inactive, then not a single metro ride, then first use. Activation
     * happens before QR generation, so the ticket passed to the generator already carries its
     * single-ride activation date.
     */
    public String getSignedTicketDataForSingleRide() throws NoPrivateKeyException, SDKNotInitializedException, TicketCanNotBeSignedException, IOException {
        if (getTicketState() == TicketStateEnum.INACTIVE) { ///// if ticket state is inactive
            throw new TicketCanNotBeSignedException(getTicketState()); ///// throw new TicketCanNotBeSignedException
        }else if(!isSingleMetroRide()){ ///// or if ticket is not for metro single ride
            throw new TicketCanNotBeSignedException("not for metro"); ///// throw new TicketCanNotBeSignedException
        }else if (getSingleRideActivationDate() == null) { ///// if single ride activation date is null
            activateSingleRide(); ///// activates single ride
        }
        return TicketQrGenerator.generateQrCode(parseFields(), getTicketData(), this, APIProvider.getContext()); ///// return qr generated code
    }

    /**
     * Same pattern as the code-42 overload, using code 43 and returning null when signing fails.
     */
    public String getSignedTicketDataForSingleRide(Handler handler){
        MessageSender ms = new MessageSender(handler); ///// creates new message sender with current handler
        String qr = null; ///// qr string temp variable set to null
        Message m;
        try {
            qr = getSignedTicketDataForSingleRide();
            m = MessageFactory.createMessage(43, APIProvider.getContext(), R.string.ticket_signed);
            ms.send(m);
        } catch (SDKNotInitializedException | NoPrivateKeyException | TicketCanNotBeSignedException e) {
            m = MessageFactory.createMessage(43, e);
            ms.send(m);
        } catch (IOException e) {
            m = MessageFactory.createMessage(43, e);
            ms.send(m);
        }
        return qr;
    }

    public Date getSingleRideActivationDate() {
        return singleRideActivationDate;
    }

    public Date getSingleRideActivationDateForQR() {
        return singleRideActivationDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public long getTicketId() {
        return ticketId;
    }

    /**
     * A stored price of 250 gives 2.5.
     */
    public double getTicketPriceDouble(){
        return Double.valueOf(getPrice())/100;
    }

    public TicketStateEnum getTicketState() {
        return ticketState;
    }

    public String getTicketToken() {
        return ticketToken;
    }

    public String getTicketTypeDescription() {
        return ticketTypeDescription;
    }

    public int getTicketTypeId() {
        return ticketTypeId;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public int getTimeOfValidity() {
        return timeOfValidity;
    }

    public TransferStateEnum getTransferState() {
        return transferStateEnum;
    }

    public String getZoneName() {
        return zoneName;
    }

    protected void setFieldsJson(String fieldsJson) {
        this.fieldsJson = fieldsJson;
    }

    protected void setTicketData(String ticketData) {
        this.ticketData = ticketData;
    }

    /**
     * Any state other than EXPIRED or INACTIVE counts as active, including a null state.
     */
    public boolean isActive(){
        return ticketState != TicketStateEnum.EXPIRED && ticketState != TicketStateEnum.INACTIVE;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public boolean isSingleMetroRide() {
        return singleMetroRide;
    }

    /**
     * True once activateSingleRide or setSingleRideActivationDate has set a non-null date.
     */
    public boolean isSingleRideActive() {
        return getSingleRideActivationDate()!=null;
    }
}
