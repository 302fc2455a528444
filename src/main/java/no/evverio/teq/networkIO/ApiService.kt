/*
 * Declares the Retrofit contract for the app's backend calls: feedback, news, alarms, calendar
 * entries, timesheets, assignments, trip actions, start-up, login, push subscription, bus logs,
 * handbook, deviations and shift audio. Retrofit generates the implementation from the
 * annotations. Each method turns its path, query, header, form-field and body arguments into one
 * HTTP request. Most return an RxJava Observable, which sends the request only when subscribed. A
 * few return a Call, which the caller must execute or enqueue. The methods share no state and need
 * no calling order.
 */
package no.evverio.teq.networkIO

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyWithoutWholeDayModel
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetModel
import no.evverio.teq.features.timeSheet.createTimeSheet.UnsubmitTripModel
import no.evverio.teq.models.AirportModel
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.models.CalenderEntryCategory
import no.evverio.teq.models.CommonResponse
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.DeviationCommentReqestModel
import no.evverio.teq.models.DeviationModel
import no.evverio.teq.models.DeviationTripModel
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.models.OperationResponseModel
import no.evverio.teq.models.SessionModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.models.TimeSheetDetailsModel
import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.models.TimeSheetModel
import no.evverio.teq.models.UnreadNewsCounterModel
import no.evverio.teq.models.UserPersonalInformationModel
import no.evverio.teq.models.response.AlarmNotificationResponse
import no.evverio.teq.models.response.BusLogListResponse
import no.evverio.teq.models.response.DriverSummary
import no.evverio.teq.models.response.EmailFeedbackResponse
import no.evverio.teq.models.response.FeedbackResponse
import no.evverio.teq.models.response.NewsFavoriteResponse
import no.evverio.teq.models.response.NewsListResponse
import no.evverio.teq.models.response.NewsViewerResponse
import no.evverio.teq.models.response.ShiftAudioResponse
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo
import no.evverio.teq.networkIO.responsePojo.TimeSheetEntryDeleteResponse

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Path templates are sent exactly as written, including whether they end in a slash. Most are
 * relative, so Retrofit appends them to the base URL's path. Retrofit URL-encodes each {name}
 * segment, so a value containing "/" arrives as %2F rather than as a new segment. Default
 * arguments declared here only fill in values when a Kotlin caller omits them; Retrofit still
 * sends the parameter.
 */
interface ApiService {


    //Driver Summary
    @GET("crm/feedback/all-data/summary/driver/{driverId}")
    fun getDriverSummary(@Path("driverId") employeeId: Int): Observable<DriverSummary>

    //Driver Feedback List
    @GET("crm/feedback/all-data/list/driver/{driverId}")
    fun getFeedbackList(@Path("driverId") driverId: Int, @QueryMap parameters: HashMap<String, Any>): Observable<FeedbackResponse>

    //News list
    @GET("news/{type}")
    fun getNewsList(@Path("type") type: String, @Query("page") page: Int, @Query("size") size: Int): Observable<NewsListResponse>

    //News details
    @GET("news/details/{newsId}")
    fun getNewsDetails(@Path("newsId") newsId: Int, @Query("tab") tabName: String): Observable<NewsDetailsModel>


    //Make news favorites
    @PUT("news/makefavourite/{newsId}/")
    fun makeFavorites(@Path("newsId") newsId: Int): Observable<NewsFavoriteResponse>

    //Get news viewer list
    @GET("news/viewer/{newsId}/")
    fun getNewsViewerList(@Path("newsId") newsId: Int): Observable<NewsViewerResponse>

    //Get Unread news counter
    @GET("news/counter/{driverId}")
    fun requestForUnreadNewsCount(@Path("driverId") employeeId: Int): Observable<UnreadNewsCounterModel>

    //Update Alarm Status
    @PUT("operations/alarm-response/{response_id}/")
    @FormUrlEncoded
    fun updateAlarmStatus(@Path("response_id") reponseId: Long,
                          @Field("alarm_status") status: String,
                          @Field("response_time") responseTime: String,
                          @Field("reported_time") reportedTime: String,
                          @Field("response_comment") responseComment: String = "",
                          @Field("response_location") responseLocation: String,
                          @Field("estimated_arrival") estimatedArrival: String): Observable<AlarmNotificationResponse>

