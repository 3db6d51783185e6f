/*
 * Pairs one event with a creation-time string as a single log entry.
 */
package com.solsato.common.event

data class AuthmeLog(
  val message: AuthmeEvent,
  val createTime: String
)
