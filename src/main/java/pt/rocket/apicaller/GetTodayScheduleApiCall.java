/*
 * Fetches the schedule and hands the entire response object, not its "data" array, to
 * VentureSchedule.initialize. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

import pt.rocket.framework.objects.VentureSchedule;

public class GetTodayScheduleApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static String API_URL = "configuration/getschedule";
    private static GetTodayScheduleApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetTodayScheduleApiCall() {
        super(API_URL);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        VentureSchedule ventureSchedule = new VentureSchedule();
        // No JSON exception is caught here, so how bad input is handled depends entirely on
        // VentureSchedule.initialize.
        ventureSchedule.initialize(json_creations);
        return ventureSchedule;
    }

    public static GetTodayScheduleApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetTodayScheduleApiCall();
        }
        return singleton;
    }
}
