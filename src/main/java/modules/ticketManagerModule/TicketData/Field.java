package modules.ticketManagerModule.TicketData;

import android.util.Base64;

import core.logging.VmtLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A single record in the layout: one id byte, one length byte, then the value bytes.
 */
public class Field {


	public enum FieldType{
		UINT, STRING, DATETIME, BLOB
	}


	private int fieldId;
	private long longValue;
	private String stringValue;


	/**
	 * Leaves stringValue null, so STRING serialisation falls back to the decimal text of the
	 * number.
	 */
	public Field(int fieldId, long longValue) {
		super();
		this.fieldId = fieldId;
		this.longValue = longValue;
	}


	public Field(int fieldId, String stringValue) {
		super();
		this.fieldId = fieldId;
		this.stringValue = stringValue;
	}


	/**
	 * Writes the value big-endian with leading zero bytes dropped: 4660 (0x1234) gives {0x12,
	 * 0x34}. Zero or negative gives an empty array. Only four slots are used, so the value must
	 * fit in 32 bits.
	 */
	private byte[] encodeLongValue(){
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); ///// creates output stream for bytes data
		byte[] bytes = new byte[8]; ///// create byte array with size 8
		int pos = 0; ///// create counter variable

		while (longValue > 0) { ///// while longvalue is greater than 0
			bytes[3-pos] = ((byte) this.longValue); //// insert lowest byte of longvalue to byte array to position 3-pos
			// This shift consumes longValue, which ends at 0 after encoding.
			longValue >>= 8; ///// shifts longValue right by 8 bits
			pos++;
		}

		for(int i = 4-pos; i<4; i++){ ///// for cycle will start from i = 4-pos and will end when i is equal 4
			byteArrayOutputStream.write(bytes[i]); ///// writes byte at position i to byteArrayOutputStream
		}

		return byteArrayOutputStream.toByteArray(); ///// return byteArray created from byteArrayOutputStream
	}





	private byte[] encodeStringValue() {


		if (stringValue==null) {///// in case stringValue is null
			// The fallback is stored back into stringValue, so later calls see the text form.
			stringValue = Long.toString(longValue); ///// convert longValue to stringValue
		}

		Charset encoding = Charset.forName("UTF-8"); ///// encoding is utf-8

		return stringValue.getBytes(encoding); ///// returns encoded string as byte array
		
	}
	
	/**
	 * Needs stringValue to hold Base64 text. A field built from a long has no string to decode.
	 */
	private byte[] decodeBlobValue(){
		byte[] bytes = Base64.decode(stringValue, 2); ///// decodes base64 string to byte array
		////	2 = NO_WRAP
		return bytes;
	}
	
	
	public int getFieldId() {
		return fieldId;
	}


	/**
	 * Serialise each field only once: UINT and DATETIME encoding zeroes longValue, so a second
	 * call writes an empty payload.
	 */
	public byte[] serialize(FieldType fieldType){
		byte[] bytes = null;
		String string = null;

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		
		// Saved before the switch because encodeLongValue consumes longValue; the logged text
		// needs the original.
		long initialLongValue = longValue;
		
		// Only the low 8 bits of the id are written.
		byteArrayOutputStream.write((byte)fieldId); ///// write fieldId to byte array output stream
		
		switch (fieldType) {
		case UINT:
			bytes = encodeLongValue();/////// gets byte from longvalue
			string = initialLongValue+"";///// converts long to string
			break;
		case BLOB:
			bytes = decodeBlobValue(); ///// gets byte from blob value
			string = stringValue;///// it is equal stringValue
			break;
		case STRING:
			bytes = encodeStringValue();///// converts string to byte array
			string = (stringValue==null)?initialLongValue+"":stringValue;////// if string value is null then string is longvalue as a string
			break;
		case DATETIME:
			bytes = encodeLongValue();///// gets byte from longvalue
			string = initialLongValue+"";///// converts long to string
			break;
		}
		
		int size = bytes.length; /////// remember the size
		// The length travels as one byte, so payloads over 255 bytes keep only the low 8 bits of
		// their size.
		byte bytesLength = (byte)size; //// convert byte array size to byte
		try {
			byteArrayOutputStream.write(bytesLength); ///// write size to output stream
			byteArrayOutputStream.write(bytes); ///// write bytes to output stream
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] bytesToSend = byteArrayOutputStream.toByteArray(); ///// converts stream to byte array
		
		// Logs each part once. The data line is skipped when the payload is empty and the output
		// is just two bytes.
		for (int i = 0; i < bytesToSend.length; i++) {
			if(i==0)
				VmtLog.info("id '"+fieldId+"': ");
			if(i ==1 )
				VmtLog.info("  size '"+size+"': ");
			if(i ==2)
				VmtLog.info(" data: '"+string+"': ");
		}

		return byteArrayOutputStream.toByteArray();////// returns output from stream
		
	}
}