    /*
   * Calender
   * */
    @GET("payroll/hr/get_calendar_entry_categories")
    //Get Categories for drop down
    fun getCalenderEntryCategoryList(@Query("type") type: String): Observable<List<CalenderEntryCategory>>

    /**
     * The type query always goes out, as "all" unless the caller passes another value. For
     * example, calling with start and end strings and employee 7 gives
     * start_time=…&end_time=…&employee_id=7&type=all, with each value URL-encoded. The response
     * parses into a mutable ArrayList, so callers can change the list in place.
     */
    @GET("payroll/hr/get_calendar_entries/")
    //Get Calender Event List
    fun getCalenderEventList(@Query("start_time") start_time: String,
                             @Query("end_time") end_time: String, @Query("employee_id") employee_id: Int,
                             @Query("type") type: String
                                     = "all"): Observable<ArrayList<MonthlyCalendarEventModel>>

    /**
     * entry_type goes in the query string, and the model goes in the request body through the
     * converter set up on the Retrofit instance. The saved entry comes back as the same model
     * type.
     */
    @POST("payroll/hr/availability")
    //Add Availability
    fun postCalenderEntry(@Query("entry_type") entry_type: String,
                          @Body body: AbsenceOrAvailabiltyModel): Observable<AbsenceOrAvailabiltyModel>

    /**
     * Shares its URL and PUT method with updateCalenderEntryWithOutWholeDay. Only the serialised
     * body shape differs, so the caller's choice of method decides which JSON is sent.
     */
    @PUT("payroll/hr/availability/{entryId}")
    //Update Availability
    fun updateCalenderEntry(@Path("entryId") entryId: Int,
                            @Body body: AbsenceOrAvailabiltyModel): Observable<AbsenceOrAvailabiltyModel>

    /**
     * The request body uses the reduced model, while the response still parses into the full
     * AbsenceOrAvailabiltyModel.
     */
    @PUT("payroll/hr/availability/{entryId}")
    //Update Availability without whole day
    fun updateCalenderEntryWithOutWholeDay(@Path("entryId") entryId: Int,
                                           @Body body: AbsenceOrAvailabiltyWithoutWholeDayModel): Observable<AbsenceOrAvailabiltyModel>
/*
* End, Calender
* */

    /*
    * TIMESHEET
    * */
    @GET("payroll/view/")
    fun requestForTimeSheetData(@Header("url") url: String,
                                @Header("username") username: String, @Header("password") password: String, @Header("status") status: String,
                                @Header("loginuserid") userID: Int, @Header("driver") driverId: Int,
                                @Header("fromdate") fromDate: String, @Header("todate") toDate: String,
                                @Header("paid") paid: String): Observable<List<TimeSheetModel>>

    /**
     * Both driver id and time type are placed in the path rather than the query string, so an
     * empty timeType gives an empty path segment.
     */
    @GET("payroll/timesheet/get_add_time_trips/{driver_id}/{time_type}")
    fun requestForUnsubmitTripList(@Path("driver_id") driverId: Int, @Path("time_type") timeType: String): Observable<UnsubmitTripModel>


    /**
     * The same payroll/timesheet/{id} route backs details (GET), update (PUT) and delete (DELETE).
     * The log list sits under the separate log/ prefix.
     */
    @GET("payroll/timesheet/{time_sheet_id}")
    fun requestForTimeSheetDetails(@Path("time_sheet_id") timeSheetId: Int): Observable<TimeSheetDetailsModel>

    /**
     * Returns the entries as a plain List parsed from the JSON array.
     */
    @GET("payroll/timesheet/log/{time_sheet_id}")
    fun requestForLogList(@Path("time_sheet_id") timeSheetId: Int): Observable<List<TimeSheetLogModel>>

    /**
     * A raw RequestBody bypasses the converter. The caller sets both content type and bytes, and
     * the server's answer is parsed as updated details.
     */
    @PUT("payroll/timesheet/{time_sheet_id}")
    fun requestForTimeSheetUpdate(@Path("time_sheet_id") timeSheetId: Int, @Body body: RequestBody): Observable<TimeSheetDetailsModel>

    /**
     * Creation posts to the collection path with a trailing slash, unlike the per-id routes above,
     * which have none.
     */
    @POST("payroll/timesheet/")
    fun requestToCreateTimeSheetEntry(@Body body: RequestBody): Observable<CreateTimeSheetModel>

