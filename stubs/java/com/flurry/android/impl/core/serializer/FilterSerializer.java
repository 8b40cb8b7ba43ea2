package com.flurry.android.impl.core.serializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Flurry SDK's internal FilterSerializer (the Flurry SDK is not served by a
 * registry): hands both calls to the wrapped serializer, for subclasses that filter the streams.
 */
public class FilterSerializer<T> implements Serializer<T> {
    private final Serializer<T> mSerializer;

    public FilterSerializer(Serializer<T> serializer) {
        mSerializer = serializer;
    }

    @Override
    public void serialize(OutputStream out, T object) throws IOException {
        mSerializer.serialize(out, object);
    }

    @Override
    public T deserialize(InputStream in) throws IOException {
        return mSerializer.deserialize(in);
    }
}
