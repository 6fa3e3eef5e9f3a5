/*
 * Builds one shared Gson that maps Java field names to lower-case, underscore-separated JSON keys,
 * with custom adapters for Joda DateTime and two attachment date types. A DateTime is written as a
 * string that holds a JSON object with the wall-clock date, the zone ID and a zero type. It is
 * read back from either that string form or a plain object. The two attachment converters read
 * seconds, which may be fractional, and pass whole milliseconds to AttachmentModel constructors.
 * Each converter parses its helper model through get(), which builds the instance lazily on its
 * first call.
 */
package com.symezo.android.utils;

import com.symezo.android.api.models.AttachmentModel;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class GsonInstance {

    private static Gson sGson;

    /**
     * Creates the instance on the first call under a class lock. The second null check inside the
     * lock stops two threads that both saw null from each building one.
     */
    public static Gson get() {
        if (sGson == null) {
            synchronized (GsonInstance.class) {
                if (sGson == null)
                    sGson = new GsonBuilder()
                            .registerTypeAdapter(
                                    new TypeToken<DateTime>(){}.getType(),
                                    new DateTimeConverter())
                            .registerTypeAdapter(
                                    new TypeToken<AttachmentModel.DueDateData.DateData>(){}.getType(),
                                    new DueDateDataDateDataConverter())
                            .registerTypeAdapter(
                                    new TypeToken<AttachmentModel.DateTimeData.DateData>(){}.getType(),
                                    new DateTimeDataDateDataConverter())
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .create();
            }
        }
        return sGson;
    }

    public static class DateTimeConverter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

        /**
         * The pattern has no zone part, so parsing yields wall-clock fields in the default zone.
         * deserialize then replaces that zone with the stored one.
         */
        private DateTimeFormatter mDateTimeFormatter = new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd HH:mm:ss")
                .toFormatter();

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            DateModel dateModel = new DateModel();
            // Formats the wall-clock fields of src in its own zone, and the zone written below
            // is that same zone.
            dateModel.date = src.toString(mDateTimeFormatter);
            dateModel.timezone_type = 0;
            dateModel.timezone = src.getZone().getID();

            // The model is turned into JSON text and wrapped as a primitive, so the field holds a
            // quoted JSON object rather than a nested object.
            return new JsonPrimitive(GsonInstance.get().toJson(dateModel));
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            DateTime dateTime;
            // Accepts both the string-wrapped form written by serialize and a plain nested object.
            DateModel dateModel = json.isJsonPrimitive()
                    ? GsonInstance.get().fromJson(json.getAsString(), DateModel.class)
                    : GsonInstance.get().fromJson(json, DateModel.class);

            try {
                DateTime dateTimeWithOutZone = DateTime.parse(dateModel.date, mDateTimeFormatter);
                // withZoneRetainFields keeps the parsed fields and only changes the zone. A value
                // of 10:00 read in the default zone stays 10:00 in the stored zone, which moves
                // the instant.
                dateTime = dateTimeWithOutZone.withZoneRetainFields(DateTimeZone.forID(dateModel.timezone));
            } catch (Throwable ignored) {
                // Any failure here yields the current time instead of an error. Examples are a
                // null date, an unknown zone ID, or text that does not match the pattern.
                dateTime = new DateTime();
            }
            return dateTime;
        }
        private static class DateModel {
            public String date;
            public String timezone;
            public int timezone_type;
        }
    }

    public static class DueDateDataDateDataConverter implements JsonDeserializer<AttachmentModel.DueDateData.DateData> {

        @Override
        public AttachmentModel.DueDateData.DateData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // DateDataModel is not a registered type, so this parse does not call back into the
            // converter. With the naming policy, its fields read the due_date and event_title
            // keys.
            DateDataModel dateDataModel = GsonInstance.get().fromJson(json, DateDataModel.class);
            // The fractional seconds are dropped before scaling: a due_date of 1500000000.7
            // becomes 1500000000000 ms.
            long datetimeMilli = (long) Math.floor(dateDataModel.dueDate) * 1000;
            return new AttachmentModel.DueDateData (
                    datetimeMilli,
                    dateDataModel.eventTitle
            ).dueDate;
        }

        private static class DateDataModel {
            private double dueDate;
            private String eventTitle;
        }
    }

    private static class DateTimeDataDateDataConverter implements JsonDeserializer<AttachmentModel.DateTimeData.DateData> {

        @Override
        public AttachmentModel.DateTimeData.DateData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The naming policy maps these fields to the datetime, recurring_type, recurring_rule
            // and event_title keys.
            DateDataModel dateDataModel = GsonInstance.get().fromJson(json, DateDataModel.class);
            // Truncates the same way as the due-date converter. A missing datetime key leaves 0.0,
            // which gives 0 ms.
            long datetimeMilli = (long) Math.floor(dateDataModel.datetime) * 1000;
            return new AttachmentModel.DateTimeData(
                    datetimeMilli,
                    dateDataModel.recurringType,
                    dateDataModel.eventTitle,
                    dateDataModel.recurringRule
            ).datetime;
        }

        private static class DateDataModel {
            private double datetime;
            private int recurringType;
            private String recurringRule;
            private String eventTitle;
        }
    }
}
