/*
 * Holds one key/value row read from the h5_items table.
 */
package com.bravalio.platform.android.database.model;

public class H5ItemDBModel {
    public String key;
    public String value;
}
