/*
 * Gson type adapter factory that wraps whatever adapter Gson would otherwise pick for each type.
 * Writing passes straight to that adapter. Reading first parses the whole value into a JsonElement
 * tree. If the tree is a JSON array but the target raw class is neither List nor LinkedList, it
 * logs the mismatch and yields null; otherwise the tree goes to the wrapped adapter. nullSafe()
 * makes a JSON null read as null and a null value write as null without reaching this code.
 */
package it.telnomex.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class WorkaroundGson implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapped adapter is the next one in line
        // rather than this factory again, which would recurse without end.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The full value is consumed here so its shape can be inspected before choosing
                // how to convert it.
                JsonElement tree = elementAdapter.read(in);
                // An array where a non-list type is expected is logged and read as null
                if (tree.isJsonArray() && type.getRawType() != List.class && type.getRawType() != LinkedList.class) {
                    Log.d(this.getClass().getSimpleName(), "Errore " + tree.getClass().getSimpleName() + " " + type.getRawType().getSimpleName() + " " + type.getType().getClass().getSimpleName() + " " + tree.toString());
                    return null;
                } else {
                    // fromJsonTree converts the already parsed tree, since the reader has moved
                    // past this value.
                    return delegate.fromJsonTree(tree);
                }
            }
        }.nullSafe();
    }
}
