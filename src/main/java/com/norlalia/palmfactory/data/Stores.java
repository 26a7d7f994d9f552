/*
 * Holds a shared LiteOrm cascade database; db is null until init runs, and init replaces it on
 * each call.
 */
package com.norlalia.palmfactory.data;

import android.app.Application;

import com.litesuits.orm.LiteOrm;

public class Stores {
    public static LiteOrm db;

    private static final String DB_NAME = "palmfactory.db";

    public static void init(Application cx) {
        db = LiteOrm.newCascadeInstance(cx, DB_NAME);
        db.setDebugged(false);
    }
}
