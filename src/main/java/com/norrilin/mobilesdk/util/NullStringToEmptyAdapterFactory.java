/*
 * Gson factory that supplies StringAdapter for String values, so JSON nulls read into String
 * fields become empty strings.
 */
package com.norrilin.mobilesdk.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

//Convert null to Blank while using GSON
public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class) {
            // Returning null tells Gson this factory does not handle the type, so Gson tries its
            // other factories.
            return null;
        }
        return (TypeAdapter<T>) new StringAdapter();
    }
}
