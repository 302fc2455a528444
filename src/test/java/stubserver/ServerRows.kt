package stubserver

import com.google.gson.JsonObject
import no.evverio.teq.StubBackend

/** Reads the stand-in server's rows of the seed company (for checks the app has no call for). */
object ServerRows {
    fun rows(table: String): List<JsonObject> = synchronized(StubBackend.server.state) {
        StubBackend.server.state.company("demo").table(table).map { it.deepCopy() }
    }
}
