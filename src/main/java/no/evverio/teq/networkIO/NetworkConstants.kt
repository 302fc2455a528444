package no.evverio.teq.networkIO

import no.evverio.teq.models.AssignmentDetailsModel

// region Server base urls

// Test server
var TEST_BASE_URL: String = localServerUrl("https://test.transit.example/api/")

// QA server
var QA_BASE_URL: String = localServerUrl("https://qa.transit.example/api/")

// Staging server
var STAG_BASE_URL: String = localServerUrl("https://staging.transit.example/api/")

// Production server
var PROD_BASE_URL: String = localServerUrl("https://prod.transit.example/api/")

// endregion

/**
 * The setting for a run on this machine: the system property "teq.server" (scheme://host:port)
 * points a server address at that host; without it the address stays as given.
 */
fun localServerUrl(url: String): String =
    System.getProperty("teq.server")?.takeIf { it.isNotEmpty() }?.let { url.replace(Regex("^https?://[^/]+"), it) } ?: url

// region Server error codes
var HTTP_ERROR_CODE_UNAUTHORIZED = 403
// endregion

var currentViewedTripModel: AssignmentDetailsModel? = null
/**
 * getStatusUpData sets runningTripModel, apiKey, myDeviceId, myVehicleId and myVehicleName. The
 * initial values remain until it succeeds.
 */
var runningTripModel: AssignmentDetailsModel? = null
var apiKey = ""
    get() = field
var myDeviceId = -1
    get() = field
var myVehicleId = -1
    get() = field
var myVehicleName = ""
    get() = field
var myVehiclePrimaryKey = -1
    get() = field
