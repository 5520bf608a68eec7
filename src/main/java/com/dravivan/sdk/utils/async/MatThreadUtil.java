/*
 * Gives the SDK one shared set of three Handlers: two on its own HandlerThreads and one on the
 * app's main looper. The holder class creates the instance lazily on the first getInstance() call,
 * and that call starts both background threads, which are never quit. Each target offers
 * run-now-or-post, delayed post and removal, and the run-now path executes inline only when the
 * caller is already on that target's looper.
 */
package com.dravivan.sdk.utils.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dravivan.sdk.utils.crash.CrashUtil;

public class MatThreadUtil {
    private static class InnerHolder{
        /**
         * Class initialization of the holder makes creation happen once, on first access, without
         * explicit locking.
         */
        public static final MatThreadUtil instance = new MatThreadUtil();
    }

    public static MatThreadUtil getInstance() {
        return InnerHolder.instance;
    }

    private final Handler matMainHandler;
    private final Handler matWorkHandler;
    private final Handler uiHandler;

    private MatThreadUtil(){
        HandlerThread matMainThread = new HandlerThread("dravivan-main");
        matMainThread.start();

        HandlerThread matWorkThread = new HandlerThread("dravivan-work");
        matWorkThread.start();

        // getLooper() blocks until the started thread has prepared its looper, so the handler is
        // always bound to a live looper.
        matMainHandler = new Handler(matMainThread.getLooper());

        matWorkHandler = new Handler(matWorkThread.getLooper());

        uiHandler = new Handler(Looper.getMainLooper());
    }

    //dravivan-main
    public void runOnMatThread(Runnable runnable) {
        // Runs inline only on the dravivan-main thread itself, catching and reporting exceptions;
        // from any other thread the task is queued, and its exceptions are not caught here.
        if (Looper.myLooper() == matMainHandler.getLooper()) {
            try {
                runnable.run();
            } catch (Exception e) {
                CrashUtil.getSingleton().reportSDKException(e, "runOnMainThread");
            }
        } else {
            matMainHandler.post(runnable);
        }
    }

    public void runOnMatThread(Runnable runnable, long delayMs) {
        if (runnable == null) return;
        // Always queues, even when called from the target thread; a null task is ignored.
        matMainHandler.postDelayed(runnable, delayMs);
    }

    public void removeFromMatThread(Runnable runnable) {
        if (runnable == null) return;
        // Removes only pending posts of this exact Runnable instance; a run already started or
        // finished is unaffected.
        matMainHandler.removeCallbacks(runnable);
    }

    //dravivan-work
    public void runOnWorkThread(Runnable runnable) {
        if (Looper.myLooper() == matWorkHandler.getLooper()) {
            try {
                runnable.run();
            } catch (Exception e) {
                CrashUtil.getSingleton().reportSDKException(e, "runOnWorkThread");
            }
        } else {
            matWorkHandler.post(runnable);
        }
    }

    public void runOnWorkThread(Runnable runnable, long delayMs) {
        if (runnable == null) return;
        matWorkHandler.postDelayed(runnable, delayMs);
    }

    public void removeFromWorkThread(Runnable runnable) {
        if (runnable == null) return;
        matWorkHandler.removeCallbacks(runnable);
    }

    //UI
    public void runOnUiThread(Runnable runnable) {
        // The same inline-or-post rule as the other targets, checked against the app's main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                runnable.run();
            } catch (Exception e) {
                CrashUtil.getSingleton().reportSDKException(e, "runOnUiThread");
            }
        }else{
            uiHandler.post(runnable);
        }
    }

    public void runOnUiThread(Runnable runnable, long delayMs) {
        if (runnable == null) return;
        uiHandler.postDelayed(runnable, delayMs);
    }

    public void removeFromUIThread(Runnable runnable) {
        if (runnable == null) return;
        uiHandler.removeCallbacks(runnable);
    }
}
