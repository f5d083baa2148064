/*
 * Builds the Base64 payload for a ticket QR code. The body is either the decoded server-provided
 * qrTicketData or, when that is null or empty, the ticket fields serialized by a type chosen from
 * each field id. Generation time, validity time, activation time, an optional single-ride
 * activation time and the ticket database version are then appended as extra fields. The whole
 * byte sequence is signed with TicketSigner, the signature is appended as a blob field, and the
 * result is Base64-encoded without line wrapping.
 */
package modules.ticketManagerModule;

import android.content.Context;
import android.util.Base64;

import core.SdkSettings;
import core.TicketDatabase;
import core.logging.VmtLog;

import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketData.Field;
import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketQrGenerator {

    /**
     * Output keeps the input list order. Ids with no case here get no type, produce no bytes and
     * are only logged, so they are left out of the stream.
     */
    private static ByteArrayOutputStream encodeFields(List<Field> fields){

        ByteArrayOutputStream fieldsEncoded = new ByteArrayOutputStream();

        for(Field field : fields){

            byte[] resultInBytes = null;

            Field.FieldType fType;

            switch (field.getFieldId()) {
                case 0x01:
                case 0x02:
                case 0x08:
                case 0x09:
                case 0x0a:
                case 0x0b:
                    fType = Field.FieldType.STRING;
                    break;

                case 0x00:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x0c:
                case 0x7e:
                    fType = Field.FieldType.UINT;
                    break;

                case 0x41:
                case 0x42:
                case 0x4c:
                    fType = Field.FieldType.DATETIME;
                    break;

                // 0x4c is missing from this run because it is listed with the datetime ids above.
                case 0x43:
                case 0x44:
                case 0x45:
                case 0x46:
                case 0x47:
                case 0x48:
                case 0x49:
                case 0x4a:
                case 0x4b:
                case 0x4d:
                    fType = Field.FieldType.UINT;
                    break;

                case 0x7f:
                    fType = Field.FieldType.BLOB;
                    break;

                default:
                    fType = null;
                    break;
            }

            // unknown fields are not serialized
            if (fType != null) {
                resultInBytes = field.serialize(fType);
            }

            try
            {
                if (resultInBytes != null)
                {
                    fieldsEncoded.write(resultInBytes);
                } else
                {
                    VmtLog.error("THERE IS NEW FIELD! QRCODE WILL BE PROBABLY NOT VALID!  FIELD ID: " + field.getFieldId());
                }
            } catch (IOException e)
            {
                // A write failure is printed and the loop continues with the next field.
                e.printStackTrace();
            }
        }
        return fieldsEncoded;
    }

    public static String generateQrCode(List<Field> fieldsToEncode, String qrTicketData, PurchasedTicket ticket, Context appContext) throws NoPrivateKeyException, SDKNotInitializedException, IOException {
        String signedTicket = null;
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // Server data takes priority: when it is present, fieldsToEncode is ignored entirely.
        if(qrTicketData != null && qrTicketData.length() > 0){
            byteStream.write(Base64.decode(qrTicketData, Base64.NO_WRAP));
        } else {
            byteStream = encodeFields(fieldsToEncode);
        }

        // The generation time uses mapping style 0, so it is the server-corrected clock, converted
        // to seconds.
        long dateGenerated = ServerTimeCorrector.getCorrectedTime(0)/1000;

        // Date milliseconds become whole seconds by integer division; for example,
        // 1,700,000,123,456 ms becomes 1,700,000,123.
        long activationDateInSec = ticket.getActivationTimeForQR().getTime()/1000;

        int validityTime = SdkSettings.getValidityTime(appContext);
        VmtLog.info("ticket validity time "+validityTime);
        int dbVersion = TicketDbVersion.getVersion(TicketDatabase.getInstance(appContext));

        VmtLog.info("activation time in UTC " + ticket.getActivationTimeForQR().getTime());

        Field generatedField = new Field(200, dateGenerated);
        Field validatyTimeField = new Field(201, validityTime);
        Field activationDateField = new Field(202, activationDateInSec);
        Field qrVersionField = new Field(254, dbVersion);
        Field singleMetroField = null;
        // Field 203 is written only for a single metro ride that has a single-ride activation
        // date. Otherwise the payload has no 203 field.
        if(ticket.isSingleMetroRide() && ticket.getSingleRideActivationDateForQR() != null){
            singleMetroField = new Field(203, ticket.getSingleRideActivationDateForQR().getTime()/1000);
        }

        try{

            // Fields are appended after the body in fixed order: 200, 201, 202, optional 203, then
            // 254. Changing this order changes the bytes that get signed.
            byteStream.write(generatedField.serialize(Field.FieldType.DATETIME));
            byteStream.write(validatyTimeField.serialize(Field.FieldType.UINT));
            byteStream.write(activationDateField.serialize(Field.FieldType.DATETIME));
            if(singleMetroField != null){
                byteStream.write(singleMetroField.serialize(Field.FieldType.DATETIME));
            }
            byteStream.write(qrVersionField.serialize(Field.FieldType.UINT));

        } catch (IOException e) {}

        // Any failure while signing or encoding is printed, and signedTicket stays null, so
        // callers receive null instead of an exception.
        try
        {

            TicketSigner signer = new TicketSigner(appContext);

            // The signature covers every byte written so far and is then appended as field 255, so
            // the signature bytes are not themselves signed.
            String hashed = signer.sign(byteStream.toByteArray());

            Field digitalSignatureField = new Field(255, hashed);

            byteStream.write(digitalSignatureField.serialize(Field.FieldType.BLOB));
            signedTicket = Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP);


        } catch (Exception e) {
            e.printStackTrace();
        }

        VmtLog.info("server data" + qrTicketData);
        VmtLog.info("signed ticket: " + signedTicket);

        return signedTicket;


    }


}
