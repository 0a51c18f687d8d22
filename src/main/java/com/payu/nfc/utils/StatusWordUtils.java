/*
 * Matches the last two bytes of a card response against the StatusWord constants and tests whether
 * the matched status is in an expected set. isSuccess expects only SW_9000.
 */
package com.payu.nfc.utils;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.payu.nfc.enums.StatusWord;

public abstract class StatusWordUtils {

	public static final Logger logger = LoggerFactory.getLogger(StatusWordUtils.class);

	public static boolean isSuccess(byte[] data) {
		return checkStatusWords(data, StatusWord.SW_9000);
	}

	public static boolean checkStatusWords(byte[] data, StatusWord... statusWords) {

		StatusWord st = null;

		// A null response, or one shorter than two bytes, leaves st null, so the result is false.
		if ((data != null) && (data.length >= 2)) {
			for (StatusWord status : StatusWord.values()) {
				// A one-byte status matches on the first of the two trailing bytes alone, and the
				// first match in enum order wins over any later two-byte entry.
				if ((status.bytes.length == 1) && (data[data.length - 2] == status.bytes[0])) {
					st = status;
					break;
				} else if ((data[data.length - 2] == status.bytes[0]) && (data[data.length - 1] == status.bytes[1])) {
					st = status;
					break;
				}
			}
		}

		if (logger.c()) {
			if (data != null) {
				String text = fr.devnied.bitlib.b.d(Arrays.copyOfRange(data, Math.max(data.length - 2, 0), data.length));
				logger.b("Response Status <" + text + "> : " + ((st != null) ? st.description : "Unknow"));
			}
		}

		// A status not found in StatusWord gives false, whatever statuses were expected.
		return (st != null) && ArrayUtils.contains(statusWords, st);
	}


}