    /**
     * Deleting needs only the id in the path and sends no body.
     */
    @DELETE("payroll/timesheet/{time_sheet_id}")
    fun requestToDeleteTimeSheetEntry(@Path("time_sheet_id") timeSheetId: Int): Observable<TimeSheetEntryDeleteResponse>

    /**
     * Unlike the other timesheet writes, this one takes a typed model, so the converter serialises
     * it.
     */
    @POST("payroll/timesheet/deviation/")
    fun requestForTimeSheetCommentUpdate(@Body body: DeviationCommentReqestModel): Observable<CommonResponse>


    /*
    * END, TIMESHEET
    * */

    //Assignments

    /*
    * Trip Status
    * */
    // Get assignment list by type
    @GET("operations/assignment/")
    fun getAssignmentListByTab(@Query("driver_id") driverId: Int,
                               @Query("tab") tab: String, @Query("from_date") fromDate: String, @Query("to_date") toDate: String,
                               @Query("timezone") timezone: Double): Observable<List<AssignmentModel>>


    //Accept Trip
    @POST("operations/trip/accept/")
    fun requestToAcceptTrip(@Body body: RequestBody): Observable<OperationResponseModel>

    //Reject Trip
    @POST("operations/trip/reject/")
    fun requestToRejectTrip(@Body body: RequestBody): Observable<OperationResponseModel>

    /*
    * END, Trip Status
    * */
    /*
    *
    * OPERATIONS
    *
    * */
    //request for start up
    @GET("settings/start-app/")
    fun requestForInitialData(@Header("uniqueid") uniqueUUID: String, @Header("type") deviceType: String): Observable<StartUpModel>

    /**
     * Hits the same start-up endpoint as requestForInitialData but returns a Call. execute()
     * blocks, so on Android it must run off the main thread. A Call can run only once; use clone()
     * to send it again.
     */
    @GET("settings/start-app/")
    fun requestForInitialsData(@Header("uniqueid") uniqueUUID: String, @Header("type") deviceType: String): Call<StartUpModel>

    /**
     * The leading "/" makes Retrofit resolve from the host root and drop any path in the base URL.
     * A base path of /api/v2/ therefore gives /api/operations/trip/actions/, not /api/v2/api/….
     */
    @POST("/api/operations/trip/actions/")
    fun requestTripAction(@Body body: RequestBody): Observable<OperationResponseModel>

    /**
     * Same endpoint as requestTripAction, with the Authorization and domain headers supplied per
     * call. This lets one request carry credentials other than those configured on the client.
     */
    @POST("/api/operations/trip/actions/")
    fun requestTripActionToHost(@Body body: RequestBody, @Header("Authorization") token: String,
                                @Header("domain") domain: String): Observable<OperationResponseModel>

    /*
    * END, OPERATIONS
    * */

    //get logged in info
    @POST("auth/login/v2/")
    fun getLoginResponse(@Header("domain") domain: String, @Body body: RequestBody): Observable<SessionModel>

    //FCM Subscribe
    @POST("operations/notification/subscribe/")
    fun requestForFCMSubscribtion(@Body body: RequestBody): Observable<OperationResponseModel>

    //FCM Un-subscribe
    @POST("operations/notification/unsubscribe/")
    fun requestForFCMUnsubscribtion(@Body body: RequestBody): Observable<OperationResponseModel>

    /**
     * BUSLOG API METHODS
     */
    @POST("bus-log/")
    fun createBusLog(@Body body: RequestBody): Observable<BusLogModel>

    /**
     * Sends the whole edited log as a raw body to the id-specific path and gets back the stored
     * BusLogModel.
     */
    @PUT("bus-log/{busLogId}/")
    fun updateBusLog(@Path("busLogId") busLogId: Int, @Body body: RequestBody): Observable<BusLogModel>

    @GET("bus-log/{busLogId}/")
    fun getBusLogDetails(@Path("busLogId") busLogid: Int): Observable<BusLogModel>

    /**
     * Lists logs per vehicle, not per bus log, and wraps them in BusLogListResponse instead of a
     * bare list.
     */
    @GET("bus-log/list/{vehicleId}/")
    fun getBusLogList(@Path("vehicleId") vehicleId: Int): Observable<BusLogListResponse>

