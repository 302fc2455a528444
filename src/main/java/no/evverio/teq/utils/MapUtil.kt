package no.evverio.teq.utils

import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.maps.android.PolyUtil
import com.orhanobut.logger.Logger
import no.evverio.teq.networkIO.localServerUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Blocks the calling thread for the network round trip. Only the first route is used, and the
 * points of every step of every leg are appended in order into one flat list.
 */
@Throws(IOException::class)
fun getPath(pointList: List<LatLng>): List<LatLng> {
    val path = ArrayList<LatLng>()

    //Execute Directions API request
    val url = getUrl(pointList)
    // The API key is left out of the log
    Logger.d("google map path URL  ::   ${url.substringBefore("&key=")}")
    val client = OkHttpClient()
    val request = Request.Builder().url(url).build()
    val response = client.newCall(request).execute()
    // Throws if the response carries no body.
    val body = response.body()!!
    val string = body.string()

    //Loop through all segments and decode the polylines:
    val jParser = JsonParser()
    val jsonTree = jParser.parse(string)
    val topLevelObj = jsonTree.asJsonObject
    val routesobj = topLevelObj["routes"]
    val routesArray = routesobj.asJsonArray

    // If "routes" is empty (no route found), get(0) throws.
    val firstRouteObj = routesArray.get(0)

    val routeObject = firstRouteObj.asJsonObject

    val legsObj = routeObject.get("legs")

    val legsArray = legsObj.asJsonArray

    // Getting  steps Array
    val leg: MutableList<JsonArray> = ArrayList<JsonArray>()
    for (i in 0 until legsArray.size()) {
        val legObj = legsArray.get(i)
        val legObject = legObj.asJsonObject
        val stepsObj = legObject.get("steps")
        val arr = stepsObj.asJsonArray
        leg.add(arr)
    }

    // Polyline points
    for (cc in leg) {
        val list: MutableList<JsonObject> = ArrayList<JsonObject>()
        for (i in 0 until cc.size()) {
            val stepObj = cc.get(i)
            val stepObject = stepObj.asJsonObject
            list.add(stepObject)
        }

        val polylineStrings: MutableList<String> = ArrayList<String>()
        for (cp1 in list) {
            val poly = cp1["polyline"]
            val polyObj = poly.asJsonObject
            val point = polyObj["points"]
            val polylinestring = point.asString
            polylineStrings.add(polylinestring)
        }

        val paths: MutableList<List<LatLng>> = ArrayList<List<LatLng>>()
        for (i in polylineStrings) {
            // Each step's "points" value is an encoded polyline, and decoding it gives that step's
            // coordinates in order.
            val decodedPath: List<LatLng> = PolyUtil.decode(i)
            paths.add(decodedPath)
        }

        for (i in paths) {
            path.addAll(i)
        }
    }
    return path
}

fun getUrl(points: List<LatLng>): String {
    // An empty list throws here. A single point gives the same origin and destination and an empty
    // waypoints value.
    val firstPoint = points[0]
    val lastPoint = points[points.size - 1]

    //Set the origin parameter value:
    val str_origin =
        "origin=" + firstPoint.latitude + "," + firstPoint.longitude

    //Set the destination parameter value:
    val str_dest =
        "destination=" + lastPoint.latitude + "," + lastPoint.longitude

    //waypoints: every point except the last one, separated by "%7C" (an encoded "|")

    var waypoints = "waypoints="
    // For points A, B, C this yields origin=A, destination=C, waypoints=A%7CB, so index 0 repeats
    // the origin.
    for (i in 0..(points.size - 2)) {

        val cp = points.get(i)
        // "%7C" goes only between entries, never before the first one.
        if (i > 0) waypoints = waypoints + "%7C"
        waypoints =
            waypoints + cp.latitude.toString() + ("," + cp.longitude)

    }
    //setting the Parameters
    val parameters =
        str_origin + "&" + str_dest + "&" + waypoints + "&" + "sensor=false"
    //Output format:
    val output = "json"
    //Build the url with refined parameters:

    val constructedURL =
        localServerUrl("https://maps.googleapis.com/maps/api/directions/") + output + "?&mode=driving&" + parameters + "&key=YOUR_GOOGLE_MAPS_API_KEY"
    return constructedURL
}
