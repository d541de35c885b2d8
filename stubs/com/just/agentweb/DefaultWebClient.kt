/*
 * Part of the AgentWeb replacement (see AgentWeb.kt): how a link that another app handles is opened.
 */
package com.just.agentweb

object DefaultWebClient {
    enum class OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
