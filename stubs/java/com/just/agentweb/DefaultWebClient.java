/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the option the app passes.
 */
package com.just.agentweb;

public class DefaultWebClient {
    /**
     * AgentWeb's enum has other ways as well; this stub has only DISALLOW.
     */
    public enum OpenOtherPageWays { DISALLOW }
}
