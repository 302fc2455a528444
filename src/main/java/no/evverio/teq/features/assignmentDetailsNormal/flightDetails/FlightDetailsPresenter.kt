/*
 * Loads data for a flight details screen and hands it to the attached view. The airport list comes
 * from ApiService through RxJava. Flight and airline data are XML feeds fetched with OkHttp and
 * read with a pull parser. Each request method first checks the network and shows a loading
 * dialog, then updates the view from the main thread. The flight parsers nest (airport → flights →
 * flight) and share one parser position, so each level must leave the cursor on its own element's
 * end tag for its caller's loop to stop correctly. mvpView can become null after detach, which is
 * why callbacks use safe calls.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails

import android.util.Xml
import com.orhanobut.logger.Logger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.IOException
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AirportModel
import no.evverio.teq.models.FlightDetailsModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.localServerUrl
import no.evverio.teq.utils.AppHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Presenter injected with ApiService; mvpView and its lifecycle come from BasePresenter.
 */
class FlightDetailsPresenter<V : FlightDetailsMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), FlightDetailsMvpPresenter<V> {

    /**
     * Fetches airports and passes them to showAirportOption; with no network it returns silently
     * and shows no dialog.
     */
    override fun requestForAirportList() {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView!!.showLoadingDialog()
        // Network work runs on the io scheduler and results are observed on the main thread, so
        // the view callbacks below may touch UI directly.
        apiService.requestForAirportList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<AirportModel>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: List<AirportModel>) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showAirportOption(t)

                    }

                    override fun onError(e: Throwable) {
                        mvpView?.let {
                            it.dismissLoadingDialog()
                            // Picks the toast text: when the error message passes
                            // AppHelper.isDataNotAvailable, the waiting_for_network string is
                            // shown, otherwise getErrorMessageFromObject(e). A null message makes
                            // the comparison `null == true`, which is false, so the generic error
                            // text is used.
                            it.showToast(if (e.message?.let { msg -> AppHelper.isDataNotAvailable(msg) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e))
                        }


                    }

                    override fun onComplete() {

                    }


                })

    }

    /**
     * Downloads the XML feed for the airport given by iataCode and shows the single flight whose
     * flight_id equals flightNumber.
     */
    override fun requestForFlightDetails(iataCode: String, flightNumber: String) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView!!.showLoadingDialog()

        // A fresh client is built for every call.
        val client = OkHttpClient()

        val request = Request.Builder()
                .url(localServerUrl("https://flydata.avinor.no/XmlFeed.asp?airport=") + iataCode)
                .build()
        // enqueue is itself asynchronous, so this try only covers building and enqueueing the
        // call; network and parse errors arrive in the callbacks on OkHttp's threads.
        doAsync {
            try {
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        Logger.e("Error:  " + e!!.message)
                        val errorMsg = getErrorMessageFromObject(e)
                        uiThread {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.showToast("Error: " + errorMsg)
                        }

                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call?, response: Response?) {
                        // Reading the body can throw; that case reuses onFailure so the dialog is
                        // dismissed and an error toast is shown.
                        val responseStr = try {
                            response!!.body()!!.string()
                        } catch (e: IOException) {
                            onFailure(call, e)
                            return
                        }

                        // Null when no flight matches or parsing fails, and showFlightDetails
                        // receives that null as is.
                        val model = parseFlightXmlResponse(responseStr, flightNumber)

                        uiThread {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.showFlightDetails(model)
                        }

                    }
                })
            } catch (e: Exception) {
                val errorMsg = getErrorMessageFromObject(e)
                Logger.e("Error: " + e.message)
                uiThread {
                    mvpView?.dismissLoadingDialog()
                    mvpView?.showToast("Error:  " + errorMsg)
                }
            }

        }

    }

    /**
     * Same request pattern as the flight lookup, but against the airline names feed for
     * airlineCode; the parsed name goes to setAirlineName.
     */
    override fun requestForAirlineName(airlineCode: String) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()

        val client = OkHttpClient()

        val request = Request.Builder()
                .url(localServerUrl("https://flydata.avinor.no/airlineNames.asp?airline=") + airlineCode)
                .build()
        doAsync {
            try {
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        Logger.e("Error:  " + e!!.message)
                        val errorMsg = getErrorMessageFromObject(e)
                        uiThread {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.showToast("Error: " + errorMsg)
                        }

                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call?, response: Response?) {
                        val responseStr = try {
                            response!!.body()!!.string()
                        } catch (e: IOException) {
                            onFailure(call, e)
                            return
                        }

                        val airlineName = parseAirlineXmlResponse(responseStr)
                        uiThread {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.setAirlineName(airlineName)
                        }


                    }
                })
            } catch (e: Exception) {
                // Unlike the flight request, this path only logs and dismisses the dialog; no
                // toast is shown.
                Logger.e("Error:  " + e.message)
                mvpView?.dismissLoadingDialog()
            }

        }
    }

    /**
     * Walks every parse event up to END_DOCUMENT without collecting anything; malformed input
     * surfaces as XmlPullParserException.
     */
    @Throws(XmlPullParserException::class)
    fun testXmlParser(response: String) {
        var factory: XmlPullParserFactory? = null
        var xpp: XmlPullParser? = null

        factory = XmlPullParserFactory.newInstance()
        factory!!.isNamespaceAware = true
        xpp = factory!!.newPullParser()

        val input = response.toByteArray()
        xpp!!.setInput(ByteArrayInputStream(input), null)

        var eventType = xpp.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            val name = xpp!!.name
            eventType = xpp.next()
        }

    }

    /**
     * Expects a root airlineNames element and returns the name read from a child element, or "" if
     * the root does not match or any error occurs.
     */
    fun parseAirlineXmlResponse(response: String): String {
        var airlinename = ""
        try {
            val input = ByteArrayInputStream(
                    response.toByteArray(charset("UTF-8")))

            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)

            parser.nextTag()
            parser.require(XmlPullParser.START_TAG, null, "airlineNames")

            // parseAileneModel leaves the cursor on the child's start tag, so the next END_TAG
            // reached is that child's own; for a self-closing child the loop ends after the first
            // one.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                Logger.d("Name:  " + parser.name)

                airlinename = parseAileneModel(parser)
            }
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }

        return airlinename
    }

    /**
     * Parses the whole airport feed and returns the first flight whose flightId equals
     * flightNumber exactly (case-sensitive, so "sk123" does not match "SK123"), or null.
     */
    fun parseFlightXmlResponse(response: String, flightNumber: String): FlightDetailsModel? {

        try {
            val input = ByteArrayInputStream(
                    response.toByteArray(charset("UTF-8")))

            val parser = Xml.newPullParser()
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(input, null)

            parser.nextTag()
            parser.require(XmlPullParser.START_TAG, null, "airport")

            // A child that is not flights makes parseFlightList fail its require and return an
            // empty list, and the loop moves on.
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                Logger.d("Name:  " + parser.name)

                val flightlist = parseFlightList(parser)


                val size = flightlist.size
                for (i in 0 until size) {
                    val model = flightlist[i]
                    if (model.flightId == flightNumber) {
                        return model
                    }
                }


            }
        } catch (e: Exception) {
            Logger.e("Error: " + e.message)
        }

        return null
    }


    /**
     * Reads the airline name by attribute position, not by attribute name. For an element with
     * attributes a="1" b="2" it returns "2". With fewer than two attributes, or a tag other than
     * airlineName, it returns "". The parser is not advanced.
     */
    fun parseAileneModel(parser: XmlPullParser): String {
        try {
            parser.require(XmlPullParser.START_TAG, null, "airlineName")
            if (parser.attributeCount >= 2) {
                val airlineName: String = parser.getAttributeValue(1)
                return airlineName
            }
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }

        return ""
    }


    /**
     * Collects every flight child of a flights element. parseFlight consumes each child up to its
     * own end tag, so this loop stops at the end tag of flights. On an error the flights gathered
     * so far are returned.
     */
    private fun parseFlightList(parser: XmlPullParser): ArrayList<FlightDetailsModel> {
        val flightlist = ArrayList<FlightDetailsModel>()

        try {
            parser.require(XmlPullParser.START_TAG, null, "flights")
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                Logger.d("Name:  " + parser.name)

                flightlist.add(parseFlight(parser))

            }

        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }


        return flightlist
    }

    /**
     * Fills a model from the child elements of one flight. Each branch calls nextText, which moves
     * to the child's end tag, so the loop's END_TAG check only triggers at the end of flight.
     */
    private fun parseFlight(parser: XmlPullParser): FlightDetailsModel {
        val model = FlightDetailsModel()

        try {
            parser.require(XmlPullParser.START_TAG, null, "flight")
            while (parser.next() != XmlPullParser.END_TAG) {

                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }

                // Per-child try, so one bad child is logged and the remaining fields are still
                // read.
                try {
                    val name = parser.name
                    Logger.d("Name:  " + name)
                    when (name) {

                        "flight_id" -> model.flightId = parser.nextText()

                        "arr_dep" -> model.arr = parser.nextText()

                        "airport" -> model.airport = parser.nextText()

                        "schedule_time" -> model.timeString = parser.nextText()

                        "gate" -> model.gate = parser.nextText()

                        "dom_int" -> model.domInt = parser.nextText()

                        "status" -> {
                            // Status attributes are also taken by position: index 0 goes to
                            // statusCode and index 1 to statusTime, each only when present.
                            if (parser.attributeCount > 0) {
                                val statusCode = parser.getAttributeValue(0)
                                model.statusCode = statusCode
                            }

                            if (parser.attributeCount > 1) {
                                val statusTime = parser.getAttributeValue(1)
                                model.statusTime = statusTime
                            }
                            // The text is discarded, but this call moves past the status end tag;
                            // without it the loop would see that END_TAG and stop before the later
                            // fields.
                            parser.nextText()
                        }

                        "delayed" -> model.delayed = parser.nextText()

                        "check_in" -> model.chechIn = parser.nextText()

                        "airline" -> model.airLine = parser.nextText()


                        else -> Logger.d("garbage value ::   " + parser.nextText())

                    }
                } catch (e: Exception) {
                    Logger.e("Flight parse inner  Error  ::     " + e.message)
                }

            }

        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }


        // Returned even when only partly filled; fields never seen keep the defaults from
        // FlightDetailsModel().
        return model
    }

}
