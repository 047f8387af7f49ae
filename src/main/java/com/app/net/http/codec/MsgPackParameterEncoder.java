/*
 * Encodes a parameter map as a message-pack HTTP entity. encode rejects null, writeValue walks the
 * map recursively into an in-memory packer, and the bytes become a ByteArrayEntity. Only maps,
 * Object arrays, Strings, Integers, Floats, Booleans, Doubles, Longs and nulls are accepted;
 * anything else throws.
 */
package com.app.net.http.codec;

import com.app.core.logging.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

public class MsgPackParameterEncoder implements ParameterEncoder {
    public HttpEntity encode(Map in) {
        if(in == null) {
            Logger.logErrorMessage("null passed to MPParameterEncoder.encode");
            throw new NullPointerException("Cannot encode null parameters");
        }

        MessagePack pack = new MessagePack();

        BufferPacker packer;
        try {
            packer = pack.createBufferPacker();
            writeValue(packer, in);
            return new ByteArrayEntity(packer.toByteArray());
        } catch (IOException e) {
            Logger.logWtf("Unexpected error decoding data  (Possibly out of data):", e);
            throw new RuntimeException("Failed to pack parameters (Possibly out of data)", e);
        }
    }

    void writeValue(BufferPacker packer, Object value) throws IOException {
        if(value == null) {
            packer.writeNil();
        } else if(value instanceof Map) {
            Map<String, Object> obj = (Map<String, Object>)value;
            Set<Entry<String, Object>> entries = obj.entrySet();

            // The entry count goes into the header up front, so the map must not change while it
            // is being written.
            packer.writeMapBegin(entries.size());

            Iterator<Entry<String, Object>> iter = entries.iterator();
            Entry<String, Object> entry;
            Object curObj;

            while (iter.hasNext()) {
                entry = iter.next();

                // The cast above does not check keys, so a key that is not a String fails here
                // with ClassCastException.
                packer.write(entry.getKey());
                curObj = entry.getValue();

                writeValue(packer, curObj);
            }

            packer.writeMapEnd();
        } else if(value instanceof Object[]) {
            Object[] obj = (Object[])value;
            packer.writeArrayBegin(obj.length);

            for (Object curObj : obj) {
                writeValue(packer, curObj);
            }

            packer.writeArrayEnd();
        } else if(value instanceof String ||
                  value instanceof Integer ||
                  value instanceof Float ||
                  value instanceof Boolean) {
            packer.write(value);
        } else if(value instanceof Double) {
            // Doubles are narrowed to float, so 0.1 is sent as the nearest float, about
            // 0.100000001.
            packer.write(((Double)value).floatValue());
        } else if(value instanceof Long) {

            // Longs keep only their low 32 bits: 3000000000 becomes -1294967296.
            packer.write(((Long)value).intValue());
        } else {
            // Other types, including Lists and Shorts, are logged and rejected with a
            // RuntimeException.
            String errMessage = "Invalid parameter type " + value.getClass().toString() + " passed to MPParameterEncoder.encode";
            Logger.logErrorMessage(errMessage);
            throw new RuntimeException(errMessage);
        }
    }
}
