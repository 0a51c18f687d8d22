package com.payu.socketverification.socketclient.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binary packet utils class is a utility class that manages the binary data
 * and placeholders of socket.io packets.
 */

public abstract class BinaryPacketUtils {

    public static final Logger logger = Logger.getLogger(BinaryPacketUtils.class.getName());

    /**
     * Deconstructs data in the socket.io packet to extract binary data
     * and replace it with a placeholder containing a position.
     *
     * @param data    The JSONArray of data that must be sent to the server
     * @param buffers The binary buffers container whre we will put the extracted binary data
     * @return The 'data' param, without binaries
     */
    public static Object deconstructPacket(Object data, ArrayList buffers) {

        if (data == null) {
            return null;
        }
        if (data instanceof byte[]) {
            final JSONObject placeholder = new JSONObject();
            try {
                placeholder.put("_placeholder", true);
                // Read before the add below, so num is the index the buffer will occupy; for
                // example, [a, b] yields num 0 and num 1.
                placeholder.put("num", buffers.size());
            } catch (JSONException e) {
                logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                // Returns before the add, so buffers is left as it was for this value.
                return null;
            }
            buffers.add(data);
            return placeholder;
        } else if (data instanceof JSONArray) {
            final JSONArray newData = new JSONArray();
            JSONArray dataArray = (JSONArray) data;
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    newData.put(i, deconstructPacket(dataArray.get(i), buffers));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
            return newData;
        } else if (data instanceof JSONObject) {
            final JSONObject newData = new JSONObject();
            JSONObject dataObject = (JSONObject) data;
            // The placeholder numbers follow the key order of keys(); reconstruction looks them up
            // by num, so that order does not need to match.
            Iterator<String> players = dataObject.keys();
            while (players.hasNext()) {
                String key = players.next();
                try {
                    newData.put(key, deconstructPacket(dataObject.get(key), buffers));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return newData;
        }
        // Strings, numbers, booleans and other non-container values pass through unchanged.
        return data;
    }

    /**
     * Reconstructs a binary socket.io packet from its placeholders and
     * replaces them with the associated buffers.
     *
     * @param data    The socket.io event data
     * @param buffers The binaries that have been deconstructed
     * @return The reconstructed packet data
     */
    public static Object reconstructPacket(Object data, byte[] buffers[]) {
        // Unlike deconstructPacket, this replaces values inside the given containers in place.
        if (data instanceof JSONArray) {
            JSONArray dataArray = (JSONArray) data;
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                try {
                    dataArray.put(i, reconstructPacket(dataArray.get(i), buffers));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting packet data to JSONObject", e);
                    return null;
                }
            }
            return dataArray;
        } else if (data instanceof JSONObject) {
            JSONObject dataObject = (JSONObject) data;
            if (dataObject.optBoolean("_placeholder")) {
                // A missing num becomes -1, and an index outside buffers yields null rather than
                // throwing.
                final int num = dataObject.optInt("num", -1);
                return num >= 0 && num < buffers.length ? buffers[num] : null;
            }
            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    dataObject.put(key, reconstructPacket(dataObject.get(key), buffers));
                } catch (JSONException e) {
                    logger.log(Level.WARNING, "An error occured while putting data to JSONObject", e);
                    return null;
                }
            }
            return dataObject;
        }
        return data;
    }
}
