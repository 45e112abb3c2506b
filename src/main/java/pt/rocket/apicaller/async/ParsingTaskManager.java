package pt.rocket.apicaller.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.ErrorCode;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.services.ServiceManager;

/**
 * Implements a singleton Thread Pool to do asynchronous work outside UI
 * Thread.
 */
public class ParsingTaskManager {

    private static ParsingTaskManager mInstance;

    private final ThreadPoolExecutor mDecodeThreadPool;

    private final static int KEEP_ALIVE_TIME = 1;

    private static int NUMBER_OF_CORES = Runtime.getRuntime()
            .availableProcessors();

    // Sets the Time Unit to seconds
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread, whichever pool
     * thread called addMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {

        /*
         * handleMessage() defines the operations to perform when the Handler
         * receives a new Message to process.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message inputMessage) {
            // Messages carrying any other object are dropped without a callback.
            if (inputMessage.obj instanceof RequestResponse) {
                RequestResponse<Object> requestObject = (RequestResponse<Object>) inputMessage.obj;
                if (requestObject.mListener != null) {
                    // 200 marks a successfully completed request
                    if (inputMessage.what == 200) {
                        requestObject.mListener.onSuccess(requestObject.mResponse);

                    } else {
                        // On ACCESS_DENIED the customer is reset and the session-expire listener
                        // is told before onFail runs, so the listener's failure handling already
                        // sees a logged-out state.
                        if (requestObject.mError != null && requestObject.mError.getCode() ==
                                ErrorCode.ACCESS_DENIED) {
                                Log.d("analytics", "we must log out the user");
                                ServiceManager.CustomerService().resetCustomer();
                                if(ServiceManager.getOnSessionExpireListener() != null) {
                                	ServiceManager.getOnSessionExpireListener().onSessionExpire();
                                }
                        }
                        requestObject.mListener.onFail(requestObject.mError);
                    }
                }

            }

        }
    };

    /**
     * Carries one listener with its response or error from a worker thread to the main-thread
     * handler. Not static, so it needs a ParsingTaskManager instance.
     */
    private class RequestResponse<T> {

        private BaseApiCaller.onCompletedListerner<T> mListener;

        private T mResponse;

        private ApiError mError;

        public RequestResponse(BaseApiCaller.onCompletedListerner<T> listener, T response,
                ApiError error) {
            mListener = listener;
            mResponse = response;
            mError = error;
        }
    }

    /**
     * Constructs the thread pool used to run parsing tasks.
     */

    private ParsingTaskManager() {
        // Core and max size are both the core count, and the LinkedBlockingQueue is unbounded.
        // Extra tasks wait in the queue instead of starting new threads, and execute does not
        // reject them for lack of room.
        mDecodeThreadPool = new ThreadPoolExecutor(
                NUMBER_OF_CORES, // Initial pool size
                NUMBER_OF_CORES, // Max pool size
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Returns the ParsingTaskManager object
     * 
     * @return The global ParsingTaskManager object
     */
    public static ParsingTaskManager getInstance() {

        // If the singleton hasn't been created yet, create the object.
        if (mInstance == null) {
            mInstance = new ParsingTaskManager();
        }

        return mInstance;
    }

    /**
     * Runs the task on a pool thread. Results must go back through addMessage to reach the UI
     * thread.
     */
    public void addParsingTask(Runnable parsingTask) {
        mDecodeThreadPool.execute(parsingTask);
    }

    /**
     * Add a message do handler to be sent to UI thread.
     * 
     * @param <T>
     *            Indicate the class type this generic will suport.
     * @param listener
     *            Indicate the observer waiting for the request completion.
     * @param what
     *            Indicate the message status.
     * @param response
     *            Indicate the generic object containing response.
     * @param error
     *            Indicate the a possible error that occurs on request
     *            processi.
     */
    public <T> void addMessage(BaseApiCaller.onCompletedListerner<T> listener, int what,
            T response, ApiError error) {
        RequestResponse<T> requestObject = new RequestResponse<T>(listener,
                response, error);
        // "what" is the status the handler checks: 200 calls onSuccess, and any other value calls
        // onFail with the error.
        handler.obtainMessage(what, requestObject).sendToTarget();
    }
}
