/*
 * Lets a model run a hook right after Gson fills it: Factory wraps the ordinary adapter, reads
 * through it and then calls onParsed on the result. Writing passes straight through, so derived
 * fields are serialized with whatever values they hold.
 */
package com.global.foodpanda.android.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A model that fills its derived fields (the other names callers read a value under) once Gson
 * has read it. The class is annotated {@code @JsonAdapter(ParsedModel.Factory.class)}.
 */
public interface ParsedModel {
    void onParsed();

    class Factory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // getDelegateAdapter skips this factory, so the wrapper does not find itself again and
            // recurse.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T value = delegate.read(in);
                    // A JSON null reads as null, which fails instanceof, so onParsed is skipped.
                    if (value instanceof ParsedModel) {
                        ((ParsedModel) value).onParsed();
                    }
                    return value;
                }
            };
        }
    }
}
