/*
 * Fetches today's schedule on request and answers openness from the stored VentureSchedule. A new
 * request is skipped while one is running; both callbacks clear isRunning, and only success sets
 * hasSchedule.
 */
package pt.rocket.services;

import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.apicaller.GetTodayScheduleApiCall;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.VentureSchedule;

public class ServiceGetTodaySchedule extends ServiceBase {

	/**
	 * Null until the first getTodaySchedule call; then a blank VentureSchedule until a response
	 * replaces it.
	 */
	private VentureSchedule schedule;
        /**
         * Set on the first success and never reset, so it can stay true while schedule is a blank
         * one from a later request.
         */
        private boolean hasSchedule = false;

	public ServiceGetTodaySchedule() {
	}
        
        public boolean hasSchedule(){
            return hasSchedule;
        }
        
        /**
         * Reads the stored schedule, which is null before getTodaySchedule is first called.
         */
        public boolean isFoodPandaOpen(){
            return this.schedule.isOpened();
        }
        
        /**
         * Returns true without a request if one is running; otherwise replaces the schedule with a
         * blank one and returns makeCall's result. A failure keeps that blank schedule and records
         * the error.
         */
        public boolean getTodaySchedule(){
            boolean valid = true;
            if(!isRunning) {
                isRunning = true;
                this.schedule = new VentureSchedule();
                valid = GetTodayScheduleApiCall.getSingleton().makeCall(new HashMap<String,String>(),  new BaseApiCaller.onCompletedListerner<Object>() {

                                                                                @Override
                                                                                public void onSuccess(Object obj) {
                                                                                    ServiceGetTodaySchedule.this.schedule = (VentureSchedule) obj;
                                                                                    hasSchedule = true;
                                                                                    isRunning = false;
                                                                                }

                                                                                @Override
                                                                                public void onFail(ApiError obj) {
                                                                                    isRunning = false;
                                                                                    apiError = obj;
                                                                                }
                });
            }
            return valid;
        }

}
