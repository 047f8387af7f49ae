/*
 * Models a ticket payload: activity and validity values, creation time, hash, an optional active
 * expiration time and a list of daily colors. fromJson builds it from a server JSON string, and
 * the Parcelable methods carry it between components. The static helpers compare its dates with
 * the current time. Dates are parsed with DateUtils.DATE_HOUR_MINUTE_FORMAT, and the valid values
 * of the payload and of each color are added as seconds through DateUtils.addSeconds.
 * getCurrentColor and getExpiryCalendar take the payload as an argument rather than working on
 * this.
 */
package no.dalletro.mobileticket.data.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import no.dalletro.util.DateUtils;
import no.dalletro.util.StringUtils;
import no.dalletro.util.ToastHelper;
import no.dalletro.mobileticket.konkurrenten.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Payload implements Parcelable {
    public int type;
    public int valid;
    public int active;
    public String creation;
    public String hash;
    public ArrayList<DailyColors> colors;

    /**
     * Formatted value of the "active_expiration_time" JSON property
     */
    private String activeExpirationTime;

    public Payload() {
        colors = new ArrayList<DailyColors>();
    }

    /**
     * Reads in the same order writeToParcel writes, including the private activeExpirationTime, so
     * both must change together.
     */
    Payload(Parcel parcel) {
        type = parcel.readInt();
        valid = parcel.readInt();
        active = parcel.readInt();
        creation = parcel.readString();
        hash = parcel.readString();
        colors = parcel.createTypedArrayList(DailyColors.CREATOR);
        activeExpirationTime = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(valid);
        parcel.writeInt(active);
        parcel.writeString(creation);
        parcel.writeString(hash);
        parcel.writeTypedList(colors);
        parcel.writeString(activeExpirationTime);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValid() {
        return valid;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getCreation() {
        return creation;
    }

    public void setCreation(String creation) {
        this.creation = creation;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public ArrayList<DailyColors> getColors() {
        return colors;
    }

    public String getActiveExpirationTime() {
        return activeExpirationTime;
    }

    public static Payload fromJson(String json) throws JSONException {
        Payload payload = new Payload();
        JSONObject jsonObj = new JSONObject(json);

        // The opt calls give 0 or an empty string for a missing key instead of failing.
        payload.setActive(jsonObj.optInt("active"));
        payload.setValid(jsonObj.optInt("valid"));
        payload.setCreation(jsonObj.optString("creation"));
        payload.setHash(jsonObj.optString("hash"));

        String expirationTime = jsonObj.optString("active_expiration_time");
        // optString returns a JSON null or false as the text "null" or "false", so both are
        // filtered here. In those cases, and when the value is empty, activeExpirationTime stays
        // null.
        if (!StringUtils.isEmpty(expirationTime) && !expirationTime.equalsIgnoreCase("false") && !expirationTime.equalsIgnoreCase("null")) {
            payload.activeExpirationTime = Ticket.formatDateTime(expirationTime);
        }

        // getJSONArray throws JSONException when "colors" is missing or is not an array, so such a
        // payload fails fromJson as a whole.
        JSONArray array = jsonObj.getJSONArray("colors");
        if(array != null) {
            int arraySize = array.length();

            for (int i = 0; i < arraySize; i++) {
                JSONObject object = array.getJSONObject(i);
                DailyColors dailyColors = new DailyColors();
                dailyColors.setDate(object.optString("date"));
                dailyColors.setHex(object.optString("hex"));
                dailyColors.setValid(object.optInt("valid"));

                payload.getColors().add(dailyColors);
            }
        }

        return payload;
    }

    /**
     * Returns the hex of the first color entry that still matches now, in list order. An entry
     * whose date cannot be parsed is skipped. Returns "" when the list is empty or no entry matches.
     */
    public static String getCurrentColor(Payload payload) {
        String currentColor = "";
        DailyColors color;

        for (int i = 0, listSize = payload.getColors().size(); i < listSize; i++) {
            color = payload.getColors().get(i);
            Calendar systemDate = Calendar.getInstance(TimeZone.getDefault());
            // Cloned because clearTimeOfDay changes the calendar it is given, and systemDate must
            // stay at the current time.
            Calendar startOfToday = Payload.clearTimeOfDay((Calendar) systemDate.clone());

            String dateTimeString = color.getDate();
            int validDuration = color.getValid();

            Date date = null;
            try {
                date = DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(dateTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            Calendar dateValidFrom = Calendar.getInstance();
            dateValidFrom.setTime(date);
            Calendar dateValidTo = DateUtils.addSeconds(dateValidFrom, validDuration);

            // Now is checked against the end of the window and against midnight today; the entry's
            // start is not compared. For example, a color dated today 08:00 with valid 3600 ends
            // at 09:00, so it matches at 08:30 but not at 09:01.
            if (systemDate.after(startOfToday) && (systemDate.before(dateValidTo) || systemDate.equals(dateValidTo))) {
                currentColor = color.getHex();
                break;
            }
        }

        return currentColor;
    }

    /**
     * Internal state 0 compares now with the payload creation time, and state 1 with the ticket
     * activation time. The result is false only while now is still before that time. Any other
     * state returns true, and an unparsable date throws ParseException.
     */
    public boolean isCurrentlyValid(Ticket ticket) throws ParseException {
        boolean status = true;
        Calendar currentCal = Calendar.getInstance();

        if (ticket.getInternalState() == 0) {
            Calendar parsedCal = Calendar.getInstance();
            parsedCal.setTime(DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(getCreation()));
            if (currentCal.before(parsedCal)) status = false;
        } else if (ticket.getInternalState() == 1) {
            Calendar parsedActiveCal = Calendar.getInstance();
            parsedActiveCal.setTime(DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(ticket.getActivationTime()));
            if (currentCal.before(parsedActiveCal)) status = false;
        }

        return status;
    }

    /**
     * Changes the given calendar in place and returns that same object.
     */
    public static Calendar clearTimeOfDay(Calendar calendarWithTime) {
        calendarWithTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarWithTime.set(Calendar.MINUTE, 0);
        calendarWithTime.set(Calendar.SECOND, 0);
        calendarWithTime.set(Calendar.MILLISECOND, 0);

        return calendarWithTime;
    }

    public static Calendar getExpiryCalendar(Context ctx, Payload payload, boolean finishAfterError) {
        String creationTime = payload.getCreation();
        Date date = null;

        try {
            date = DateUtils.DATE_HOUR_MINUTE_FORMAT.parse(creationTime);
        } catch (ParseException e) {
            // A parse failure shows a toast. When finishAfterError is true, ctx is cast to
            // Activity, so it must be one.
            ToastHelper.showToast(ctx, ctx.getString(R.string.title_general_error), ctx.getString(R.string.dialog_error_application_security_error_message), ctx.getResources().getDrawable(R.drawable.ic_warning));

            if (finishAfterError) {
                ((Activity)ctx).finish();
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // valid is the lifetime in seconds, counted from the creation time.
        int expiresIn = payload.getValid();

        return DateUtils.addSeconds(calendar, expiresIn);
    }

    public static final Parcelable.Creator CREATOR = new PayloadCreator();
}
