/*
 * Builds analytics events in memory and hands them to an event pool that queues and sends them. A
 * single object holds the session, tenant, customer, device, system and language values, and each
 * event copies them as they are when it is built. The feature, event and view setters hold the
 * context that trackAction and trackDescription use, while trackView supplies its own view.
 * startTracking repeats a ping-then-send cycle once a minute, but only while both isTracking and
 * EVENT_TRACKING_ENABLE are true. createService must hand the pool its Retrofit instance before
 * any send.
 */
package com.solsato.common.event

import android.util.Base64
import com.solsato.common.AuthmeEventTracker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.delay
import org.json.JSONObject
import retrofit2.Retrofit

/**
 * Together with isTracking, this decides whether the loop in scheduleEventsSend runs at all.
 */
private const val EVENT_TRACKING_ENABLE = false

internal object AuthmeEventTrackManager {
  private val eventPool = AuthmeEventPool()
  private var isTracking = false
  /**
   * Each of these is an empty string until it is set, and an empty value is copied into events as
   * is.
   */
  private var sessionId = ""
  private var tenantId = ""
  private var customerId = ""
  private var deviceInfo = ""
  private var systemInfo = ""

  /**
   * The tracking context that trackAction and trackDescription read; reset puts all three back to
   * None.
   */
  private var currentFeature: AuthmeEventTracker.Feature = AuthmeEventTracker.Feature.None
  private var currentEvent: AuthmeEventTracker.Event = AuthmeEventTracker.Event.None
  private var currentView: AuthmeEventTracker.View = AuthmeEventTracker.View.None
  /**
   * Takes the second dot-separated segment of the token and decodes it as URL-safe Base64 into
   * JSON. From that JSON, element 1 of the "scope" array becomes the customer value and
   * "client_tenant" becomes the tenant value, which is empty if the key is missing. A token with
   * no second segment parses "" and throws, as do a missing "scope" or one with fewer than two
   * elements. If it throws, onParse is never called.
   */
  private fun parseToken(token: String, onParse: (String, String) -> Unit) {
    val base64Url = token.split(".").getOrNull(1)
    val payloadJson = base64Url?.let { base64 ->
      val decodedBytes = Base64.decode(base64, Base64.URL_SAFE)
      String(decodedBytes, Charsets.UTF_8)
    } ?: ""
    val payload = JSONObject(payloadJson)
    val scopeArray = payload.getJSONArray("scope")
    val scopeValue = scopeArray.getString(1)
    val clientTenant = payload.optString("client_tenant")
    onParse(clientTenant, scopeValue)
  }

  fun reset() {
    currentFeature = AuthmeEventTracker.Feature.None
    currentEvent = AuthmeEventTracker.Event.None
    currentView = AuthmeEventTracker.View.None
  }

  fun setCurrentFeature(feature: AuthmeEventTracker.Feature) {
    currentFeature = feature
  }

  fun setCurrentEvent(event: AuthmeEventTracker.Event) {
    currentEvent = event
  }

  fun setCurrentView(view: AuthmeEventTracker.View) {
    currentView = view
  }

  /**
   * If parsing throws, the old tenantId and customerId stay in place.
   */
  fun refreshToken(token: String) {
    parseToken(token = token) { tenantIdValue, customerIdValue ->
      tenantId = tenantIdValue
      customerId = customerIdValue
    }
  }

  fun startSession(sessionId: String) {
    this.sessionId = sessionId
  }

  fun endSession() {
    sessionId = ""
  }

  fun createService(api: Retrofit) {
    eventPool.create(api = api)
  }

  /**
   * This suspends inside the send loop until stopTracking clears the flag, and it returns at once
   * if the loop condition is false from the start.
   */
  suspend fun startTracking() {
    isTracking = true
    scheduleEventsSend()
  }

  private suspend fun scheduleEventsSend() {
    while (isTracking && EVENT_TRACKING_ENABLE) {
      sendEvents()
      delay(60_000) // Chờ 1 phút
    }
  }

  /**
   * The ping is queued first, so every flush carries at least one event.
   */
  private suspend fun sendEvents() {
    val event = createPingEvent(sessionId = sessionId, tenantId = tenantId, customerId = customerId)
    eventPool.addEvent(event = event)
    eventPool.sendEvents()
  }

  fun stopTracking() {
    isTracking = false
  }

