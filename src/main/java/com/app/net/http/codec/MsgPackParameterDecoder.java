/*
 * Decodes a message-pack HTTP body into plain Java values. decode reads the whole entity and
 * requires exactly one top-level map, which unpackValue converts recursively into TreeMaps, Object
 * arrays, Booleans, Integers or Longs, Floats, nulls and Strings. Unsupported types and malformed
 * data throw CodecException, rethrown unchecked.
 */
package com.app.net.http.codec;

import com.app.core.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.BufferUnpacker;

public class MsgPackParameterDecoder implements ParameterDecoder {
    private static Object unpackValue(Value value) throws CodecException {
        if (value.isMapValue()) {
            // A TreeMap returns keys in sorted string order, whatever order they arrived in; keys
            // that become equal text, such as 5 and "5", collapse into one entry holding the last
            // value read, and a nil key becomes "null".
            Map<String, Object> map = new TreeMap<String, Object>();
            Set<Entry<Value, Value>> valueMapSet = value.asMapValue().entrySet();
            Iterator<Entry<Value, Value>> iter = valueMapSet.iterator();

            while (iter.hasNext()) {
                Entry<Value, Value> entry = iter.next();
                // A key is read like a value and then as text, so the integer key 5 becomes "5".
                String key = String.valueOf(MsgPackParameterDecoder.unpackValue(entry.getKey()));
                Object subValue = MsgPackParameterDecoder.unpackValue(entry.getValue());
                map.put(key, subValue);
            }

            return map;
        } else if (value.isArrayValue()) {
            ArrayValue valueArray = value.asArrayValue();
            // Elements keep their order and are converted one by one.
            Object[] array = new Object[valueArray.size()];

            for (int i = 0; i < valueArray.size(); i++) {
                array[i] = MsgPackParameterDecoder.unpackValue(valueArray.get(i));
            }

            return array;
        } else if (value.isBooleanValue()) {
            return value.asBooleanValue().getBoolean();
        } else if (value.isIntegerValue()) {
            // Integers are read as int, or as long beyond the int range, and floats as 32-bit
            // float.
            long longVal = value.asIntegerValue().getLong();
            // The value fits in an int when truncating it loses nothing: 42 stays an Integer,
            // while 4294967296 truncates to 0 and is returned as a Long.
            if (longVal == (int) longVal) {
                return (int) longVal;
            }
            return longVal;
        } else if (value.isFloatValue()) {
            // Doubles on the wire are narrowed to float, so they lose precision beyond about seven
            // significant digits.
            return value.asFloatValue().getFloat();
        } else if(value.isNilValue()) {
            return null;
        } else if(value.isRawValue()) {
            return value.asRawValue().getString();
        } else {
            Logger.logErrorMessage("Invalid Message Pack: Value type " + value.getType().toString() + " unsupported");
            throw new CodecException("Invalid Message Pack: Value type " + value.getType().toString() + " unsupported");
        }
    }


    public Map decode(HttpEntity data) {
        if(data == null) {
            Logger.logErrorMessage("null passed to MPParameterDecoder.decode");
            throw new NullPointerException("Cannot encode null parameters");
        }

        try {
            MessagePack pack = new MessagePack();
            // The whole entity is read into memory before unpacking.
            BufferUnpacker unpacker = pack.createBufferUnpacker(EntityUtils.toByteArray(data));

            ArrayList<Value> values = new ArrayList<Value>();

            // All top-level values are collected so that the check below can reject a body holding
            // none, or a map followed by more values.
            Iterator<Value> iter = unpacker.iterator();
            while (iter.hasNext()) {
                values.add(iter.next());
            }

            if(values.size() != 1 || !values.get(0).isMapValue()) {
                throw sneakyThrow(new CodecException("Invalid message pack data format. Requests and responses should hold a single map type"));
            }

            return (Map)unpackValue(values.get(0));
        } catch (CodecException e) {
            // Rethrown unchecked, so callers see a CodecException even though decode declares
            // none.
            throw sneakyThrow(e);
        } catch (IOException e) {
            // I/O failures are logged and wrapped in a CodecException that keeps the original as
            // its cause.
            Logger.logWtf("Unexpected error decoding data.", e);
            throw sneakyThrow(new CodecException("Unexpected error decoding data.", e));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
