/*
 * Converts packets to and from their wire form, where the first character (or first byte for
 * binary data) is the numeric packet type and the rest is the payload. decode reads the type
 * digit, can UTF-8-decode the string, and maps the id back to a name through typeNamesById. The
 * static block builds typeNamesById by inverting PACKET_TYPES. encode looks up the type's number
 * in PACKET_TYPES and hands one byte array or one string to the callback. Input that cannot be
 * decoded yields the shared ERROR_PACKET.
 */
package com.payu.socketverification.socketclient.engineio.parser;

import com.payu.socketverification.socketclient.utf8.Utf8EncodeException;
import com.payu.socketverification.socketclient.utf8.Utf8Encoder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PacketParser {

    /**
     * Digit count of Integer.MAX_VALUE, which is 10.
     */
    public static final int MAX_INT_LENGTH = String.valueOf(Integer.MAX_VALUE).length();

    public static final PacketTypeMap PACKET_TYPES = new PacketTypeMap();
    public static final HashMap<Integer, String> typeNamesById = new HashMap<>();

    /**
     * One shared instance, so every failed decode returns the same object.
     */
    public static final Packet ERROR_PACKET = new Packet("error", "parser error");

    static {
        // Reverse lookup from type id to name; if two names shared an id, the entry iterated last
        // would win.
        for (Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>) PACKET_TYPES.entrySet()) {
            typeNamesById.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Decodes a packet.
     */
    public static Packet decode(boolean doWrapping, String str) {
        int typeId = -1;

        try {
            // getNumericValue gives -1 for non-digits and 10 upward for letters; the range check
            // below turns any id outside 0 to size minus one into ERROR_PACKET.
            typeId = Character.getNumericValue(str.charAt(0));
        } catch (IndexOutOfBoundsException e) {
            // empty input keeps typeId at -1 and yields the error packet
        }

        String data = str;
        if (doWrapping) {
            try {
                // The type id was already read from the raw string, so the decoded text is used
                // only for the payload; a decoding failure returns ERROR_PACKET.
                data = Utf8Encoder.decode(str);
            } catch (Utf8EncodeException e) {
                return ERROR_PACKET;
            }
        }

        if (typeId >= 0 && typeId < typeNamesById.size()) {
            String type = typeNamesById.get(typeId);
            // For example, "4hi" gives type 4 with data "hi", while a lone "4" gives null data
            // rather than an empty string.
            if (data.length() > 1) {
                return new Packet(type, data.substring(1));
            } else {
                return new Packet(type, null);
            }
        }
        return ERROR_PACKET;
    }

    /**
     * Encodes a packet.
     */
    public static void encode(Packet packet, boolean supportsBinary, PacketCallback callback) throws Utf8EncodeException {
        // Binary payloads skip text encoding and get the type as one leading byte, e.g. type 4
        // with bytes [1,2] is written as [4,1,2].
        if (packet.data instanceof byte[]) {
            byte[] data = (byte[]) packet.data;
            byte[] bytes = new byte[data.length + 1];
            bytes[0] = ((Integer) PACKET_TYPES.get(packet.type)).byteValue();
            System.arraycopy(data, 0, bytes, 1, data.length);
            callback.write(bytes);
            return;
        }

        // Text form is the type number followed by the payload, e.g. "4" + "hi" = "4hi"; null data
        // writes just the number.
        String number = String.valueOf((Object) PACKET_TYPES.get(packet.type));
        if (null != packet.data) {
            String payload;
            if (supportsBinary) {
                // UTF-8 encode the payload, one char per encoded byte
                String text = String.valueOf(packet.data);
                int length = text.length();
                int codePointCount = text.codePointCount(0, length);
                int[] codePoints = new int[codePointCount];
                int index = 0;
                // Splits the text into code points so a surrogate pair becomes one value; index
                // counts code points while i advances one or two chars.
                for (int i = 0; i < length; index++) {
                    int codePoint = text.codePointAt(i);
                    codePoints[index] = codePoint;
                    i += Character.charCount(codePoint);
                }
                StringBuilder encoded = new StringBuilder();
                for (int codePoint : codePoints) {
                    StringBuilder symbol = new StringBuilder();
                    // Each output char holds one UTF-8 byte value; e.g. 'é' (U+00E9) becomes 0xC3
                    // then 0xA9.
                    if ((codePoint & ~0x7f) == 0) {
                        symbol.append(Character.toChars(codePoint));
                    } else {
                        if ((codePoint & ~0x7ff) == 0) {
                            symbol.append(Character.toChars(((codePoint >> 6) & 0x1f) | 0xc0));
                        } else if ((codePoint & ~0xffff) == 0) {
                            // codePointAt yields a surrogate value only when it is unpaired, so
                            // this rejects text that has no UTF-8 form.
                            if (codePoint >= 0xD800 && codePoint <= 0xDFFF) {
                                throw new Utf8EncodeException("Lone surrogate U+"
                                        + Integer.toHexString(codePoint).toUpperCase() + " is not a scalar value");
                            }
                            symbol.append(Character.toChars(((codePoint >> 12) & 0x0f) | 0xe0));
                            symbol.append(Character.toChars(((codePoint >> 6) & 0x3f) | 0x80));
                        } else if ((codePoint & ~0x1fffff) == 0) {
                            symbol.append(Character.toChars(((codePoint >> 18) & 0x07) | 0xf0));
                            symbol.append(Character.toChars(((codePoint >> 12) & 0x3f) | 0x80));
                            symbol.append(Character.toChars(((codePoint >> 6) & 0x3f) | 0x80));
                        }
                        // Every non-ASCII branch ends with this continuation byte, which carries
                        // the low six bits.
                        symbol.append(Character.toChars((codePoint & 0x3f) | 0x80));
                    }
                    encoded.append(symbol);
                }
                payload = encoded.toString();
            } else {
                payload = String.valueOf(packet.data);
            }
            number += payload;
        }

        callback.write(number);
    }
}
