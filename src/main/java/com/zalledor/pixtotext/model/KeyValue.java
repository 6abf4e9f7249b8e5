/*
 * Plain key/value pair the Firebase database can map; any extra stored properties are ignored.
 */
package com.zalledor.pixtotext.model;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class KeyValue {

    public String key;
    public String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
