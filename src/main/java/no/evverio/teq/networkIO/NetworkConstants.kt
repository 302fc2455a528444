package no.evverio.teq.networkIO

import no.evverio.teq.models.AssignmentDetailsModel

// region Server base urls

// Test server
var TEST_BASE_URL: String = "https://test.transit.example/api/"

// QA server
var QA_BASE_URL: String = "https://qa.transit.example/api/"

// Staging server
var STAG_BASE_URL: String = "https://staging.transit.example/api/"

// Production server
var PROD_BASE_URL: String = "https://prod.transit.example/api/"

// endregion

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
