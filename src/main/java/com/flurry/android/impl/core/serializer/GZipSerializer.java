/*
 * Compresses another serializer's output with GZip on write and decompresses it on read: each call
 * wraps the given stream, delegates to the superclass, then closes the wrapper, which also closes
 * the caller's stream.
 */
package com.flurry.android.impl.core.serializer;

import com.flurry.android.impl.core.util.GeneralUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZipSerializer compresses the serialized data using the GZip stream
 */
public class GZipSerializer<ObjectType> extends FilterSerializer<ObjectType> {
    public GZipSerializer(Serializer<ObjectType> serializer) {
        super(serializer);
    }

    @Override
    public void serialize(OutputStream out, ObjectType object) throws IOException {
        if (out != null) {
            OutputStream gzipos = null;
            try {
                gzipos = new GZIPOutputStream(out);
                super.serialize(gzipos, object);
            } finally {
                // Closing writes the GZip trailer, so skipping it would leave truncated data; a
                // null out writes nothing at all.
                GeneralUtil.safeClose(gzipos);
            }
        }
    }

    @Override
    public ObjectType deserialize(InputStream in) throws IOException {
        InputStream gzipis = null;
        ObjectType object = null;
        if (in != null) {
            try {
                // The constructor reads the GZip header here, so non-GZip input fails with an
                // IOException; a null in returns null.
                gzipis = new GZIPInputStream(in);
                object = super.deserialize(gzipis);
            } finally {
                GeneralUtil.safeClose(gzipis);
            }
        }
        return object;
    }
}
