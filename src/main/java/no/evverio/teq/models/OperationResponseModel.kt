package no.evverio.teq.models

/**
 * Operation outcome as text fields, plus nullable vehicle id and name.
 */
class OperationResponseModel {
    var result:String=""
    var error:String=""
    var response:String=""
    var vehicleId: Int? = 0
    var vehicleName: String? = ""
}
