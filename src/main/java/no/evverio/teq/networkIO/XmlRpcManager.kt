/*
 * Sends XML-RPC calls to a remote object service through its execute_kw method, signing each call
 * with the database name, user id and password from getUserSession(). The Observable-returning
 * methods do their work on a background thread via doAsync and report through a PublishSubject.
 * Starting a trip first reads the trip's status and looks up the device's vehicle mapping, then
 * waits for the current location before writing. Getting a device id searches for a record by UUID
 * and creates one when none is found. Most helper lookups log a failure and return "" or -1, while
 * isDeviceExist logs and rethrows.
 */
package no.evverio.teq.networkIO

import android.location.Location

import com.orhanobut.logger.Logger

import de.timroes.axmlrpc.XMLRPCClient

import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.net.URL
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import no.evverio.teq.LocationHandler
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.pushDataInFirebase
import no.evverio.teq.utils.getUserSession

import org.jetbrains.anko.doAsync

class XmlRpcManager {

  val BASE_URL = "https://transit-qa.example/xmlrpc"

  internal fun getClient(path: String): XMLRPCClient {
    var baseUrl = URL(BASE_URL +path)
    return XMLRPCClient(baseUrl)
  }



/**
 * Writes the tour status and a derived trip_status to the trip record. The Boolean from the write
 * call is emitted once and then the stream completes. Any exception is logged and passed on as
 * onError.
 */
fun requestToAcceptOrRejectTrip(tripId : Int, tripTourStatus : String) : Observable<Boolean>
{


  val subject = PublishSubject.create<Boolean>()

    doAsync {
        try {

            val client = getClient("/2/object")


            val args = ArrayList<Any>()  // pass the data into method
            val dictTripData = HashMap<String, Any>()
            dictTripData["trip_tour_status"] = tripTourStatus
            // The comparison ignores case, so "Accepted" maps to "waiting". Every other value,
            // "rejected" included, maps to "planning".
            if (tripTourStatus.toLowerCase().equals("accepted")){
              dictTripData["trip_status"] = "waiting"
            }else {
              dictTripData["trip_status"] = "planning"
            }

            // The write call expects the record id first and the values second, so args is
            // [tripId, dictTripData].
            args.add(tripId)
            args.add(dictTripData)

            val result = client.call("execute_kw",
                    getUserSession().databaseName,getUserSession().userId,getUserSession().password,
                    "ob.trip.data","write",
                    args
                    ) as Boolean

          subject.onNext(result)
          subject.onComplete()


        } catch (e: Exception)
        {
            Logger.e(e.message)
          subject.onError(e)
        }

    }

 return subject


}

/**
 * Starts a trip only when the server reports its status as "waiting". Otherwise it emits an
 * "Invalid Trip Status" error. The write happens later, inside a location observer that runs on
 * the io scheduler.
 */
fun requestToStartTrip(tripId: Int, driverDeviceId: Int, vehicleId : Int, actualWithdrawTime : Date, delayTimeInMinutes : Int) : Observable<Boolean> {

    val subject = PublishSubject.create<Boolean>()

    doAsync {

        try {


            // getTripStatus returns "" when it fails, so a failed lookup ends in the
            // invalid-status branch instead of the catch below.
            val tripStatus = getTripStatus(tripId)
            // This lookup runs before the status check, so its calls are made even when the trip
            // is not waiting.
            val vehiclePrimaryKey = getVehiclePrimaryKey(driverDeviceId)

            if (tripStatus.equals("waiting"))
            {


                val client = getClient("/2/object")
                val args = ArrayList<Any>()

                args.add(tripId)


                val dictStartTripDetail = HashMap<String, Any>()

                // Handles the first location it receives. It builds the start details, writes
                // them, calls pushDataInFirebase, emits the result, and then disposes itself so
                // later locations are ignored.
                val startTripObserver = object : DisposableObserver<Location>() {

                    override fun onComplete() {
                        Logger.d("on complete")
                    }

                    override fun onNext(location: Location) {


                        try {

                            // Stored as one "lat,lng" string, e.g. latitude 59.9 and longitude
                            // 10.7 give "59.9,10.7".
                            dictStartTripDetail["actual_withdrawal_latlong"] = location.latitude.toString()+","+location.longitude
                            dictStartTripDetail["alarm"] = false
                            dictStartTripDetail["trip_tour_status"] = "started"
                            dictStartTripDetail["actual_withdrawal_time"] = convertLocalDateToUtcString(actualWithdrawTime)

                            // Maps the delay to alarm_type. A delay of 20 gives "alarm", 5 through
                            // 15 give "warning", and 4 or a negative delay gives "".
                            if (delayTimeInMinutes > 15) {
                                dictStartTripDetail["alarm_type"] = "alarm"
                            } else {
                                if (5 <= delayTimeInMinutes && 15 >= delayTimeInMinutes) {

                                    dictStartTripDetail["alarm_type"] = "warning"
                                } else {

                                    dictStartTripDetail["alarm_type"] = ""
                                }
                            }

                            dictStartTripDetail["trip_status"] = "running"



                            // args now holds [tripId, dictStartTripDetail], the same write layout
                            // used for accept or reject.
                            args.add(dictStartTripDetail)
                            Logger.d("start lat : " + location.latitude + "     lng : " + location.longitude)

                            val result = client.call("execute_kw",
                                    getUserSession().databaseName, getUserSession().userId, getUserSession().password,
                                    "ob.trip.data", "write",
                                    args
                            ) as Boolean


                            // Runs only when the write returned without throwing.
                            pushDataInFirebase(location)

                            subject.onNext(result)
                        } catch (e: Exception) {
                            Logger.e(e.message)
                            e.printStackTrace()
                            subject.onError(e)
                        }


                        // Reached after both success and failure, so the observer stops after one
                        // location either way.
                        dispose()


                    }

                    // Location errors go straight to the caller's stream.
                    override fun onError(e: Throwable) {

                        subject.onError(e )

                    }


                }


                // subscribe returns at once, so the doAsync block finishes while the subject still
                // waits for a location.
                LocationHandler.getInstance().getCurrentLocation()
                        .observeOn(Schedulers.io())
                        .subscribe(startTripObserver)
            }
            else {
                subject.onError(Exception("Invalid Trip Status"))
            }



        } catch (e: Exception)
        {
            Logger.e("Start Trip  Error :   "+e.message)
            subject.onError(e)
        }



    }

    return subject

}

/**
 * Runs search_read with the domain [["id","=",tripId]] and fetches only the trip_status field. It
 * returns the first record's status.
 */
fun getTripStatus(tripId: Int) : String{





            try {

                val client = getClient("/2/object")
                val result = client.call( "execute_kw", getUserSession().databaseName, getUserSession().userId, getUserSession().password,
                        "ob.trip.data", "search_read",
                        ArrayList<Any>().apply {
                            add(ArrayList<Any>().apply {
                                add(ArrayList<Any>().apply {
                                    add("id")
                                    add("=")
                                    add(tripId)
                                }
                                )
                            })

                        }, HashMap<String, Any>().apply {
                    val list = ArrayList<Any>()
                    list.add("trip_status")
                    put("fields", list)

                }

                ) as Array<*>


                // A null status becomes "". An empty result makes result[0] throw, which is logged
                // in the catch and also ends as "".
                var tripStatus = (result[0] as HashMap<*, *>)["trip_status"] as String?

                return  tripStatus?:""


            } catch (e: Exception)
            {
                Logger.e(e.message)

            }

            return ""


}


/**
 * Runs search_read on the vehicle mapping model by device_id with no field list. It takes the
 * first element of the vehicle_id value as the key and also stores setVehicleId's result in
 * myVehicleId. It returns -1 when there is no mapping or a call fails.
 */
fun getVehiclePrimaryKey(deviceId : Int) : Int{     ////get Vehicle primaryKey

    var vehiclePrimaryKey = -1


            try {

                val client = getClient("/2/object")

                val result = client.call("execute_kw", getUserSession().databaseName,getUserSession().userId,getUserSession().password,
                        "ob.vehicle.mapping", "search_read",
                        ArrayList<Any>().apply {
                            add(ArrayList<Any>().apply {
                                add(ArrayList<Any>().apply {
                                    add("device_id")
                                    add("=")
                                    add(deviceId)
                                }
                                )
                            })

                        }
                ) as Array<*>



                // vehicle_id arrives as an array, and its first element is the related record's
                // id.
                var vehiclePrimaryKeyList = (result[0] as HashMap<*, *>)["vehicle_id"] as Array<*>


                // An empty array leaves the key at -1 and skips the second lookup.
                if(vehiclePrimaryKeyList.isNotEmpty())
                {
                    vehiclePrimaryKey =  (vehiclePrimaryKeyList[0]) as Int

                    myVehicleId = setVehicleId(vehiclePrimaryKey)
                }

            } catch (e: Exception)
            {
                Logger.e(e.message)

            }

            return  vehiclePrimaryKey

    }


/**
 * Reads the vehicle_id field of the fleet.vehicle record whose id is vehiclePrimaryKey. It returns
 * -1 when the call, the indexing or the cast fails.
 */
private fun setVehicleId(vehiclePrimaryKey: Int) : Int {


    var myVehicleId : Int=-1
        try {

            val client = getClient("/2/object")


            val result = client.call("execute_kw", getUserSession().databaseName,getUserSession().userId,getUserSession().password,
                    "fleet.vehicle", "search_read",
                    ArrayList<Any>().apply {
                        add(ArrayList<Any>().apply {
                            add(ArrayList<Any>().apply {
                                add("id")
                                add("=")
                                add(vehiclePrimaryKey)
                            }
                            )
                        })

                    }, HashMap<String, Any>().apply {
                val list = ArrayList<Any>()
                list.add("vehicle_id")
                put("fields", list)

            }

            ) as Array<*>


            // A missing or non-Int value throws on the cast and is caught, so the result stays -1.
            myVehicleId = (result[0] as HashMap<*, *>)["vehicle_id"] as Int

        } catch (e: Exception)
        {
            Logger.e(e.message)

        }

     return myVehicleId

}



/**
 * Reuses an existing record for the UUID or creates one. Only an id above 0 counts as found.
 * A failed lookup is reported through onError and does not lead to a create attempt.
 */
fun getDeviceId(deviceUUID: String) : Observable<Int>{


    val subject = PublishSubject.create<Int>()

    doAsync {

        var deviceId = -1

        try {
            var client = getClient("/2/object")
            // isDeviceExist rethrows its errors, so a failed search reaches the catch below and
            // becomes onError.
            deviceId = isDeviceExist(deviceUUID)


            if (deviceId > 0) {


              subject.onNext(deviceId)


            }else {


                val args = ArrayList<Any>()  // pass the data into method
                val dictTripData = HashMap<String, Any>()
                dictTripData["device_id"] = deviceUUID

                args.add(dictTripData)

                // The create call returns the new record's id, which is emitted in place of the -1
                // placeholder.
                deviceId = client.call("execute_kw",
                        getUserSession().databaseName, getUserSession().userId, getUserSession().password,
                        "ob.iosdevice", "create",
                        args
                ) as Int

                subject.onNext(deviceId)



            }
        } catch (e: Exception)
        {
            Logger.e("get device id  Error :    "+e.message)
            subject.onError(e)
        }

    }

    return subject



}




/**
 * Runs search, which returns matching record ids rather than field values. Unlike the other
 * lookups, it logs and rethrows on failure.
 */
fun isDeviceExist(deviceUUID: String) : Int
{

        try {

            val client = getClient("/2/object")


            val result = client.call( "execute_kw", getUserSession().databaseName,getUserSession().userId,getUserSession().password,
                    "ob.iosdevice", "search",
                    ArrayList<Any>().apply {
                            add(ArrayList<Any>().apply {
                                add(ArrayList<Any>().apply {
                                    add("device_id")
                                    add("=")
                                    add(deviceUUID)
                                }
                                )
                            })

                        }) as Array<*>


            // Takes the first matching id. An empty result means no record and becomes -1.
            if (result.isEmpty()) return -1
            return result[0] as Int

        } catch (e: Exception)
        {
            Logger.e(e.message)
            // Rethrowing lets getDeviceId report a failed lookup instead of treating it as "not
            // found" and creating a duplicate record.
            throw e
        }

}

}
