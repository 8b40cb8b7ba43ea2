package com.flurry.android.impl.core.serializer;

/**
 * Stand-in for the Flurry SDK's internal VersionedSerializerFactory (the Flurry SDK is not served
 * by a registry): gives the serializer for a stored data version, or null when there is none.
 */
public interface VersionedSerializerFactory<T> {
    Serializer<T> createSerializerForVersion(int version);
}
