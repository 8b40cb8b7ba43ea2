package com.yahoo.mobile.client.android.snoopy.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose keys carry the type of their value, so get returns that type without a cast.
 */
public class TypeSafeMap {

    private final Map<Key<?>, Object> mValues = new HashMap<>();

    /**
     * A key for values of type T. Keys compare by identity, so each constant is its own key.
     */
    public static final class Key<T> {
        private final String mName;

        public Key(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    public <T> void put(Key<T> key, T value) {
        mValues.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Key<T> key) {
        return (T) mValues.get(key);
    }

    public boolean contains(Key<?> key) {
        return mValues.containsKey(key);
    }
}
