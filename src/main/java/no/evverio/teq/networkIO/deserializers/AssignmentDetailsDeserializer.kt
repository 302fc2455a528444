/*
 * Builds an AssignmentDetailsModel for Gson from one trip assignment JSON object by reading a
 * fixed set of keys and copying each converted value onto a freshly created model. Most keys are
 * read only when present and not JSON null, so a missing key leaves the model's own default in
 * place. Date strings go through parseUtcStringToLocalDateTime, the via_points array goes through
 * parseViaPoints, and data_details is turned into a list of Details by an inline loop. The class
 * holds no fields, so one call never affects another.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.lang.reflect.Type
import java.util.Date

import no.evverio.teq.features.assignmentDetailsNormal.ViaPointModel
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.parseUtcToDateTime
import no.evverio.teq.utils.hasValidValue
import no.evverio.teq.utils.parseBoolean
import no.evverio.teq.utils.parseDouble
import no.evverio.teq.utils.parseInt

/**
 * Implements Gson's JsonDeserializer, so Gson hands each element it decodes as
 * AssignmentDetailsModel to deserialize and uses the returned object.
 */
class AssignmentDetailsDeserializer :
    JsonDeserializer<AssignmentDetailsModel> {

        /**
         * Builds the model in a single pass over fixed keys. Where two blocks write the same
         * field, the later one wins. A failing conversion throws out of this method and no partial
         * model is returned. Examples are asInt on text that is not a number, or asJsonArray on a
         * value that is not an array. Only host_trip_id and the fields inside each via point are
         * caught and skipped instead.
         */
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): AssignmentDetailsModel {
            // Every key below that is absent or JSON null leaves the matching default of this new
            // instance untouched.
            val model = AssignmentDetailsModel()

            // asJsonObject throws IllegalStateException when the top-level element is an array or
            // primitive, so the element passed in must be the assignment object itself.
            val jsonObject = json.asJsonObject
            // has alone is not enough, because a key sent as null is present but holds JsonNull,
            // and asInt on JsonNull throws. Gson's asInt also accepts a numeric string, so "42"
            // and 42 both give 42, and 42.9 is truncated to 42.
            if (jsonObject.has("trip_id") && !jsonObject.get("trip_id").isJsonNull) {
                model.id = jsonObject.get("trip_id").asInt
            }

            if (jsonObject.has("trip_name") && !jsonObject.get("trip_name").isJsonNull) {
                model.name = jsonObject.get("trip_name").asString
            }

            if (jsonObject.has("garage_name") && !jsonObject.get("garage_name").isJsonNull) {
                model.garage_name = jsonObject.get("garage_name").asString
            }

            if (jsonObject.has("bus_availability") && !jsonObject.get("bus_availability").isJsonNull) {
                // Gson's asBoolean returns a JSON boolean as is. For any other primitive it
                // compares the text with "true", ignoring case, so "TRUE" gives true while 1 or
                // "yes" give false.
                model.bus_availability = jsonObject.get("bus_availability").asBoolean
            }

            if (jsonObject.has("garage_location") && !jsonObject.get("garage_location").isJsonNull) {
                model.garage_location = jsonObject.get("garage_location").asString
            }

            if (jsonObject.has("garage_lat") && !jsonObject.get("garage_lat").isJsonNull) {
                // asDouble accepts a number or a numeric string, so "59.91" becomes 59.91.
                // Coordinates are stored as sent, with no range check.
                model.garage_lat = jsonObject.get("garage_lat").asDouble
            }

            if (jsonObject.has("garage_long") && !jsonObject.get("garage_long").isJsonNull) {
                model.garage_long = jsonObject.get("garage_long").asDouble
            }

            // Calls the two date helpers directly, which is the same chain
            // parseUtcStringToLocalDateTime performs. The resulting local Date goes into
            // withdrawal_datetime.
            if (jsonObject.has("withdrawal_datetime") && !jsonObject.get("withdrawal_datetime").isJsonNull) {
                val dateTimeString = jsonObject.get("withdrawal_datetime").asString
                val date = parseUtcToDateTime(dateTimeString)
                model.withdrawal_datetime = date.convertUtcDateToLocal()
            }

            if (jsonObject.has("vehicle_id") && !jsonObject.get("vehicle_id").isJsonNull) {
                model.vehicleId = jsonObject.get("vehicle_id").asInt
            }

            if (jsonObject.has("vehicle_no")) {
                // asLong keeps values above the Int range intact, so a vehicle number such as
                // 3000000000 is stored as sent.
                model.vehicleNo = jsonObject.get("vehicle_no").asLong
            }

            if (jsonObject.has("vehicle_license_plate")) {
                // asString returns a numeric plate as its text, so 12345 is stored as "12345".
                model.vehicleNumber = jsonObject.get("vehicle_license_plate").asString
            }

            if (jsonObject.has("vehicle_name") && !jsonObject.get("vehicle_name").isJsonNull) {
                model.vehicleName = jsonObject.get("vehicle_name").asString
            }

            if (jsonObject.has("color") && !jsonObject.get("color").isJsonNull) {
                model.color = jsonObject.get("color").asString
            }

            if (jsonObject.has("trip_type") && !jsonObject.get("trip_type").isJsonNull) {
                model.tripType = jsonObject.get("trip_type").asString
            }

            if (jsonObject.has("trip_status") && !jsonObject.get("trip_status").isJsonNull) {
                model.tripStatus = jsonObject.get("trip_status").asString
            }

            if (jsonObject.has("trip_tour_status") && !jsonObject.get("trip_tour_status").isJsonNull) {
                model.tourStatus = jsonObject.get("trip_tour_status").asString
            }

            if (jsonObject.has("withdrawal_datetime") && !jsonObject.get("withdrawal_datetime").isJsonNull) {
                val dateTimeString = jsonObject.get("withdrawal_datetime").asString
                // Reads the same withdrawal_datetime key as the earlier block, so dateTimeWithdraw
                // and withdrawal_datetime end up holding equal local dates.
                model.dateTimeWithdraw = parseUtcStringToLocalDateTime(dateTimeString)
            }

            if (jsonObject.has("deliver_datetime") && !jsonObject.get("deliver_datetime").isJsonNull) {
                val dateTimeString = jsonObject.get("deliver_datetime").asString
                model.dateTimeDeliver = parseUtcStringToLocalDateTime(dateTimeString)
            }

            if (jsonObject.has("status") && !jsonObject.get("status").isJsonNull) {
                model.status = jsonObject.get("status").asString
            }

            // pax is read with asInt, so a passenger count sent as "3" or 3 both give 3.
            if (jsonObject.has("pax") && !jsonObject.get("pax").isJsonNull) {
                model.pax = jsonObject.get("pax").asInt
            }

            if (jsonObject.has("customer_name") && !jsonObject.get("customer_name").isJsonNull) {
                model.customerName = jsonObject.get("customer_name").asString
            }

            if (jsonObject.has("location_from") && !jsonObject.get("location_from").isJsonNull) {
                model.addressFrom = jsonObject.get("location_from").asString
            }

            if (jsonObject.has("location_to") && !jsonObject.get("location_to").isJsonNull) {
                model.addressTo = jsonObject.get("location_to").asString
            }

            //Withdrawal_time
            if (jsonObject.has("withdrawal_time") && !jsonObject.get("withdrawal_time").isJsonNull) {
                // Each planned time below follows one pattern: read the UTC string, convert it
                // once through the shared helper, and store the local Date in the matching planned
                // field.
                val utcTimeString = jsonObject.get("withdrawal_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedWithdrawalTime = localDateTime
            }

            //Start Arrival
            if (jsonObject.has("start_arrive_time") && !jsonObject.get("start_arrive_time").isJsonNull) {
                val utcTimeString = jsonObject.get("start_arrive_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedStartArrivalTime = localDateTime
            }

            //Start Departure
            if (jsonObject.has("start_departure_time") && !jsonObject.get("start_departure_time").isJsonNull) {
                val utcTimeString = jsonObject.get("start_departure_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedStartDepartureTime = localDateTime
            }

            //End Arrival
            if (jsonObject.has("end_arrive_time") && !jsonObject.get("end_arrive_time").isJsonNull) {
                val utcTimeString = jsonObject.get("end_arrive_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedEndArrivalTime = localDateTime
            }

            //End Departure
            if (jsonObject.has("end_departure_time") && !jsonObject.get("end_departure_time").isJsonNull) {
                val utcTimeString = jsonObject.get("end_departure_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedEndDepartureTime = localDateTime
            }

            //Trip Deliver
            if (jsonObject.has("deliver_time") && !jsonObject.get("deliver_time").isJsonNull) {
                val utcTimeString = jsonObject.get("deliver_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.plannedDeliverTime = localDateTime
            }

            //Trip Stop
            if (jsonObject.has("stop_mid_trip_time") && !jsonObject.get("stop_mid_trip_time").isJsonNull) {
                // The mid-trip stop and restart times use the same conversion as the planned times
                // and stay at their defaults when the trip has no pause.
                val utcTimeString = jsonObject.get("stop_mid_trip_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.stop_mid_trip_time = localDateTime
            }

            //Trip Restart
            if (jsonObject.has("restart_mid_trip_time") && !jsonObject.get("restart_mid_trip_time").isJsonNull) {
                val utcTimeString = jsonObject.get("restart_mid_trip_time").asString
                val localDateTime = parseUtcStringToLocalDateTime(utcTimeString)
                model.restart_mid_trip_time = localDateTime
            }

            //planned withdrawal time
            if (jsonObject.has("withdrawal_time") && !jsonObject.get("withdrawal_time").isJsonNull) {
                // Reads withdrawal_time into plannedWithdrawalTime a second time. Both reads
                // produce the same Date, so this later write leaves the field's value unchanged.
                val dateTimeString = jsonObject.get("withdrawal_time").asString
                model.plannedWithdrawalTime = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual withdrawal time
            if (jsonObject.has("actual_withdrawal_time") && !jsonObject.get("actual_withdrawal_time").isJsonNull) {
                // The actual times mirror the planned ones key by key with an actual_ prefix. Each
                // stays at its default until the server sends a non-null value for it.
                val dateTimeString = jsonObject.get("actual_withdrawal_time").asString
                model.actualWithdrawalTime = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual start arrival time
            if (jsonObject.has("actual_start_arrive_time") && !jsonObject.get("actual_start_arrive_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_start_arrive_time").asString
                model.actualStartArrivalTime = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual start departure time
            if (jsonObject.has("actual_start_departure_time") && !jsonObject.get("actual_start_departure_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_start_departure_time").asString
                model.actualStartDepartureTime = parseUtcStringToLocalDateTime(dateTimeString)
            }


            //actual end arrival time
            if (jsonObject.has("actual_end_arrive_time") && !jsonObject.get("actual_end_arrive_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_end_arrive_time").asString
                model.actualEndArrivalTime = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual end departure time
            if (jsonObject.has("actual_end_departure_time") && !jsonObject.get("actual_end_departure_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_end_departure_time").asString
                model.actualEndDepartureTime = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual deliver time
            if (jsonObject.has("actual_deliver_time") && !jsonObject.get("actual_deliver_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_deliver_time").asString
                model.actualDeliverTime = parseUtcStringToLocalDateTime(dateTimeString)
            }
            //actual stop mid trip time
            if (jsonObject.has("actual_stop_mid_trip_time") && !jsonObject.get("actual_stop_mid_trip_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_stop_mid_trip_time").asString
                model.actual_stop_mid_trip_time = parseUtcStringToLocalDateTime(dateTimeString)
            }

            //actual restart mid trip time
            if (jsonObject.has("actual_restart_mid_trip_time") && !jsonObject.get("actual_restart_mid_trip_time").isJsonNull) {
                val dateTimeString = jsonObject.get("actual_restart_mid_trip_time").asString
                model.actual_restart_mid_trip_time = parseUtcStringToLocalDateTime(dateTimeString)
            }

            if (jsonObject.has("sign") && !jsonObject.get("sign").isJsonNull) {
                // The plain text fields from here to poc_phone are copied with asString, so a
                // numeric value is stored as its text.
                model.sign = jsonObject.get("sign").asString
            }

            if (jsonObject.has("comment_for_driver") && !jsonObject.get("comment_for_driver").isJsonNull) {
                model.commentForDriver = jsonObject.get("comment_for_driver").asString
            }

            if (jsonObject.has("poc_name") && !jsonObject.get("poc_name").isJsonNull) {
                model.pocName = jsonObject.get("poc_name").asString
            }

            if (jsonObject.has("poc_mobile") && !jsonObject.get("poc_mobile").isJsonNull) {
                model.pocMobile = jsonObject.get("poc_mobile").asString
            }

            if (jsonObject.has("poc_phone") && !jsonObject.get("poc_phone").isJsonNull) {
                model.pocPhone = jsonObject.get("poc_phone").asString
            }

            if (jsonObject.has("via_points") && !jsonObject.get("via_points").isJsonNull) {
                // asJsonArray throws if via_points arrives as an object or string. Bad entries
                // inside the array are handled by parseViaPoints and do not fail the whole model.
                model.viaPointList = parseViaPoints(jsonObject.get("via_points").asJsonArray)
            }

            if (jsonObject.has("upload_file1") && !jsonObject.get("upload_file1").isJsonNull) {
                // Both upload flags follow the asBoolean rule above, so only a JSON true or text
                // equal to "true" in any case sets them.
                model.attachedFile1 = jsonObject.get("upload_file1").asBoolean
            }

            if (jsonObject.has("upload_file2") && !jsonObject.get("upload_file2").isJsonNull) {
                model.attachedFile2 = jsonObject.get("upload_file2").asBoolean
            }

            if (jsonObject.has("shift") && !jsonObject.get("shift").isJsonNull) {
                model.shift = jsonObject.get("shift").asString
            }

            if (jsonObject.has("shift_description") && !jsonObject.get("shift_description").isJsonNull) {
                model.shiftDescription = jsonObject.get("shift_description").asString
            }

            if (jsonObject.has("alarm") && !jsonObject.get("alarm").isJsonNull) {
                model.alarm = jsonObject.get("alarm").asBoolean
            }

            if (jsonObject.has("alarm_type") && !jsonObject.get("alarm_type").isJsonNull) {
                model.alarmType = jsonObject.get("alarm_type").asString
            }

            if (jsonObject.has("external") && !jsonObject.get("external").isJsonNull) {
                // The external, rental and internal flags are read independently, with nothing
                // here making them exclusive. A payload with all three true sets all three.
                model.isExternal = jsonObject.get("external").asBoolean
            }

            if (jsonObject.has("rental") && !jsonObject.get("rental").isJsonNull) {
                model.isRental = jsonObject.get("rental").asBoolean
            }

            if (jsonObject.has("internal") && !jsonObject.get("internal").isJsonNull) {
                model.isInternal = jsonObject.get("internal").asBoolean
            }

            if (jsonObject.has("customer_id") && !jsonObject.get("customer_id").isJsonNull) {
                model.customerId = jsonObject.get("customer_id").asInt
            }

            if (jsonObject.has("flight") && !jsonObject.get("flight").isJsonNull) {
                // The flight value is stored in the field named fligt.
                model.fligt = jsonObject.get("flight").asString
            }

            // From here on, reads use the hasValidValue, parseDouble, parseBoolean and parseInt
            // helpers imported from the utils package. Those helpers decide which values count as
            // usable.
            if (jsonObject.hasValidValue("withdrawal_latitude")) {
                model.missionPointALat = jsonObject.parseDouble("withdrawal_latitude")
            }

            if (jsonObject.hasValidValue("withdrawal_longitude")) {
                model.missionPointALng = jsonObject.parseDouble("withdrawal_longitude")
            }

            if (jsonObject.hasValidValue("deliver_latitude")) {
                model.missionPointDLat = jsonObject.parseDouble("deliver_latitude")
            }

            if (jsonObject.hasValidValue("deliver_longitude")) {
                // The four withdrawal and deliver coordinates fill missionPointA and missionPointD
                // independently, so a payload with only a latitude sets just that one field.
                model.missionPointDLng = (jsonObject.parseDouble("deliver_longitude"))
            }

            if (jsonObject.hasValidValue("host_domain")) {
                model.hostDomain = jsonObject.get("host_domain").asString
            }

            if (jsonObject.hasValidValue("target_domain")) {
                model.targetDomain = jsonObject.get("target_domain").asString
            }

            if (jsonObject.hasValidValue("host_base_url")) {
                model.hostBaseUrl = jsonObject.get("host_base_url").asString
            }

            if (jsonObject.hasValidValue("shared")) {
                model.shared = (jsonObject.parseBoolean("shared"))
            }

            if (jsonObject.hasValidValue("host_trip_id")) {
                // Only this read is wrapped in a try. If parseInt throws, the stack trace is
                // printed, hostTripId keeps its default, and the rest of the model is still built.
                try {
                    model.hostTripId = (jsonObject.parseInt("host_trip_id"))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            if (jsonObject.hasValidValue("host_gen_tid")) {
                model.hostGenTid = (jsonObject.get("host_gen_tid").asString)
            }

            if (jsonObject.hasValidValue("target_domain_prefix")) {
                model.targetDomainPrefix = (jsonObject.get("target_domain_prefix").asString)
            }

            if (jsonObject.has("customer_fb") && !jsonObject.get("customer_fb").isJsonNull) {
                // customer_fb must be a JSON object, because asJsonObject throws otherwise. Its
                // four keys fill dbName, projectId, apiKey and androidAppId independently, so a
                // partial object sets only the fields it carries.
                jsonObject.get("customer_fb").asJsonObject.let {
                    if (it.hasValidValue("fb_db_name")) {
                        model.dbName = (it.get("fb_db_name").asString)
                    }

                    if (it.hasValidValue("project_id")) {
                        model.projectId = (it.get("project_id").asString)
                    }

                    if (it.hasValidValue("api_key")) {
                        model.apiKey = (it.get("api_key").asString)
                    }

                    if (it.hasValidValue("android_app_id")) {
                        model.androidAppId = (it.get("android_app_id").asString)
                    }
                }
            }

            if (jsonObject.hasValidValue("employee_id")) {
                // employee_id is read with asLong, so ids past the Int range are kept whole.
                model.employeeId = (jsonObject.get("employee_id").asLong)
            }

            if (jsonObject.has("data_details") && !jsonObject.get("data_details").isJsonNull) {
                // A missing or null data_details key leaves detailsList at its default. An empty
                // array replaces it with an empty list.
                val dataDetailsArray = jsonObject.get("data_details").asJsonArray

                val detailsList = ArrayList<AssignmentDetailsModel.Details>()
                for (i in 0 until dataDetailsArray.size()) {
                    // Indexing walks the array in order, so detailsList keeps the server's order.
                    // asJsonObject throws for an element that is not an object, and that aborts
                    // the whole deserialize call instead of skipping the element, unlike
                    // parseViaPoints.
                    val detailsObject = dataDetailsArray[i].asJsonObject
                    val details = AssignmentDetailsModel.Details()

                    if (detailsObject.has("travel_from") && !detailsObject.get("travel_from").isJsonNull) {
                        details.travelFrom = detailsObject.get("travel_from").asString
                    }

                    if (detailsObject.has("travel_to") && !detailsObject.get("travel_to").isJsonNull) {
                        details.travelTo = (detailsObject.get("travel_to").asString)
                    }

                    if (detailsObject.has("start_time") && !detailsObject.get("start_time").isJsonNull) {
                        val startTimeString = detailsObject.get("start_time").asString
                        // Start and end times of each detail go through the same UTC-to-local
                        // helper as the top-level dates, so they can be compared directly with the
                        // planned and actual times.
                        details.startTime = parseUtcStringToLocalDateTime(startTimeString)
                    }

                    if (detailsObject.has("end_time") && !detailsObject.get("end_time").isJsonNull) {
                        val endTimeString = detailsObject.get("end_time").asString
                        details.endTime = parseUtcStringToLocalDateTime(endTimeString)

                    }

                    if (detailsObject.has("pax") && !detailsObject.get("pax").isJsonNull) {
                        // Per-detail pax uses asInt like the top-level pax, so "2" and 2 both give
                        // 2.
                        details.pax = (detailsObject.get("pax").asInt)
                    }

                    if (detailsObject.has("comment") && !detailsObject.get("comment").isJsonNull) {
                        details.comment = (detailsObject.get("comment").asString)
                    }

                    if (detailsObject.has("id") && !detailsObject.get("id").isJsonNull) {
                        details.id = (detailsObject.get("id").asInt)
                    }

                    if (detailsObject.has("trip_status") && !detailsObject.get("trip_status").isJsonNull) {
                        // trip_status feeds both status and trip_status. When the key is present,
                        // the two Details fields hold the same string.
                        details.status = (detailsObject.get("trip_status").asString)
                    }

                    if (detailsObject.has("trip_status") && !detailsObject.get("trip_status").isJsonNull) {
                        details.trip_status = (detailsObject.get("trip_status").asString)
                    }

                    if (detailsObject.has("audio_exists") && !detailsObject.get("audio_exists").isJsonNull) {
                        details.audioExists = (detailsObject.get("audio_exists").asBoolean)
                    }

                    if (detailsObject.has("end_audio_exists") && !detailsObject.get("end_audio_exists").isJsonNull) {
                        details.endAudioExists = (detailsObject.get("end_audio_exists").asBoolean)
                    }

                    if (detailsObject.has("host_fixed_trip_data_details_id") && !detailsObject.get("host_fixed_trip_data_details_id").isJsonNull) {
                        // Read with asInt, so this id is truncated the same way as trip_id if sent
                        // with a fraction.
                        details.hostFixedTripDataDetailsId =
                            (detailsObject.get("host_fixed_trip_data_details_id").asInt)
                    }
                    if (detailsObject.has("custom_id") && !detailsObject.get("custom_id").isJsonNull) {
                        details.customId = detailsObject.get("custom_id").asString
                    }

                    // The entry is added even when none of its keys were found, which leaves an
                    // all-default Details in the list.
                    detailsList.add(details)
                }
                // The list is built fresh on each call and replaces whatever detailsList held
                // before.
                model.detailsList = detailsList
            }
            return model
        }

        /**
         * Chains the imported parseUtcToDateTime and convertUtcDateToLocal, so every date on the
         * model and in Details is converted the same way. Nothing is caught here, so any exception
         * they raise reaches deserialize.
         */
        private fun parseUtcStringToLocalDateTime(dateString: String): Date {
            return parseUtcToDateTime(dateString).convertUtcDateToLocal()
        }

        /**
         * Returns a new list with one ViaPointModel per array element that is an object, in array
         * order. sequence is stored but never used to sort. For example,
         * [{"sequence":1,"place":"Depot"}] yields one point with sequence 1 and place "Depot". The
         * missing latitude and longitude each log an error and keep their defaults.
         */
        private fun parseViaPoints(list: JsonArray): List<ViaPointModel> {

            val viaPointsList = ArrayList<ViaPointModel>()

            list.forEach { obj ->
                try {
                    val viaPoint = obj.asJsonObject
                    val point = ViaPointModel()
                    try {
                        // get returns null for a missing key, so asInt then throws a
                        // NullPointerException. Each field has its own try, so one missing or
                        // malformed field does not stop the others from being read.
                        point.sequence = viaPoint.get("sequence").asInt
                    } catch (exception: Exception) {
                        Logger.e("Error:  ${exception.message}")
                    }

                    try {

                        // A numeric place value is stored as its text by asString. An object or
                        // array as place throws and is logged, leaving place at its default.
                        point.place = viaPoint.get("place").asString
                    } catch (exception: Exception) {
                        Logger.e("Error:  ${exception.message}")
                    }


                    try {

                        // Latitude and longitude accept numbers or numeric strings through
                        // asDouble. No check ties them together, so a point may end up with only
                        // one of them set.
                        point.latitude = viaPoint.get("latitude").asDouble
                    } catch (exception: Exception) {
                        Logger.e("Error:  ${exception.message}")
                    }

                    try {

                        point.longitude = viaPoint.get("longitude").asDouble
                    } catch (exception: Exception) {
                        Logger.e("Error:  ${exception.message}")
                    }

                    // Reached whenever the element was an object, even if every field failed, so
                    // such a point is kept with its defaults.
                    viaPointsList.add(point)
                } catch (exception: Exception) {
                    // The outer catch handles elements that are not objects, such as a bare
                    // number. That element is logged and skipped, and the loop continues with the
                    // next one.
                    Logger.e("Error:  ${exception.message}")
                }


            }

            // The result may be empty, either when via_points is an empty array or when no element
            // was an object. It is never null.
            return viaPointsList

        }

    }
