/*
 * A plain mutable holder for one offline activation as the ticket database loads it and
 * ActivatedTicketsUploadRequest sends it. Dates stay as millisecond strings until the upload body
 * converts them.
 */
package modules.ticketManagerModule.TicketData;

/**
 * An activation stored on the device and not yet uploaded. Dates are milliseconds as text.
 */
public class OfflineActivatedTicket {

    private long purchasedTicketId;
    /**
     * This and the other date strings may be null, and the upload then sends JSON null for them.
     */
    private String activatedDate;
    private String expiredDate;
    /**
     * Coordinates are 0.0 when never set, and that value is uploaded as it is.
     */
    private double latitude;
    private double longitude;
    /**
     * This stays null unless it is set, and only non-null values are converted to JSON dates on
     * upload.
     */
    private String singleRideActivationDate;

    public long getPurchasedTicketId() {
        return purchasedTicketId;
    }

    public void setPurchasedTicketId(long purchasedTicketId) {
        this.purchasedTicketId = purchasedTicketId;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSingleRideActivationDate() {
        return singleRideActivationDate;
    }

    public void setSingleRideActivationDate(String singleRideActivationDate) {
        this.singleRideActivationDate = singleRideActivationDate;
    }
}
