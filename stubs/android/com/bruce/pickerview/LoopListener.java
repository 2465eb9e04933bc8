/*
 * Stand-in for the pickerview LoopListener (com.bruce.pickerview): told the index a LoopView came
 * to rest on.
 */
package com.bruce.pickerview;

public interface LoopListener {
    void onItemSelect(int item);
}
