/*
 * Converts one calendar event JSON object from the server into a MonthlyCalendarEventModel through
 * Gson's JsonDeserializer hook. The single method fills a fresh model field by field, copying a
 * value only when its key is present, so absent keys leave the model's own defaults. Two values
 * read early, is_whole_day and type, decide which key names supply comments, times and color, and
 * whether the times go through local conversion. Fields shared by every event kind are read last,
 * after that branch.
 */
package no.evverio.teq.networkIO.deserializers

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.utils.convertUtcDateToLocal
import no.evverio.teq.utils.parseUtcToDateTime
import no.evverio.teq.utils.parseUtcToDateTimeWithOutConvert

/**
 * Holds no state, so one instance can serve every deserialize call Gson makes.
 */
class MontlyCalenderDeserializer : JsonDeserializer<MonthlyCalendarEventModel> {
    /**
     * typeOfT and context are not used; json must be a JSON object, since Gson's asJsonObject
     * throws otherwise.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): MonthlyCalendarEventModel {
        val jsonObject = json.asJsonObject
        val model = MonthlyCalendarEventModel()

        if (jsonObject.has("id")) {
            model.id = jsonObject.get("id").asInt
        }

        if (jsonObject.has("category_id")) {
            model.category_id = jsonObject.get("category_id").asString
        }

        if (jsonObject.has("category_name")) {
            model.category_name = jsonObject.get("category_name").asString
        }

        if (jsonObject.has("type")) {
            model.type = jsonObject.get("type").asString
        }

        // These reads must come before the branch below; if is_whole_day or type is absent, the
        // branch works on the model's default values for them instead.
        if (jsonObject.has("is_whole_day")) {
            model.is_whole_day = jsonObject.get("is_whole_day").asBoolean
        }

        // Whole-day events keep their times as sent; other events are converted from UTC to local time
        if(model.is_whole_day) {
            // Assignments use a different key set (comment, start, end, color) and are the only
            // events whose title is read.
            if (model.type == "assignment") {
                if (jsonObject.has("comment")) {
                    model.comments = jsonObject.get("comment").asString
                }
                if(jsonObject.has("start")) {
                    // A time is parsed only when its key holds a non-null value; a JSON null
                    // leaves start_time unset instead of reaching the parser.
                    if (!jsonObject.get("start").isJsonNull) {
                        model.start_time = parseUtcToDateTimeWithOutConvert(jsonObject.get("start").asString)
                    }
                }
                if(jsonObject.has("end")) {
                    if (!jsonObject.get("end").isJsonNull) {
                        model.end_time = parseUtcToDateTimeWithOutConvert(jsonObject.get("end").asString)
                    }
                }
                if (jsonObject.has("color")) {
                    model.category_color = jsonObject.get("color").asString
                }
                if (jsonObject.has("title")) {
                    model.title = jsonObject.get("title").asString
                }
            } else {
                // Other whole-day events use comments, start_time, end_time and category_color,
                // and never set title.
                if (jsonObject.has("comments")) {
                    model.comments = jsonObject.get("comments").asString
                }
                if(jsonObject.has("start_time")) {
                    if (!jsonObject.get("start_time").isJsonNull) {
                        model.start_time = parseUtcToDateTimeWithOutConvert(jsonObject.get("start_time").asString)
                    }
                }
                if(jsonObject.has("end_time")) {
                    if (!jsonObject.get("end_time").isJsonNull) {
                        model.end_time = parseUtcToDateTimeWithOutConvert(jsonObject.get("end_time").asString)
                    }
                }
                if (jsonObject.has("category_color")) {
                    model.category_color = jsonObject.get("category_color").asString
                }
            }

        } else {
            // Same keys as the whole-day assignment branch; only the time parsing differs.
            if (model.type == "assignment") {
                if (jsonObject.has("comment")) {
                    model.comments = jsonObject.get("comment").asString
                }
                if(jsonObject.has("start")) {
                    if (!jsonObject.get("start").isJsonNull) {
                        // The value is parsed by parseUtcToDateTime and the result passed to
                        // convertUtcDateToLocal, e.g. an assignment with is_whole_day false gets
                        // its start_time from this two-step call, where a whole-day assignment
                        // would use parseUtcToDateTimeWithOutConvert alone.
                        model.start_time = convertUtcDateToLocal(parseUtcToDateTime(jsonObject.get("start").asString))
                    }
                }
                if(jsonObject.has("end")) {
                    if (!jsonObject.get("end").isJsonNull) {
                        model.end_time = convertUtcDateToLocal(parseUtcToDateTime(jsonObject.get("end").asString))
                    }
                }
                if (jsonObject.has("color")) {
                    model.category_color = jsonObject.get("color").asString
                }
                if (jsonObject.has("title")) {
                    model.title = jsonObject.get("title").asString
                }
            } else {
                // Timed non-assignment events read the same keys as their whole-day counterpart,
                // with the two-step conversion for both times.
                if (jsonObject.has("comments")) {
                    model.comments = jsonObject.get("comments").asString
                }
                if(jsonObject.has("start_time")) {
                    if (!jsonObject.get("start_time").isJsonNull) {
                        model.start_time = convertUtcDateToLocal(parseUtcToDateTime(jsonObject.get("start_time").asString))
                    }
                }
                if(jsonObject.has("end_time")) {
                    if (!jsonObject.get("end_time").isJsonNull) {
                        model.end_time = convertUtcDateToLocal(parseUtcToDateTime(jsonObject.get("end_time").asString))
                    }
                }
                if (jsonObject.has("category_color")) {
                    model.category_color = jsonObject.get("category_color").asString
                }
            }
        }

        // Read for every event regardless of type or whole-day flag, and only when the key exists.
        if (jsonObject.has("employee_id")) {
            model.employee_id = jsonObject.get("employee_id").asInt
        }

        if(jsonObject.has("employee_name"))
            model.employee_name = jsonObject.get("employee_name").asString

        if(jsonObject.has("approval_status"))
            model.approval_status = jsonObject.get("approval_status").asString

        if(jsonObject.has("entry_by"))
            model.entry_by = jsonObject.get("entry_by").asInt

        if(jsonObject.has("is_treated"))
            model.is_treated = jsonObject.get("is_treated").asBoolean

        if(jsonObject.has("is_paid"))
            model.is_paid = jsonObject.get("is_paid").asBoolean

        // Returned even if no key matched, with every field then at its default.
        return model
    }

}
