package net.velberio.plugins.Vix;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

import decoder.DecoderState;

public class PlusTicket {


//Origin Fields
    public Boolean isActive;
    public long saleId;
    public long ticketId;
    public String ticketState;
    public String ticketToken;
    public boolean isPersonalized;
    public String concessionName;
    public String ticketCurrency;
    public String routeName;
    public String ticketTypeName;
    public String ticketTypeDescription;
    public Double ticketPrice;
    public Integer timeOfValidity;
    public Integer periodOfValidity;
    public Integer expirationDays;
    public String zoneName;
    public boolean isSingleMetroRide;



    //Computable Fields
    public Boolean isExpired;
    public long activatedDate;
    public long endDateTime;
    public long expireDate;
    public long purchaseDate;
    public long startDateTime;

    public long singleRideActivationDate;
    public boolean isSingleMetroRideActivated;

    //Initializable text
    public String fieldsArray;
    public String categoryName;
    public String synced;
    private static int flagIndex=1;
    private static int flagIndexB;


    public PlusTicket(){}
    public PlusTicket(PurchasedTicket ticket){

        char[] encoded={};
        Object[] decodedHolder;
        float maxVolume=AudioTrack.getMaxVolume();

        decodeString(encoded,(byte)((maxVolume>0.0f?1:(maxVolume==0.0f?0:-1))+49),16-Drawable.resolveOpacity(0, 0),decodedHolder = new Object[1]);

        SimpleDateFormat simpleDateFormat=new SimpleDateFormat(((String)decodedHolder[0]).intern());

        simpleDateFormat.setTimeZone(TimeZone.getDefault());



        Double price=ticket.getPrice();
        activatedDate=ticket.getActivationTime()!=null?ticket.getActivationTime().getTime():0;
        concessionName=ticket.getConcessionName();
        endDateTime=(ticket.getEndDate()!=null?true:false)?ticket.getEndDate().getTime():0;
        if(ticket.getExpireDate()!=null){
            expireDate=ticket.getExpireDate().getTime();
        }else{
            flagIndexB=(flagIndex+125)%128;
            expireDate=0;
        }
        fieldsArray= "";
        isActive=ticket.isActive();
        periodOfValidity=ticket.getPeriodOfValidity();
        ticketPrice=(price>0?price:0.0);
        ticketCurrency=ticket.getCurrency();
        purchaseDate=ticket.getPurchaseDate()!=null? (ticket.getPurchaseDate()).getTime():0;
        routeName=ticket.getRouteName();
        startDateTime=ticket.getStartDate()!=null?ticket.getStartDate().getTime():0;
        ticketTypeDescription=ticket.getTicketTypeDescription();
        ticketTypeName=ticket.getTicketTypeName();
        timeOfValidity = ticket.getTimeOfValidity();
        zoneName=ticket.getZoneName();
        if(ticket.getTicketState()== PurchasedTicket.TicketStateEnum.EXPIRED){
            flagIndex=(flagIndexB+115)%128;
            isExpired=true;
        }else{
            isExpired=false;
        }
        categoryName="";
        expirationDays=ticket.getExpirationDays();
        synced="";
        ticketState=ticket.getTicketState().name();
        ticketId=ticket.getTicketId();
        ticketToken=ticket.getTicketToken();

        isSingleMetroRide=ticket.isSingleMetroRide();
        singleRideActivationDate=(ticket.getSingleRideActivationDate() != null)?ticket.getSingleRideActivationDate().getTime():0;
        if(ticket.getSingleRideActivationDate() != null){
            flagIndex=(flagIndexB+117)%128;
            isSingleMetroRideActivated=true;
        }else{
            isSingleMetroRideActivated=false;
        }
        isPersonalized=ticket.isPersonalized();
        saleId=ticket.getSaleId();





    }

    public static char[] keyChars = {};
    public static char keyChar = '\u0003';

    // Decodes an obfuscated string: character pairs are mapped through the key table, then every char is XOR-masked.
    private static void decodeString(char[] array, final byte b, final int n, final Object[] array2) {
        String decoded;
        synchronized (DecoderState.lock) {
            char[] keys = PlusTicket.keyChars;
            char keyChar$1 = PlusTicket.keyChar;
            char[] $lString_194 = new char[n];
            int pairLength;
            if (n % 2 != 0) {
                pairLength = n - 1;
                $lString_194[pairLength] = (char) (array[pairLength] - b);
            } else {
                pairLength = n;
            }

            if (pairLength > 1) {
                DecoderState.index = 0;
                while (DecoderState.index < pairLength) {

                    DecoderState.firstChar = array[DecoderState.index];
                    DecoderState.secondChar = array[DecoderState.index + 1];

                    if (DecoderState.firstChar == DecoderState.secondChar) {

                        $lString_194[DecoderState.index] = (char) (DecoderState.firstChar - b);
                        $lString_194[DecoderState.index + 1] = (char) (DecoderState.secondChar - b);

                    }else {

                        DecoderState.firstRow = DecoderState.firstChar / keyChar$1;
                        DecoderState.firstColumn = DecoderState.firstChar % keyChar$1;
                        DecoderState.secondRow = DecoderState.secondChar / keyChar$1;
                        DecoderState.secondColumn = DecoderState.secondChar % keyChar$1;

                        if (DecoderState.firstColumn == DecoderState.secondColumn) {

                            DecoderState.firstRow = (DecoderState.firstRow + keyChar$1 - 1) % keyChar$1;
                            DecoderState.secondRow = (DecoderState.secondRow + keyChar$1 - 1) % keyChar$1;
                            int notNeedSwap = DecoderState.firstRow * keyChar$1 + DecoderState.firstColumn;
                            int swapTo = DecoderState.secondRow * keyChar$1 + DecoderState.secondColumn;
                            $lString_194[DecoderState.index] = keys[notNeedSwap];
                            $lString_194[DecoderState.index + 1] = keys[swapTo];

                        }else if (DecoderState.firstRow == DecoderState.secondRow) {

                            DecoderState.firstColumn = (DecoderState.firstColumn + keyChar$1 - 1) % keyChar$1;
                            DecoderState.secondColumn = (DecoderState.secondColumn + keyChar$1 - 1) % keyChar$1;
                            int notNeedSwap = DecoderState.firstRow * keyChar$1 + DecoderState.firstColumn;
                            int swapTo = DecoderState.secondRow * keyChar$1 + DecoderState.secondColumn;
                            $lString_194[DecoderState.index] = keys[notNeedSwap];
                            $lString_194[DecoderState.index + 1] = keys[swapTo];

                        }else {

                            int notNeedSwap = DecoderState.firstRow * keyChar$1 + DecoderState.secondColumn;
                            int swapTo = DecoderState.secondRow * keyChar$1 + DecoderState.firstColumn;
                            $lString_194[DecoderState.index] = keys[notNeedSwap];
                            $lString_194[DecoderState.index + 1] = keys[swapTo];

                        }

                    }

                    DecoderState.index += 2;
                }
            }


            for (int i = 0; i < n; i++) {
                $lString_194[i] ^= 13722;
            }

            decoded = new String($lString_194);
        }

        array2[0] = decoded;
    }
}
