package no.evverio.teq.models

/**
 * Mutable holder for the signed-in user's identity, company, server URLs, SMS and GPS settings,
 * tokens and agreement state. Every field starts at zero, false or an empty string, so an unset
 * value looks the same as a real zero or blank. Nothing here checks that fields are consistent
 * with each other.
 */
class SessionModel {
    var userId: Int = 0
    var employeeId: Int = 0
    var partnerId: Int = 0
    var companyId: Int = 0
    var gpsIntervalValue: Int = 0
    var driverRating: Double = 0.0
    var token: String = ""
    var username: String = ""
    var name: String = ""
    var email: String = ""
    var profilePhotoUrl: String = ""
    var firebaseUID: String = ""
    var smsSource: String = ""
    var address: String = ""
    var workPhone: String = ""
    var mobilePhone: String = ""
    var firebaseToken: String = ""
    var companyName: String = ""
    var databaseName: String = ""
    var baseUrl:String = ""
    var bannerUrl:String = ""
    var password: String = ""
    var smsUrl: String = ""
    var isAgreed: Boolean = false
    var gpsIntervalType: String = ""
    var smsUserAuth: String = ""
}
