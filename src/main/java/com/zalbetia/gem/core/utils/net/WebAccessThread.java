/*
 * Runs one HTTP request on a background thread through AsyncTask and hands the ConnectResult to a
 * callback on the UI thread. Optional listeners fire before the request on the calling thread, at
 * the start of the background work, and on cancellation. Headers and listeners are read when the
 * task runs, so they must be set before executing. executeSafe runs tasks on a shared fixed pool
 * so several requests can proceed in parallel.
 */
package com.zalbetia.gem.core.utils.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.zalbetia.gem.core.utils.net.HttpConnectionHelper.ConnectResult;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WebAccessThread extends AsyncTask<Map<String, Object>, Integer, ConnectResult> {

    private final String requestUrl;
    private final boolean isByPost;
    private final WebAccessResponse responseCallback;
    /**
     * Optional; null means no extra request headers.
     */
    private Map<String,String> headers;

    public WebAccessThread(String url, boolean isByPost, WebAccessResponse response) {
        this.requestUrl = url;
        this.isByPost = isByPost;
        this.responseCallback = response;
    }

    public void setCustomerHeaders(Map<String,String> header) {
        this.headers = header;
    }

    public void setPreExecuteListener(TaskPreExecute preExecuteListener) {
        this.preExecuteListener = preExecuteListener;
    }

    public void setTaskCancelListener(TaskCancel taskCancelListener) {
        this.taskCancelListener = taskCancelListener;
    }

    public void setDoInBackgroundListener(TaskDoInBackground doInBackgroundListener) {
        this.doInBackgroundListener = doInBackgroundListener;
    }

    private TaskPreExecute preExecuteListener;
    private TaskCancel taskCancelListener;
    private TaskDoInBackground doInBackgroundListener;

    public interface TaskPreExecute{
        void onTaskPreExecute();
    }

    public interface TaskCancel{
        void onTaskCancel();
    }

    public interface TaskDoInBackground{
        void onTaskDoInBackground();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(preExecuteListener != null) {
            preExecuteListener.onTaskPreExecute();
        }
    }

    /**
     * Only the first map passed at execution is used as the request parameters. Passing none sends
     * the request without parameters.
     */
    @Override
    protected ConnectResult doInBackground(Map<String, Object>... params) {

        // This listener runs on the worker thread, not the UI thread.
        if(doInBackgroundListener != null) {
            doInBackgroundListener.onTaskDoInBackground();
        }
        Map<String, Object> httpParams = null;
        if (params != null && params.length > 0) {
            httpParams = params[0];
        }

        if (isByPost) {
            return HttpConnectionHelper.post(requestUrl, httpParams, headers);
        } else {
            return HttpConnectionHelper.get(requestUrl, httpParams, headers);
        }
    }

    @Override
    protected void onPostExecute(ConnectResult connectResult) {

        super.onPostExecute(connectResult);
        // Runs on the UI thread. After a failed request, connectResult carries code -1 and a null
        // body.
        if (responseCallback != null) {
            responseCallback.onResponse(connectResult);

        }
    }

    /**
     * Called instead of onPostExecute when the task is cancelled, so responseCallback is not
     * notified in that case.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if(taskCancelListener != null){
            taskCancelListener.onTaskCancel();
        }

    }
    /**
     * 线程池
     */

    private static int POOL = Runtime.getRuntime().availableProcessors();
    static {
        // Pool size is the processor count capped at 20, e.g. 8 cores give 8 threads. The pool is
        // created once and shared by all instances.
        if (POOL >= 20) {
            POOL = 20;
        }
    }
    private static final ExecutorService THREAD_POOL = Executors.newFixedThreadPool(POOL);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AsyncTask<Map<String, Object>, Integer, ConnectResult> executeSafe(Map<String, Object>... params) {

        // From API 11 on, tasks run in parallel on the shared pool rather than on the default
        // serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(THREAD_POOL , params);
        } else {
            return execute(params);
        }
    }

    public interface WebAccessResponse {

        void onResponse(ConnectResult cr);
    }
}
