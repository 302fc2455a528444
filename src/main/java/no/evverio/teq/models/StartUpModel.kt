package no.evverio.teq.models

/**
 * Startup result with vehicle and device ids, an optional running trip and failure details.
 */
class StartUpModel {
    var vehiclePrimaryKeyId: Int = 0
    var vehicleId: Int = 0
    var apiKey: String = ""
    var deviceId = 0
    var runningTrip: AssignmentDetailsModel? = null
    var vehicleName: String = ""
    var didFailed: Boolean = false
    var errorMessage: String = ""
}
