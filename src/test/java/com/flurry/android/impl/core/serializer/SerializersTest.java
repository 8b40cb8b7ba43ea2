/*
 * Round-trips a list of strings through VersionedDataSerializer wrapped around GZipSerializer and
 * RecordListSerializer, and checks that reading fails with IOException for another signature or an
 * unmapped version.
 */
package com.flurry.android.impl.core.serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class SerializersTest {
    /**
     * Each record is written with writeUTF and read with readUTF: a length prefix, then the
     * characters. That is why an empty string is a valid record.
     */
    private static final Serializer<String> RECORD = new Serializer<String>() {
        @Override
        public void serialize(OutputStream out, String record) throws IOException {
            new DataOutputStream(out).writeUTF(record);
        }

        @Override
        public String deserialize(InputStream in) throws IOException {
            return new DataInputStream(in).readUTF();
        }
    };

    /**
     * The version factory maps only 2 to a reader, gzip around the record list, and returns null
     * for every other version.
     */
    private static VersionedDataSerializer<List<String>> versioned(String signature, int version) {
        return new VersionedDataSerializer<>(signature, version,
                v -> v == 2 ? new GZipSerializer<>(new RecordListSerializer<>(RECORD)) : null);
    }

    @Test
    public void writesAndReadsBackRecordList() throws IOException {
        // The empty last record checks that a zero-length entry survives the round trip.
        List<String> records = Arrays.asList("session start", "page view", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        versioned("events", 2).serialize(out, records);
        assertEquals(records, versioned("events", 2).deserialize(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    public void rejectsOtherSignatureAndUnknownVersion() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        versioned("events", 2).serialize(out, Arrays.asList("a"));
        assertFails(versioned("sessions", 2), out.toByteArray());

        out.reset();
        // A hand-built header: the signature "events" via writeUTF, then version 1 as an int, a
        // version the factory maps to null.
        new DataOutputStream(out).writeUTF("events");
        new DataOutputStream(out).writeInt(1);
        assertFails(versioned("events", 2), out.toByteArray());
    }

    /**
     * fail() throws AssertionError, not IOException, so a read that succeeds is not swallowed by
     * the catch.
     */
    private static void assertFails(Serializer<List<String>> serializer, byte[] data) {
        try {
            serializer.deserialize(new ByteArrayInputStream(data));
            fail();
        } catch (IOException expected) {
        }
    }
}
