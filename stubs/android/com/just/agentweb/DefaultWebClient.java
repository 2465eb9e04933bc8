/*
 * Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): here only the choice of how a
 * link to another app is opened.
 */
package com.just.agentweb;

public class DefaultWebClient {
    /** ASK: confirm with the user before leaving for the other app. */
    public enum OpenOtherPageWays {
        ASK
    }
}
