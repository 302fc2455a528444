/*
 * Converts Retrofit HttpException failures into a message string or status code. Other throwables,
 * and bodies that cannot be read, give "" or 0.
 */
package no.evverio.teq.networkIO

import com.google.gson.JsonParser
import com.orhanobut.logger.Logger

import retrofit2.HttpException

/**
 * Parses the error body as JSON and takes errors.error, falling back to the top-level message
 * field. If both are missing, the result is an empty string.
 */
fun getErrorMessageFromObject(e: Throwable): String {
    var errorMessage = ""
    try {
        if (e is HttpException) {
            val s = String(e.response()!!.errorBody()!!.bytes())
            val gson = JsonParser().parse(s)
            val jsonObject = gson.asJsonObject
            try {
                errorMessage =
                        jsonObject.get("errors").asJsonObject.get("error").asString
            } catch (ex: Exception) {
                errorMessage = jsonObject.get("message").asString
            }
        }

    } catch (ex: Exception) {
        Logger.e("Error:  " + ex.message)
    }

    return errorMessage
}

/**
 * The JvmName lets this extension sit beside the top-level function of the same JVM signature.
 */
@JvmName("getErrorMessageFromObjectOnThrowable") fun Throwable.getErrorMessageFromObject(): String = getErrorMessageFromObject(this)

/**
 * Reads the "error" field from the body of an HTTP error response.
 */
fun getOperationErrorMessage(e: Throwable): String {
    var errorMessage = ""
    try {
        if (e is HttpException) {
            val s = String(e.response()!!.errorBody()!!.bytes())
            val gson = JsonParser().parse(s)
            val jsonObject = gson.asJsonObject
            errorMessage = jsonObject.get("error").asString
        }
    } catch (ex: Exception) {
        Logger.e("Error:  " + ex.message)
    }

    return errorMessage
}

fun getErrorCode(e: Throwable): Int {
    var errorCode = 0
    try {
        // A throwable that is not an HttpException fails the cast and yields 0; a 403 yields 403,
        // which equals HTTP_ERROR_CODE_UNAUTHORIZED.
        errorCode = (e as HttpException).code()
    } catch (ex: Exception) {
        Logger.e("Error: " + ex.message)
    }

    return errorCode
}
