/*
 * Gson adapter for String values: reading turns JSON null into an empty string, while writing
 * keeps a null value as JSON null, so a null written and read back becomes "".
 */
package com.norrilin.mobilesdk.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//Convert null to Blank while using GSON
public class StringAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            // The null token must be consumed before returning, or the reader would stay
            // positioned on it.
            reader.nextNull();
            return "";
        }
        return reader.nextString();
    }
    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            // Writes JSON null rather than an empty string, so write is not the mirror of read.
            writer.nullValue();
            return;
        }
        writer.value(value);
    }
}
