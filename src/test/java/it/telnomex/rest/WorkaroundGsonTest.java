/*
 * Checks that Gson with the WorkaroundGson factory registered reads an empty array sent for an
 * object field as null, while a list field in the same JSON still deserializes.
 */
package it.telnomex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkaroundGsonTest {

    static class Holder {
        Holder inner;
        List<String> names;
    }

    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WorkaroundGson()).create();

    @Test
    public void arrayWhereObjectIsExpectedReadsAsNullAndListsStillRead() {
        // inner is Holder-typed but receives [], while names gets a two-element string array.
        Holder h = gson.fromJson("{\"inner\":[],\"names\":[\"a\",\"b\"]}", Holder.class);
        assertNull(h.inner);
        assertEquals(2, h.names.size());
        assertEquals("b", h.names.get(1));
    }
}
