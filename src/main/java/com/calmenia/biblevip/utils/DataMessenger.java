/*
 * A mutable bag of objects keyed by string. Putting a key again replaces its value, and getData
 * returns null for any key never put.
 */
package com.calmenia.biblevip.utils;

import java.util.HashMap;

public class DataMessenger {
    HashMap<String,Object> hashMap = new HashMap<>();

    public DataMessenger() {

    }

    public void putData(String key,Object value){
        this.hashMap.put(key,value);
    }

    public Object getData(String key){
        return this.hashMap.get(key);
    }
}
