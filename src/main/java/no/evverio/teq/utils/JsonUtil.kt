/*
 * Null-tolerant readers for fields of a Gson JsonObject. Each parser looks up the key and converts
 * it. Any exception from a missing key, a JSON null or a wrong type is logged and turned into a
 * fallback value instead of propagating. hasValidValue lets callers tell an absent or null field
 * apart from a fallback, and date fields go through the UTC parser of the date helpers.
 */
package no.evverio.teq.utils

import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.util.Date

/**
 * True only when the key exists and its value is not JSON null; an empty string or 0 still counts
 * as valid.
 */
fun hasValidValue(jsonObj:JsonObject,key:String):Boolean{

    if(jsonObj.has(key)){
        val jsonValue=   jsonObj.get(key)
        if(!jsonValue.isJsonNull) return true

    }
 return false
}

/**
 * A missing key makes get return null and the member access throw, which lands in the catch just
 * like a JSON null or a non-numeric string; the -1 fallback cannot be told apart from a stored -1
 * without hasValidValue.
 */
fun parseInt(jsonObj:JsonObject,key:String):Int{
    try {
    val jsonValue=   jsonObj.get(key)
        return jsonValue.asInt
    }catch (e:Exception){
        Logger.e("parse Int Error:  "+e.message);
        return -1
    }
}

fun parseDouble(jsonObj:JsonObject,key:String):Double{
    try {
        val jsonValue=   jsonObj.get(key)
        return jsonValue.asDouble
    }catch (e:Exception){
        Logger.e("parse Double Error:  "+e.message);
        return 0.0
    }
}

/**
 * On any failure the fallback is defaulrValue, which is false unless a caller passes another
 * value.
 */
fun parseBoolean(jsonObj:JsonObject,key:String,defaulrValue:Boolean= false):Boolean{
    try {
        val jsonValue=   jsonObj.get(key)
        return jsonValue.asBoolean
    }catch (e:Exception){
        Logger.e("parse Boolean Error:  "+e.message);
        return defaulrValue
    }
}


/**
 * Returns null when the value is missing, null or not an object, for example an array.
 */
fun parseObject(jsonObj:JsonObject,key:String):JsonObject?{
    try {
        val jsonValue=   jsonObj.get(key)
        return jsonValue.asJsonObject
    }catch (e:Exception){
        Logger.e("parse Object Error:  "+e.message);
        return null
    }
}


/**
 * Expects a string in the default "yyyy-MM-dd'T'HH:mm:ss" pattern read as UTC; a ParseException
 * from a malformed string is caught like the other failures.
 */
fun parseDateInLocalTimeZone(jsonObj:JsonObject,key:String):Date?{
    try {
        val jsonValue=   jsonObj.get(key)
        return convertUtcDateToLocal(parseUtcToDateTime(jsonValue.asString))
    }catch (e:Exception){
        Logger.e("parse date in local time zone Error:  "+e.message);
        return null
    }

}

// The same helpers in the receiver form that most deserializers call them in.
@JvmName("hasValidValueOnJsonObject") fun JsonObject.hasValidValue(key: String): Boolean = hasValidValue(this, key)
@JvmName("parseIntOnJsonObject") fun JsonObject.parseInt(key: String): Int = parseInt(this, key)
@JvmName("parseDoubleOnJsonObject") fun JsonObject.parseDouble(key: String): Double = parseDouble(this, key)
@JvmName("parseBooleanOnJsonObject") fun JsonObject.parseBoolean(key: String, defaulrValue: Boolean = false): Boolean = parseBoolean(this, key, defaulrValue)
@JvmName("parseObjectOnJsonObject") fun JsonObject.parseObject(key: String): JsonObject? = parseObject(this, key)
@JvmName("parseDateInLocalTimeZoneOnJsonObject") fun JsonObject.parseDateInLocalTimeZone(key: String): Date? = parseDateInLocalTimeZone(this, key)
