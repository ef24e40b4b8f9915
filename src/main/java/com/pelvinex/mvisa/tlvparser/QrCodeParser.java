/*
 * Parses raw QR text in two reflective stages. A class found through ParserClassLoader turns the
 * text into a ParserEntry, and when that entry reports no errors, a second class transforms its
 * data map before it goes into the returned response. Class names come from decodeName, and static
 * methods are looked up by fixed name and parameter type.
 */
package com.pelvinex.mvisa.tlvparser;

import com.pelvinex.mvisa.tlvparser.core.ParserClassLoader;
import com.pelvinex.mvisa.tlvparser.core.ParserEntry;

import java.util.HashMap;

public class QrCodeParser {
	
	public QrCodeParserResponse parseQrData(String qrCode) throws Throwable{
		QrCodeParserResponse response = new QrCodeParserResponse();
		ParserEntry entry;

		try {
			entry = (ParserEntry) ParserClassLoader.getClassByName(decodeName((short)0 , 0 , (byte)0))
					.getMethod("\u02cb" , String.class).invoke(null,qrCode);
		} catch (Throwable e) {
			// Method.invoke wraps what the target throws in InvocationTargetException, so getCause
			// rethrows the parser's own exception.
			throw e.getCause();
		}

		QrCodeParserResponse res = entry.toResponse();

		// The response carries either the data and the transformed map, or only the errors, never
		// both.
		if (res.getQrCodeError().isEmpty()) {
			response.setQrCodeData(res.getQrCodeData());			
			HashMap<String, Object> qrCodeDataMap = res.getQrCodeDataMap();
			HashMap<String, Object> map;
			try {
				map = (HashMap<String, Object>) ParserClassLoader.getClassByName(decodeName((short)0 , 1 , (byte)1))
						.getMethod("\u02cb" , HashMap.class).invoke(null,qrCodeDataMap);
			} catch (Throwable e) {
				throw e.getCause();
			}

			response.setQrCodeDataMap(map);			
		} else {
			response.setQrCodeError(res.getQrCodeError());
			response.setQrError(res.getQrError());
		}
		
		return response;
		
	}
	
	public String parseQrDataAsJson(String qrCode){
		try {
			QrCodeParserResponse response = parseQrData(qrCode);
			
			try {
				return (String) ParserClassLoader.getClassByName(decodeName((short)0 , 1 , (byte)1))
						.getMethod("\u02cf" , QrCodeParserResponse.class).invoke(null,response);
			} catch (Throwable e) {
				throw e.getCause();
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	// Decodes a class name from the encoded name table.
	private static String decodeName(short start, int offset, byte length){
		short[] encoded = new short[]{26, -73, 39, 36, 288, 302, 363, 228, 313, 290, 318, 351, 237, 291, 313, 290, 318, 351,
				230, 308, 290, 306, 315, 283, 299, 314, 287, 368, 247, 353, -368, 288, 302, 363, 228, 313, 290, 318, 351,
				237, 291, 313, 290, 318, 351, 230, 308, 290, 306, 315, 283, 299, 314, 287, 368, 246, 354, 241, 303};

		// The first char code is 99 minus twice start, reading begins at entry offset times 27
		// plus 4, and the result is length plus 28 chars long. So offset 0 reads from entry 4 and
		// offset 1 from entry 31.
		int value = 99 - start * 2;
		int index = offset * 27 + 4;
		int size = length + 28;
		char[] chars = new char[size];
		int last = size - 1;
		int pos = 0;

		while (true) {
			chars[pos] = (char) value;
			if (pos == last) {
				return new String(chars);
			}

			pos++;
			// Each entry subtracted from 300 gives the step to the next code. An entry of 300
			// repeats the previous char, and 288 raises it by 12.
			value = -encoded[index] + value + 300;
			index++;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at run time, so the original throwable leaves unchanged,
		// checked or not. The RuntimeException return type lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}
}
