/*
 * Checks that a Gson with serializeNulls and StringNullAdapter reads a JSON null string field as
 * "" and writes it back as "", while a non-null string passes through unchanged.
 */
package com.norlalia.palmfactory.data.http.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** Server strings that come as null are read and written as "". */
public class StringNullAdapterTest {
    private final Gson gson = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(String.class, new StringNullAdapter()).create();

    static class Bean {
        String name;
        String msg;
    }

    @Test
    public void nullStringsBecomeEmpty() {
        Bean bean = gson.fromJson("{\"name\":null,\"msg\":\"ok\"}", Bean.class);
        assertEquals("", bean.name);
        assertEquals("ok", bean.msg);

        // The read bean already holds "" rather than null, so writing it emits an empty string,
        // never null.
        assertEquals("{\"name\":\"\",\"msg\":\"ok\"}", gson.toJson(bean));
    }
}
