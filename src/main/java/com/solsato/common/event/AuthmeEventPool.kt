package com.solsato.common.event

import com.solsato.common.extension.executeCall
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Retrofit

class AuthmeEventPool (
) {
    private var apiService: LogService? = null
    private val _eventPool = mutableListOf<AuthmeLog>()
    private val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())

    fun create(api: Retrofit)  {
        apiService = api.create(LogService::class.java)
    }

    fun getEventList(): List<AuthmeLog> {
        return _eventPool
    }

    fun addEvent(event: AuthmeEvent) {
        val userTime = sdf.format(Date())
        _eventPool.add(AuthmeLog(message = event, createTime = userTime))
    }

    fun clearPool() {
        _eventPool.clear()
    }

    fun hasEvents(): Boolean {
        return _eventPool.isNotEmpty()
    }

    /**
     * Null when the pool is empty; otherwise milliseconds from the last event's time to now.
     */
    fun getDurationSinceLastEvent(now: Long): Long? {
        val lastEvent = _eventPool.lastOrNull()
        return lastEvent?.let {
            // Reads the event's own userTime; a null parse counts as 0, giving now itself.
            val lastEventTime = sdf.parse(it.message.userTime)?.time ?: 0L
            now - lastEventTime
        }
    }

    suspend fun sendEvents() {
        if (apiService == null) return
        withContext(Dispatchers.IO) {
            // Failures are swallowed and the pool is kept, so the next call resends it.
            runCatching {
                apiService?.sendLogs(AuthmeRequestBody(_eventPool))?.executeCall()?.getOrThrow()
                clearPool()
            }
        }
    }
}
