/*
 * Describes one event record; the pool wraps each in a log entry and parses its userTime as a UTC
 * timestamp to measure time since the last event.
 */
package com.solsato.common.event

import java.util.UUID

data class AuthmeEvent(
    val eventId: UUID,
    val sessionId: String,
    val tenantId: String,
    val customerId: String,
    val eventType: String,
    val userTime: String,
    val duration: Long?,
    val deviceInfo: String?,
    val systemInfo: String?,
    val version: String? = null,
    val language: String?,
    val description: String?,
    val platform: String,
    val extraInfo: String?
)