  private fun trackEvent(
    feature: AuthmeEventTracker.Feature,
    event: AuthmeEventTracker.Event,
    view: AuthmeEventTracker.View,
    action: AuthmeEventTracker.Action? = null,
    description: AuthmeEventTracker.Description? = null,
    duration: Long? = 0, // duration 0 means: use the time since the last event
    extraInfo: String? = null
  ) {
    // Show adds no suffix, so an event for feature A, event B, view C and action Click gets the
    // type "A:B:C:Click", while Show gives "A:B:C".
    val actionDescription = if (action != AuthmeEventTracker.Action.Show) ":${action?.name}" else ""
    val eventType = "${feature.name}:${event.name}:${view.name}$actionDescription"
    val currentTime = System.currentTimeMillis()
    // Only 0 makes the pool work out a duration, and null is passed on as null. trackAction and
    // trackView default to null, so only trackDescription computes a duration by default.
    val duration = if (duration == 0L) eventPool.getDurationSinceLastEvent(currentTime) else duration
    eventPool.addEvent(event = create(
      eventId = UUID.randomUUID(),
      sessionId = sessionId,
      tenantId = tenantId,
      customerId = customerId,
      eventType = eventType,
      userTime = currentTime,
      duration = duration,
      description = description?.name,
      extraInfo = extraInfo
    ))
  }

  fun trackAction(
    action: AuthmeEventTracker.Action,
    duration: Long? = null,
    extraInfo: String? = null
  ) {
    trackEvent(
      feature = currentFeature,
      event = currentEvent,
      view = currentView,
      action = action,
      duration = duration,
      extraInfo = extraInfo
    )
  }

  fun trackDescription(
    description: AuthmeEventTracker.Description,
    duration: Long? = 0, // duration 0 means: use the time since the last event
    extraInfo: String? = null
  ) {
    trackEvent(
      feature = currentFeature,
      event = currentEvent,
      view = currentView,
      description = description,
      duration = duration,
      extraInfo = extraInfo
    )
  }

  /**
   * The view applies to this event only and does not change currentView.
   */
  fun trackView(
    view: AuthmeEventTracker.View,
    duration: Long? = null,
    extraInfo: String? = null
  ) {
    trackEvent(
      feature = currentFeature,
      event = currentEvent,
      view = view,
      duration = duration,
      extraInfo = extraInfo
    )
  }

  fun setInfo(deviceInfo: String, systemInfo: String) {
    this.deviceInfo = deviceInfo
    this.systemInfo = systemInfo
  }

  /**
   * Read each time an event is built, and it stays the device default until updateLanguage is
   * called.
   */
  private var language: Locale = Locale.getDefault()

  fun updateLanguage(language: Locale) {
    this.language = language
  }

  /**
   * Times are written in UTC, as the 'Z' says, with ASCII digits, by one formatter shared by pings
   * and tracked events.
   */
  private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
  /**
   * Stamped with the current time, with no duration, description or extra info.
   */
  fun createPingEvent(sessionId: String, tenantId: String, customerId: String): AuthmeEvent {
    val formattedDate = sdf.format(Date())
    return AuthmeEvent(
      eventId = UUID.randomUUID(),
      tenantId = tenantId,
      customerId = customerId,
      sessionId = sessionId,
      eventType = "PING",
      userTime = formattedDate,
      duration = null,
      deviceInfo = deviceInfo,
      systemInfo = systemInfo,
      language = language.toString(),
      description = null,
      platform = "Android",
      extraInfo = null
    )
  }

  fun create(
    eventId: UUID,
    sessionId: String,
    tenantId: String,
    customerId: String,
    eventType: String,
    userTime: Long,
    duration: Long?,
    description: String?,
    extraInfo: String?
  ): AuthmeEvent {
    // userTime is epoch milliseconds, formatted as a UTC second-precision string.
    val formattedDate = sdf.format(userTime)
    return AuthmeEvent(
      eventId = eventId,
      tenantId = tenantId,
      customerId = customerId,
      sessionId = sessionId,
      eventType = eventType,
      userTime = formattedDate,
      duration = duration,
      deviceInfo = deviceInfo,
      systemInfo = systemInfo,
      language = language.toString(),
      description = description,
      platform = "Android",
      extraInfo = extraInfo
    )
  }
}
