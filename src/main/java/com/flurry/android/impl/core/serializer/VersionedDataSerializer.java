package com.flurry.android.impl.core.serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * VersionedDataSerializer is responsible to serialize/deserialize the data for
 * the specified signature and version. If the stored signature does not match
 * or no serializer exists for the stored version, an IOException is thrown.
 * 
 * The serialized data is stored at below format
 * <Signature><Version><Data>
 * 
 */
public class VersionedDataSerializer<T> implements Serializer<T> {

    private final String mSignature;
    private final int mCurrentVersion;
    private final VersionedSerializerFactory<T> mFactory;

    /**
     * @param signature The signature for which serialized class is to be stored
     * @param version The version written with the serialized data
     * @param factory The serialization factory that returns the serializer for a version
     */
    public VersionedDataSerializer(String signature, int version, VersionedSerializerFactory<T> factory) {
        mSignature = signature;
        mCurrentVersion = version;
        mFactory = factory;
    }

    @Override
    public void serialize(OutputStream out, T object) throws IOException {
        if (out != null && mFactory != null) {
            // close() does nothing, so the versioned serializer cannot close the caller's stream
            // through dataOut.
            DataOutputStream dataOut = new DataOutputStream(out) {
                @Override
                public void close() {
                    /* NoOp */
                }
            };
            // writeUTF stores a two-byte length and then modified UTF-8, so the signature is
            // limited to 65535 encoded bytes.
            dataOut.writeUTF(mSignature);
            dataOut.writeInt(mCurrentVersion);
            // The signature and version are already written when the lookup happens, so a missing
            // serializer leaves a partial header in out.
            Serializer<T> serializer = mFactory.createSerializerForVersion(mCurrentVersion);
            if (serializer == null) {
                throw new IOException("No serializer for version: " + mCurrentVersion);
            }
            serializer.serialize(dataOut, object);
            dataOut.flush();
        }
    }

    @Override
    public T deserialize(InputStream in) throws IOException {
        T instance = null;
        if (in != null && mFactory != null) {
            DataInputStream dataIn = new DataInputStream(in) {
                @Override
                public void close() {
                    /* NoOp */
                }
            };
            // Ensure that right signature is being passed
            String signature = dataIn.readUTF();
            if (!mSignature.equals(signature)) {
                throw new IOException("Signature: " + signature + " is invalid");
            }
            // Get the version for which instance had been constructed
            int version = dataIn.readInt();
            // Fetch the versioned serializer
            Serializer<T> serializer = mFactory.createSerializerForVersion(version);
            if (serializer == null) {
                throw new IOException("No serializer for version: " + version);
            }
            // Deserialize the element with the versioned serializer
            instance = serializer.deserialize(dataIn);
        }
        return instance;
    }

}
