/*
 * Static helpers for QR tag data: zero-padding an identifier to 16 characters, a Luhn checksum
 * test, map lookup by tag object, and prefixing numbers below 10 with a string decoded from
 * ENCODED_PREFIX.
 */
package com.pelvinex.mvisa.util;

import com.pelvinex.mvisa.QRCodeTag;

import java.util.HashMap;

public class TagUtils {

	private static final byte[] ENCODED_PREFIX = {41, 65, -44, -53};
	
	public static String padLengthField(String id){
		String paddedId=null;
		// A null id, or one of length 6 or less, gives null. Otherwise zeros are inserted after
		// the sixth character, 16 minus the length of them. An 11-character id gets 5 zeros and
		// becomes 16 long, while ids longer than 16 get none.
		if(id!=null &&  id.length()>6){
			int noOfPad = (9-id.substring(7).length());
			String padString = repeatZeros(noOfPad);
			paddedId = id.substring(0, 6) + padString + id.substring(6);
		}
		return paddedId;
	}
	
	private static String repeatZeros(int num){
		String str = "";
		for (int i = 0; i < num; i++) {
			str += "0";
		}
		return str;
	}
	
	public static boolean isValidLuhn(String value){
		int first = 0;
		int second = 0;
	    int sum = 0;	   	    
	    int len = value.length()-1;	    
	    
	    // Digits are taken in pairs from the right: the first as is, the second doubled, with 14
	    // folding to 1 + 4 = 5. For "18", 8 plus 1*2 gives 10, which passes. An odd count stops
	    // with len at 0 and adds the leftmost digit below. An empty string returns true, and null
	    // throws.
	    while(len >0){
			first = sum + Character.getNumericValue(value.charAt(len--));
	        second = Character.getNumericValue(value.charAt(len--)) * 2;
			if(second > 9){
				second = (second%10) + (second/10);
            }
			sum = first + second;
		}
	    
	    if(len == 0)
	    {
	    	sum += Character.getNumericValue(value.charAt(0));
	    }
	    
		if(sum%10 == 0){
			return true;
		}else{
			return false;
		}	    
	}
	
	public static Object getTagValue(HashMap<String, Object> qrDataMap, Object tag) {
		try {
			// The first key present wins, checked in this order: a plain String key, then a
			// QRCodeTag's tagCode and tagName, then a SubTag's tagCode and tagName. Absent keys
			// give null, and so does a null map, whose NullPointerException is caught.
			if ((tag instanceof String) && (qrDataMap.containsKey(tag))) {
				return qrDataMap.get(tag);
			} else if ((tag instanceof QRCodeTag) && (qrDataMap.containsKey(((QRCodeTag) tag).tagCode))) {
				return qrDataMap.get(((QRCodeTag) tag).tagCode);
			} else if ((tag instanceof QRCodeTag) && (qrDataMap.containsKey(((QRCodeTag) tag).tagName))) {
				return qrDataMap.get(((QRCodeTag) tag).tagName);
			} else if ((tag instanceof QRCodeTag.SubTag) && (qrDataMap.containsKey(((QRCodeTag.SubTag) tag).tagCode))) {
				return qrDataMap.get(((QRCodeTag.SubTag) tag).tagCode);
			} else if ((tag instanceof QRCodeTag.SubTag) && (qrDataMap.containsKey(((QRCodeTag.SubTag) tag).tagName))) {
				return qrDataMap.get(((QRCodeTag.SubTag) tag).tagName);				
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String numberToString(int number) {
		StringBuilder sb = new StringBuilder();
		String prefix;
		// Every number under 10 gets the decoded prefix, including negatives. Larger numbers are
		// appended bare.
		if (number < 10) {
			prefix = decodeString((short) 0, (byte) 0, (byte) 0).intern();
		} else {
			prefix = "";
		}
		return sb.append(prefix).append(number).toString();
	}

	// Decodes a string from the encoded prefix table.
	private static String decodeString(short start, byte offset, byte length) {
		// With length 0 the result is a single byte built from 48 minus twice start, and the table
		// is never read. Each further byte subtracts the next table entry from the current code.
		int index = 3 - offset * 3;
		byte[] encoded = ENCODED_PREFIX;
		int size = length * 4 + 1;
		int value = 48 - start * 2;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos = 0;
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			index++;
			value -= encoded[index];
			pos++;
		}
	}

}
