/*
 * Builds the Retrofit ApiService used for server calls, on top of an OkHttp client that logs
 * traffic only in debug builds. The client sends requests to the user session's base URL when one
 * is set, and adds JSON, token-authorization and optional domain headers. Gson turns each response
 * model into its object with a deserializer registered for that exact class. provideApiService
 * joins these pieces using the build flavor's base URL and the session's credentials.
 * provideHostApiService uses a base URL and domain chosen by the caller, with apiKey as the token.
 */
package no.evverio.teq.injection.modules

import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import no.evverio.teq.BuildConfig
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetModel
import no.evverio.teq.features.timeSheet.createTimeSheet.UnsubmitTripModel
import no.evverio.teq.models.AirportModel
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.DeviationModel
import no.evverio.teq.models.DeviationTripModel
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.models.HandbookPostModel
import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.models.NewsModel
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
import no.evverio.teq.models.response.DeviceAssignResponse
import no.evverio.teq.models.response.DriverSummary
import no.evverio.teq.models.response.EmailFeedbackResponse
import no.evverio.teq.models.response.FeedbackResponse
import no.evverio.teq.models.response.ShiftAudioResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.apiKey
import no.evverio.teq.networkIO.PROD_BASE_URL
import no.evverio.teq.networkIO.QA_BASE_URL
import no.evverio.teq.networkIO.STAG_BASE_URL
import no.evverio.teq.networkIO.TEST_BASE_URL
import no.evverio.teq.networkIO.deserializers.AirportDeserializer
import no.evverio.teq.networkIO.deserializers.AlarmNotificationResponseDeserializer
import no.evverio.teq.networkIO.deserializers.AssignmentDeserializer
import no.evverio.teq.networkIO.deserializers.AssignmentDetailsDeserializer
import no.evverio.teq.networkIO.deserializers.AttachedFileDeserializer
import no.evverio.teq.networkIO.deserializers.BusLogDeserializer
import no.evverio.teq.networkIO.deserializers.BusLogListDeserializer
import no.evverio.teq.networkIO.deserializers.CreateTImeSheetModelDeserializer
import no.evverio.teq.networkIO.deserializers.DeviationCategoryDeserializer
import no.evverio.teq.networkIO.deserializers.DeviationDeserializer
import no.evverio.teq.networkIO.deserializers.DeviationListResponseDeserializer
import no.evverio.teq.networkIO.deserializers.DeviationTripDeserializer
import no.evverio.teq.networkIO.deserializers.DeviceAssignResponseDeserializer
import no.evverio.teq.networkIO.deserializers.DriverSummaryDeserializer
import no.evverio.teq.networkIO.deserializers.EmailFedbackDeserializer
import no.evverio.teq.networkIO.deserializers.FeedbackResponseDeserializer
import no.evverio.teq.networkIO.deserializers.HandbookCategoryDeserializer
import no.evverio.teq.networkIO.deserializers.HandbookDeserializer
import no.evverio.teq.networkIO.deserializers.HandbookPostDeserializer
import no.evverio.teq.networkIO.deserializers.MontlyCalenderDeserializer
import no.evverio.teq.networkIO.deserializers.NewsDeserializer
import no.evverio.teq.networkIO.deserializers.NewsDetailsDeserializer
import no.evverio.teq.networkIO.deserializers.OperationResponseDeserializer
import no.evverio.teq.networkIO.deserializers.SessionDeserializer
import no.evverio.teq.networkIO.deserializers.ShiftAudioResponseDeserializer
import no.evverio.teq.networkIO.deserializers.StartUpDeserializer
import no.evverio.teq.networkIO.deserializers.TimeSheetDetailsDeserializer
import no.evverio.teq.networkIO.deserializers.TimeSheetEntryDeleteResponseDeserializer
import no.evverio.teq.networkIO.deserializers.TimeSheetLogDeserializers
import no.evverio.teq.networkIO.deserializers.TimeSheetModelDeserializer
import no.evverio.teq.networkIO.deserializers.UnreadNewsCounterDeserializer
import no.evverio.teq.networkIO.deserializers.UnsubmitTripModelDeserializer
import no.evverio.teq.networkIO.deserializers.UserPersonalInformationDeserializer
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo
import no.evverio.teq.networkIO.responsePojo.TimeSheetEntryDeleteResponse
import no.evverio.teq.utils.getUserSession

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Dagger module for all the network related initializations of the various
 * Apis, Client, Retrofit etc
 */
