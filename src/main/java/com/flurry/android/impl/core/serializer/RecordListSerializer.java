/*
 * Writes a list as a 4-byte big-endian record count followed by each record encoded by the element
 * serializer, and reads it back in the same order. For a two-record list the stream holds 00 00 00
 * 02, then record one, then record two.
 */
package com.flurry.android.impl.core.serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Supports serialization of Lists of records (serializable). The record count
 * is written first, followed by each record.
 */
public class RecordListSerializer<T> implements Serializer<List<T>> {
    Serializer<T> mRecordSerializer;

    public RecordListSerializer(Serializer<T> recordSerializer) {
        if (recordSerializer == null) {
            throw new IllegalArgumentException("RecordSerializer cannot be null");
        }
        mRecordSerializer = recordSerializer;
    }

    @Override
    public void serialize(OutputStream out, List<T> object) throws IOException {
        if (out == null) {
            return;
        }
        // The no-op close keeps this wrapper from closing the caller's stream; it is unbuffered,
        // so records written straight to out still land after the count.
        DataOutputStream outData = new DataOutputStream(out) {
            @Override
            public void close() {
                // NoOp
            }

        };
        // Write number of records
        int numOfRecords = (object != null) ? object.size() : 0;
        // A null list is written as a count of zero.
        outData.writeInt(numOfRecords);
        for (int i = 0; i < numOfRecords; ++i) {
            mRecordSerializer.serialize(out, object.get(i));
        }
        outData.flush();
    }

    @Override
    public List<T> deserialize(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        DataInputStream inData = new DataInputStream(in) {
            @Override
            public void close() {
                // NoOp
            }

        };
        int numberOfElements = inData.readInt();
        // A negative count makes the ArrayList constructor throw, and too few bytes make readInt
        // throw EOFException.
        List<T> ret = new ArrayList<T>(numberOfElements);
        for (int i = 0; i < numberOfElements; ++i) {
            T record = mRecordSerializer.deserialize(in);
            if (record != null) {
                ret.add(record);
            } else {
                // One null record aborts the whole read rather than returning a shorter list.
                throw new IOException("Missing record.");
            }
        }
        return ret;
    }

}
