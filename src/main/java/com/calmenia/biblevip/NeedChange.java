/*
 * Holds an empty static test method that does nothing when called.
 */
package com.calmenia.biblevip;

class NeedChange {
    public static void test(){
    }
}