@Module
open class NetworkModule {


    /**
     * In the no-argument form that provideApiService uses, domain and token are read from the user
     * session once, when the client is built. The interceptor below captures them, so a token that
     * changes later does not reach a client that already exists.
     */
    @Provides
    fun provideClient(domain: String = getUserSession().databaseName, token:String = getUserSession().token): OkHttpClient {

        // This is added before the rewriting interceptor, so OkHttp hands it the request as the
        // caller built it. Logs therefore show the URL before any rewrite and lack the headers
        // added below.
        val interceptor = HttpLoggingInterceptor()
        // BODY prints full request and response bodies, so it is limited to debug builds.
        interceptor.level = if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // Connects time out after 30 seconds, and reads and writes after 80 seconds each.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(80, TimeUnit.SECONDS)
            .writeTimeout(80, TimeUnit.SECONDS)
            .addInterceptor { chain: Interceptor.Chain ->
                var url = chain.request().url().toString()
                // The session's baseUrl is read again on every request, unlike domain and token.
                // An empty value leaves the URL exactly as Retrofit built it.
                if (getUserSession().baseUrl.isNotEmpty()) {
                    // The flavor's base URL is replaced case-insensitively with the session base
                    // plus "/api/". For example, flavor base B plus "trips" becomes session base S
                    // + "/api/trips". A URL that does not contain the flavor base, such as one
                    // built by provideHostApiService, passes through unchanged.
                    url = url.replace(getBaseUrl(), getUserSession().baseUrl + "/api/", true)
                }
                // HttpUrl.parse gives null for a URL it cannot parse, so a bad rewritten URL
                // throws here and the call fails.
                val urlNew1 = HttpUrl.parse(url)!!
                // addHeader appends rather than replaces, so any of these headers already on the
                // request is sent twice.
                val newRequest = chain.request().newBuilder().url(urlNew1)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Token " + token)
                // The domain header is left out when the domain is empty.
                if (domain.isNotEmpty()) {
                    newRequest.addHeader("domain", domain)
                }
                // The rebuilt request replaces the original for the rest of the chain.
                return@addInterceptor chain.proceed(newRequest.build())
            }
            .build()
    }

    /**
     * Picks the base URL from the build flavor. Any flavor not named here gets the production URL.
     */
    private fun getBaseUrl(): String {
        if (BuildConfig.FLAVOR == "flavor_test") {
            return TEST_BASE_URL
        } else if (BuildConfig.FLAVOR == "flavor_qa") {
            return QA_BASE_URL
        } else if (BuildConfig.FLAVOR == "flavor_stag") {
            return STAG_BASE_URL
        } else {
            return PROD_BASE_URL
        }
    }

