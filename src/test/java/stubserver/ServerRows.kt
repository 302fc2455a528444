package stubserver

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import no.evverio.teq.StubBackend

/** Reads the stand-in server's rows of the seed company (for checks the app has no call for) and re-plans its trips. */
object ServerRows {
    fun rows(table: String): List<JsonObject> = synchronized(StubBackend.server.state) {
        StubBackend.server.state.company("demo").table(table).map { it.deepCopy() }
    }

    /** Moves every planned time of trip [tripId] so that it leaves at [leaves], as the office re-plans a trip. */
    fun replan(tripId: Int, leaves: Date) = synchronized(StubBackend.server.state) {
        val trip = StubBackend.server.state.company("demo").trip(tripId)
        val shift = Duration.between(Json.time(trip, "withdrawal_time"), LocalDateTime.ofInstant(leaves.toInstant(), ZoneOffset.UTC))
        for (key in TripApi.PLANNED) if (Json.has(trip, key)) trip.addProperty(key, Json.timeText(Json.time(trip, key).plus(shift)))
    }

    /**
     * Re-plans trip [tripId] to leave in two minutes, so that the phone's day still holds a trip
     * after now (start-next-trip offers only those); within three minutes of midnight it first
     * waits for the next day.
     */
    fun leavesSoonToday(tripId: Int) {
        val midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        if (midnight - System.currentTimeMillis() < 180_000) Thread.sleep(midnight - System.currentTimeMillis() + 1000)
        replan(tripId, Date(System.currentTimeMillis() + 120_000))
    }
}