    /*
    * Get trip details for check status
    * */
    @GET("operations/assignment/{trip_name}/")
    fun getAssignmentDetails(@Path("trip_name") tripName: String): Observable<AssignmentDetailsModel>

    /**
     * Blocking-capable Call twin of getAssignmentDetails, so a status check can run outside an Rx
     * chain. The single-use rule applies here too.
     */
    @GET("operations/assignment/{trip_name}/")
    fun getAssignmentDetailsForCheckTripStatus(@Path("trip_name") tripName: String): Call<AssignmentDetailsModel>

    /**
     * Fills the same path segment as the trip-name lookup, but with a numeric id. The only other
     * difference is the added trip_type query, e.g. assignment/42/?trip_type=….
     */
    @GET("operations/assignment/{trip_id}/")
    fun getAssignmentDetailsByTripId(@Path("trip_id") tripId: Int, @Query("trip_type") tripType: String): Observable<AssignmentDetailsModel>

    /**
     * Call form of getAssignmentDetailsByTripId; identical URL and query, returned unexecuted.
     */
    @GET("operations/assignment/{trip_id}/")
    fun getAssignmentDetailsForCheckTripStatusByTripId(@Path("trip_id") tripid: Int, @Query("trip_type") tripType: String): Call<AssignmentDetailsModel>


    /*
    * Company List
    * */
    @GET("settings/company-list/")
    fun getCompanyList(): Observable<List<CompanyModel>>

    /*
    * Airport List
    **/
    @GET("settings/airport/")
    fun requestForAirportList(): Observable<List<AirportModel>>

    /*
     * User Personal Information
     * */
    @GET("settings/user-info/")
    fun getPersonalInformation(@Header("employeeid") userId: Int): Observable<UserPersonalInformationModel>

    /*
     * Handbook
     * */
    @GET("handbook/category/")
    fun getHandBookCategory(): Observable<List<HandbookCategoryModel>>

    /**
     * Retrofit omits only null query values. An empty keyword is still sent as search=, and index
     * goes out as its decimal value.
     */
    @GET("handbook/filter")
    fun getHandbookFilteredList(@Query("search") keyword: String, @Query("index") index: Int): Observable<HandbookModel>

    @GET("handbook/post/{handbook_id}")
    fun getHandBookDetails(@Path(value = "handbook_id") handbookId: Int): Observable<HandbookModel>

    /*
    * Attached file
    * */
    @GET("operations/assignment/{trip_name}/{serial_no}/")
    fun requestForAttachedFile(@Path("trip_name") tripName: String, @Path("serial_no") serialNo: Int): Observable<AttachedFileModel>

    /**
     * Same route shape as requestForAttachedFile, with a numeric trip id in the first segment in
     * place of the trip name.
     */
    @GET("operations/assignment/{trip_id}/{serial_no}/")
    fun requestForAttachedFileByTripId(@Path("trip_id") tripId: Int, @Path("serial_no") serialNo: Int): Observable<AttachedFileModel>

    /*
    * Deviation Category
    * */
    @GET("deviation/category")
    fun getDeviationCategory(): Observable<List<DeviationCategoryModel>>

    /*
   * Deviation Trip List
   * */
    @GET("deviation/trip/{driver_id}")
    fun requestForDeviationTripList(@Path("driver_id") driverId: Int, @Query("type") tripType: String): Observable<List<DeviationTripModel>>

    /*
    * Add Deviation
    * */
    @POST("deviation/post")
    fun requestToAddDeviation(@Body body: RequestBody): Observable<DeviationModel>

    /*
    * Get deviation list
    * */
    @GET("deviation/post")
    fun getDeviationList(@Query("tab") filterType: String, @Query("page") pageNumber: Int,
                         @Query("size") itemCount: Int): Observable<DeviationListResponsePojo>

    /*
    * Get shift audio
    * */
    @GET("settings/shift/get-audio/{shift_id}/{audio_position}/")
    fun getShiftAudio(@Path("shift_id") shiftId: Int, @Path("audio_position") audioPosition: Int): Observable<ShiftAudioResponse>

    // Observations email review
    @GET("crm/feedback/email-data/driver/{feedbackId}")
    fun getEmailReview(@Path("feedbackId") feedbackId: Int): Observable<EmailFeedbackResponse>

}
