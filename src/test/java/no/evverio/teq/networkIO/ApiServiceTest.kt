package no.evverio.teq.networkIO

import android.location.Location
import java.util.Date
import no.evverio.teq.StubBackend
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.setUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    @Before
    fun pointAtStubServer() {
        StubBackend.server
    }

    private fun login() {
        val api = NetworkModule().provideApiService()
        val company = api.getCompanyList().blockingFirst().first { it.name == StubBackend.COMPANY }
        val session = api.getLoginResponse(company.dbName, createLoginRequestBody(StubBackend.USER, StubBackend.PASSWORD)).blockingFirst()
        setUserSession(session)
    }

    @Test
    fun loginStartUpListAndTripActionGoThroughTheAppsDeserializers() {
        login()
        assertTrue(getUserSession().token.isNotEmpty())
        val api = NetworkModule().provideApiService()

        val startUp = api.requestForInitialData("robolectric-device", "android").blockingFirst()
        assertTrue(startUp.vehicleName.isNotEmpty())

        val today = api.getAssignmentListByTab(getUserSession().employeeId, "today", "", "", 0.0).blockingFirst()
        val waiting = today.first { it.tripStatus.equals("waiting", true) && it.tripType.equals("normal", true) }

        val location = Location("gps").apply { latitude = 59.9; longitude = 10.7 }
        api.requestTripAction(createNormalTripActionRequestBody(waiting.id, "normal", "started", Date(), location)).blockingFirst()
        val details = api.getAssignmentDetailsByTripId(waiting.id, "normal").blockingFirst()
        assertEquals("running", details.tripStatus!!.toLowerCase())
    }

    @Test
    fun aWrongPasswordIsRefusedAndACallWithoutTokenIs403() {
        val api = NetworkModule().provideApiService()
        val company = api.getCompanyList().blockingFirst().first { it.name == StubBackend.COMPANY }
        val refused = runCatching {
            api.getLoginResponse(company.dbName, createLoginRequestBody(StubBackend.USER, "wrong")).blockingFirst()
        }.exceptionOrNull()
        assertTrue(refused is HttpException)
        val unauthorized = runCatching { api.requestForInitialData("x", "android").blockingFirst() }.exceptionOrNull()
        assertEquals(HTTP_ERROR_CODE_UNAUTHORIZED, getErrorCode(unauthorized!!))
    }
}
