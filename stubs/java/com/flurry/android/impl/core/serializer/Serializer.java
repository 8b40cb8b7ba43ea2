package com.flurry.android.impl.core.serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Flurry SDK's internal serializer interface (the Flurry SDK is not served by a
 * registry): writes an object to a stream and reads it back.
 */
public interface Serializer<T> {
    void serialize(OutputStream out, T object) throws IOException;

    T deserialize(InputStream in) throws IOException;
}
