package stubserver

import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDateTime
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
}
