/*
 * Holds a batch of log entries that LogService.sendLogs sends as its request body.
 */
package com.solsato.common.event

data class AuthmeRequestBody(
  val logs: List<AuthmeLog>
)
