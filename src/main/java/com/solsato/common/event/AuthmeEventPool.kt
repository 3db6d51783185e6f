/*
 * Buffers events in memory, stamping each with the current UTC time, and uploads them through a
 * Retrofit-created LogService. Until create runs, sendEvents returns at once and events simply
 * accumulate. Adding, clearing, measuring and the send snapshot all lock the list itself, so
 * threads share one pool.
 */
package com.solsato.common.event

import com.solsato.common.extension.executeCall
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class AuthmeEventPool {
    private var apiService: LogService? = null
    private val _eventPool = mutableListOf<AuthmeLog>()
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside blocks locked on the pool,
     * which serializes its use.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun create(api: Retrofit)  {
        apiService = api.create(LogService::class.java)
    }

    /**
     * Returns the live list without locking, so callers see later changes.
     */
    fun getEventList(): List<AuthmeLog> {
        return _eventPool
    }

    fun addEvent(event: AuthmeEvent): Unit = synchronized(_eventPool) {
        val userTime = sdf.format(Date())
        _eventPool.add(AuthmeLog(message = event, createTime = userTime))
    }

    fun clearPool() = synchronized(_eventPool) {
        _eventPool.clear()
    }

    fun hasEvents(): Boolean {
        return _eventPool.isNotEmpty()
    }

    fun getDurationSinceLastEvent(now: Long): Long? = synchronized(_eventPool) {
        val lastEvent = _eventPool.lastOrNull()
        lastEvent?.let {
            // Parses the event's own userTime, not createTime; a null parse counts as epoch 0, so
            // the result then equals now.
            val lastEventTime = sdf.parse(it.message.userTime)?.time ?: 0L
            now - lastEventTime
        }
    }

    suspend fun sendEvents() {
        if (apiService == null) return
        withContext(Dispatchers.IO) {
            // Failures are swallowed and the pool is kept, so the next call resends it; on success
            // only the sent events leave it, and events added meanwhile wait for the next call.
            runCatching {
                val logs = synchronized(_eventPool) { _eventPool.toList() }
                apiService?.sendLogs(AuthmeRequestBody(logs))?.executeCall()?.getOrThrow()
                synchronized(_eventPool) { _eventPool.removeAll(logs) }
            }
        }
    }
}