    /**
     * Retrofit rejects a baseUrl whose path does not end in "/". The RxJava2 adapter lets
     * ApiService methods return Rx types. A new Gson instance and a new set of deserializers are
     * built on every call. A type registered here is matched only as that exact class, so a model
     * that is not listed falls back to Gson's default field mapping.
     */
    @Provides
    fun provideRetrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
            //deserializers for all the response models
            .registerTypeAdapter(SessionModel::class.java, SessionDeserializer())
            .registerTypeAdapter(AssignmentModel::class.java, AssignmentDeserializer())
            .registerTypeAdapter(AssignmentDetailsModel::class.java, AssignmentDetailsDeserializer())
            .registerTypeAdapter(AttachedFileModel::class.java, AttachedFileDeserializer())
            .registerTypeAdapter(TimeSheetModel::class.java, TimeSheetModelDeserializer())
            .registerTypeAdapter(OperationResponseModel::class.java, OperationResponseDeserializer())
            .registerTypeAdapter(TimeSheetDetailsModel::class.java, TimeSheetDetailsDeserializer())
            .registerTypeAdapter(UnsubmitTripModel::class.java, UnsubmitTripModelDeserializer())
            .registerTypeAdapter(CreateTimeSheetModel::class.java, CreateTImeSheetModelDeserializer())
            .registerTypeAdapter(AirportModel::class.java, AirportDeserializer())
            .registerTypeAdapter(DeviationCategoryModel::class.java, DeviationCategoryDeserializer())
            .registerTypeAdapter(UserPersonalInformationModel::class.java, UserPersonalInformationDeserializer())
            .registerTypeAdapter(StartUpModel::class.java, StartUpDeserializer())
            .registerTypeAdapter(DeviationModel::class.java, DeviationDeserializer())
            .registerTypeAdapter(NewsModel::class.java, NewsDeserializer())
            .registerTypeAdapter(NewsDetailsModel::class.java, NewsDetailsDeserializer())
            .registerTypeAdapter(TimeSheetLogModel::class.java, TimeSheetLogDeserializers())
            .registerTypeAdapter(TimeSheetEntryDeleteResponse::class.java, TimeSheetEntryDeleteResponseDeserializer())
            .registerTypeAdapter(MonthlyCalendarEventModel::class.java, MontlyCalenderDeserializer())
            .registerTypeAdapter(DeviationListResponsePojo::class.java, DeviationListResponseDeserializer())
            .registerTypeAdapter(DeviationTripModel::class.java, DeviationTripDeserializer())
            .registerTypeAdapter(HandbookModel::class.java, HandbookDeserializer())
            .registerTypeAdapter(HandbookCategoryModel::class.java, HandbookCategoryDeserializer())
            .registerTypeAdapter(HandbookPostModel::class.java, HandbookPostDeserializer())
            .registerTypeAdapter(FeedbackResponse::class.java, FeedbackResponseDeserializer())
            .registerTypeAdapter(DriverSummary::class.java, DriverSummaryDeserializer())
            .registerTypeAdapter(EmailFeedbackResponse::class.java, EmailFedbackDeserializer())
            .registerTypeAdapter(UnreadNewsCounterModel::class.java, UnreadNewsCounterDeserializer())
            .registerTypeAdapter(BusLogListResponse::class.java, BusLogListDeserializer())
            .registerTypeAdapter(BusLogModel::class.java, BusLogDeserializer())
            .registerTypeAdapter(ShiftAudioResponse::class.java, ShiftAudioResponseDeserializer())
            .registerTypeAdapter(DeviceAssignResponse::class.java, DeviceAssignResponseDeserializer())
            .registerTypeAdapter(AlarmNotificationResponse::class.java, AlarmNotificationResponseDeserializer())
            .create()))
        .build()

    /**
     * This has no scope and builds its own client and Retrofit directly instead of taking them
     * from Dagger. Each injection therefore gets a new ApiService whose token and domain come from
     * the session at that moment.
     */
    @Provides
    fun provideApiService(): ApiService {
        //this method will return the ApiService for the main Base url
        return provideRetrofit(getBaseUrl(), provideClient()).create(ApiService::class.java)
    }

    /**
     * This is not a Dagger provider, so callers invoke it directly. It authenticates with apiKey
     * rather than the session token. The session base-URL rewrite still applies to any request URL
     * that contains the flavor's base URL.
     */
    fun provideHostApiService(baseUrl: String, domain: String): ApiService {
        //this method will return the ApiService for the Base url and domain passed
        return provideRetrofit(baseUrl, provideClient(domain, apiKey)).create(ApiService::class.java)
    }
}
