/*
 * Parses a schedule entry (type, all-day flag, start and stop time) from JSON and shortens both
 * times from HH:mm:ss to HH:mm. The entry moves between Android components as a Bundle inside a
 * Parcel: writeToParcel writes it, and CREATOR reads it back through the private Parcel
 * constructor.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule implements IJSONSerializable,Parcelable {

    private String type;
    private boolean allDay;
    private String startHour;
    private String stopHour;

    private static class ScheduleTags{

        public static final String TYPE = "type";
        public static final String ALL_DAY = "all_day";
        public static final String START_HOUR = "start_hour";
        public static final String STOP_HOUR = "stop_hour";

    }

    public Schedule(){

    }

    public String getType() {
        return type;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getStopHour() {
        return stopHour;
    }

    @Override
    public boolean initialize(JSONObject jsonObject) {

        try {
            type = jsonObject.getString(ScheduleTags.TYPE);
            allDay = jsonObject.getBoolean(ScheduleTags.ALL_DAY);
            startHour = jsonObject.getString(ScheduleTags.START_HOUR);
            // A missing stop_hour becomes "00:00:00", which the formatting below shortens to
            // "00:00".
            stopHour = jsonObject.optString(ScheduleTags.STOP_HOUR, "00:00:00");
            
            // Reduce the hours from HH:mm:ss to HH:mm
            try {
                DateFormat parser = new SimpleDateFormat("HH:mm:ss");

                DateFormat formatter = new SimpleDateFormat("HH:mm");
				
				// "09:30:00" is parsed and reformatted as "09:30". If startHour fails to parse,
				// both hours keep their raw text; if only stopHour fails, startHour is already
				// shortened.
				Date date = parser.parse(startHour);
	            startHour = formatter.format(date);
	            // An explicitly empty stop_hour stays "" instead of going through the parser.
	            if(!stopHour.equals("")){
		            date = parser.parse(stopHour);
		            stopHour = formatter.format(date);
	            }
			} catch (ParseException e) {
				e.printStackTrace();
			}
            
            
            
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a missing or wrongly typed type, all_day or start_hour returns false; a time
            // that fails to parse still returns true.
            return false;
        }

        return true;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(this.getClass().getClassLoader());
        bundle.putString(ScheduleTags.TYPE,this.type);
        bundle.putBoolean(ScheduleTags.ALL_DAY,this.allDay);
        bundle.putString(ScheduleTags.START_HOUR,this.startHour);
        bundle.putString(ScheduleTags.STOP_HOUR,this.stopHour);
        parcel.writeBundle(bundle);

    }

    /**
     * Reads back the same four ScheduleTags keys that writeToParcel stores.
     */
    private Schedule(Parcel parcel){
        Bundle bundle = parcel.readBundle();
        bundle.setClassLoader(this.getClass().getClassLoader());

        this.type = bundle.getString(ScheduleTags.TYPE);
        this.allDay = bundle.getBoolean(ScheduleTags.ALL_DAY);
        this.startHour = bundle.getString(ScheduleTags.START_HOUR);
        this.stopHour = bundle.getString(ScheduleTags.STOP_HOUR);
    }

    public static final Parcelable.Creator<Schedule> CREATOR
            = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

}
