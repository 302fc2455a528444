package no.evverio.teq

import java.nio.file.Paths
import stubserver.StubServer

/**
 * The stand-in server, started once on a free port; the "teq.server" setting points the app at it
 * before the app first reads its server addresses.
 */
object StubBackend {
    val server: StubServer by lazy {
        StubServer.start(0, Paths.get("stubs/server/seed.json")).also { System.setProperty("teq.server", it.url()) }
    }

    const val COMPANY = "Demo Bus"
    const val USER = "driver"
    const val PASSWORD = "drive123"
}
