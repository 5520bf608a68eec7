/*
 * Holds three process-wide thread pools, for core requests, tracker work and IO, and routes tasks
 * to them through static execute and submit methods. The static initializer calls init() when the
 * class loads. init() sizes the core-request and IO pools from the processor count plus a
 * memory-based increment, and fixes the tracker pool at eight threads. Each pool has a bounded
 * queue and a rejection handler that logs, bumps a test counter and then notifies or cancels the
 * dropped task. The init methods can be called again later to swap in a pool of another size, and
 * every helper reads whichever pool reference is current at call time.
 */
package com.dravivan.sdk.utils.async;

import android.os.Looper;

import com.dravivan.sdk.test.TestLoadCounter;
import com.dravivan.sdk.utils.ApplicationUtil;
import com.dravivan.sdk.utils.DefaultThreadFactory;
import com.dravivan.sdk.utils.device.DeviceUtil;
import com.dravivan.sdk.utils.log.DeveloperLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MatExecutor {
    /**
     * Each init call reassigns these references; later submissions go to the new pool, while tasks
     * already queued stay with the previous executor.
     */
    private static ThreadPoolExecutor mCoreReqExecutor;
    private static ThreadPoolExecutor mTrackerExecutor;
    private static ThreadPoolExecutor mIOExecutor;
    /**
     * Extra threads added to max(4, cores); it stays 0 when init ran on the main thread or the
     * memory reading fell in the lowest band.
     */
    private static volatile int increasePollSize;

    private MatExecutor() {
    }

    static {
        // Runs on whichever thread first loads the class, and that thread decides whether the
        // memory-based increment is computed.
        init();
    }

    public static void init() {
        // Skips only once a positive increment was computed; while it is 0, each call rebuilds all
        // three pools.
        if (increasePollSize > 0){
            return;
        }

        // On the main thread the memory lookup is skipped, so the increment stays 0.
        if (Looper.myLooper() != Looper.getMainLooper()){
            increasePollSize = increasePollSize();
        }

        // Example: 8 cores and a memory reading of 4000 give max(4, 8) + 4 = 12 threads for both
        // the core-request and IO pools, while 2 cores on the main thread give 4.
        int count = Math.max(4, Runtime.getRuntime().availableProcessors()) + increasePollSize;

        // request core
        initCoreReqExecutor(count, count, 256);

        // tracker
        initTrackerExecutor(8, 8, 128);

        // io thread
        initIOExecutor(count, count, 512);
    }

    public static void initCoreReqExecutor(int core, int max, int queue) {
        // Every call in this document passes core equal to max, so the pool never grows past core;
        // once those threads are busy, work waits in the queue, and once the queue is full the
        // handler below receives the task.
        mCoreReqExecutor = new ThreadPoolExecutor(
                core,
                max,
                60L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queue),
                new DefaultThreadFactory("dravivan-core-req"));
        // Lets even core threads exit after 60 idle seconds, so an unused pool holds no threads.
        mCoreReqExecutor.allowCoreThreadTimeOut(true);
        mCoreReqExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                DeveloperLog.LogD("MatExecutor", "core execute rejected");
                TestLoadCounter.threadPollRejected++;

                // Tasks passed to execute that implement RejectRunnable are told they were
                // dropped; submit wraps tasks in a FutureTask, so those land in the Future branch;
                // any other plain Runnable is only logged and lost.
                if (r instanceof RejectRunnable){
                    ((RejectRunnable) r).rejected();
                } else if (r instanceof Future) {
                    // A submitted task: cancelling ends its Future's get() at once.
                    ((Future<?>) r).cancel(false);
                }
            }
        });
    }

    //tracker
    public static void initTrackerExecutor(int core, int max, int queue) {
        // ArrayBlockingQueue allocates its full capacity up front, so the tracker queue size is
        // fixed at creation.
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(queue);
        mTrackerExecutor = new ThreadPoolExecutor(
                core,
                max,
                60L,
                TimeUnit.SECONDS,
                workQueue,
                new DefaultThreadFactory("dravivan-work"),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        DeveloperLog.LogD("MatExecutor", "Tracker execute rejected");
                        TestLoadCounter.threadPollRejected2++;

                        if (r instanceof RejectRunnable) {
                            ((RejectRunnable) r).rejected();
                        } else if (r instanceof Future) {
                            ((Future<?>) r).cancel(false);
                        }
                    }
                });
        mTrackerExecutor.allowCoreThreadTimeOut(true);
    }

    //IO
    public static void initIOExecutor(int core, int max, int queue) {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(queue);

        mIOExecutor = new ThreadPoolExecutor(core,
                max,
                60L,
                TimeUnit.SECONDS,
                workQueue,
                new DefaultThreadFactory("dravivan-io"));
        mIOExecutor.allowCoreThreadTimeOut(true);
        mIOExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                DeveloperLog.LogD("MatExecutor", "io execute rejected");
                TestLoadCounter.threadPollRejected3++;

                if (r instanceof RejectRunnable){
                    ((RejectRunnable) r).rejected();
                } else if (r instanceof Future) {
                    ((Future<?>) r).cancel(false);
                }
            }
        });
    }

    /**
     * Maps the DeviceUtil.getTotalMemory reading to extra threads; each band's upper bound is
     * inclusive, so 3072 gives 2 and 3073 gives 4, and 1800 or below, including 0 or a negative
     * reading, gives 0.
     */
    private static int increasePollSize(){
        int totalMemory = DeviceUtil.getTotalMemory(ApplicationUtil.getInstance().getApplicationContext());
        int count = 0;

        if (totalMemory > 1800 && totalMemory <= 3072){
            count = 2;
        }else if (totalMemory > 3072 && totalMemory <= 4096){
            count = 4;
        }else if (totalMemory > 4096 && totalMemory <= 6144){
            count = 6;
        }else if (totalMemory > 6144 && totalMemory <= 8192){
            count = 8;
        }else if (totalMemory > 8192 && totalMemory <= 12 * 1024){
            count = 10;
        }else if (totalMemory > 12 * 1024){
            count = 12;
        }
        return count;
    }

    /**
     * Fire-and-forget: it returns silently when the pool is missing, and the catch swallows what
     * execute throws, such as a NullPointerException for a null task; a full pool is handled by
     * the rejection handler, not here.
     */
    public static void executeCoreReq(Runnable runnable){
        if (mCoreReqExecutor == null){
            return;
        }
        try {
            mCoreReqExecutor.execute(runnable);
            DeveloperLog.LogD("MatExecutor", "executeCoreReq");
        } catch (Throwable e){
        }
    }

    public static void executeIO(Runnable runnable) {
        if (mIOExecutor == null) {
            return;
        }

        try {
            mIOExecutor.execute(runnable);
            DeveloperLog.LogD("MatExecutor", "executeIO");
        } catch (Throwable e) {
        }
    }

    /**
     * Returns null when the pool is missing or submit throws; when the pool is full the handler
     * cancels the FutureTask, so the caller gets a non-null Future that is already cancelled.
     */
    public static Future<?> submitIO(Runnable runnable) {
        if (mIOExecutor == null) {
            return null;
        }
        DeveloperLog.LogD("MatExecutor", "submitIO-Runnable");
        try {
            return mIOExecutor.submit(runnable);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Same null and cancellation rules as the Runnable overload; get() on a rejected task throws
     * CancellationException.
     */
    public static <T> Future<T> submitIO(Callable<T> callable) {
        if (mIOExecutor == null) {
            return null;
        }

        DeveloperLog.LogD("MatExecutor", "submitIO-Callable");
        try {
            return mIOExecutor.submit(callable);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Runs on the tracker pool with the same silent-drop behavior as executeCoreReq.
     */
    public static void executeTracker(Runnable runnable) {
        if (mTrackerExecutor == null) {
            return;
        }

        try {
            mTrackerExecutor.execute(runnable);
            DeveloperLog.LogD("MatExecutor", "executeTracker");
        } catch (Throwable e) {
        }

    }

    public static Future<?> submitTracker(Runnable runnable) {
        if (mTrackerExecutor == null) {
            return null;
        }
        DeveloperLog.LogD("MatExecutor", "submitTracker");
        try {
            return mTrackerExecutor.submit(runnable);
        } catch (Throwable e) {
            return null;
        }

    }

    /**
     * Report tasks share the tracker pool, and with the default setup its 128-slot queue, with
     * executeTracker and submitTracker.
     */
    public static <T> Future<T> submitReport(Callable<T> callable) {
        if (mTrackerExecutor == null) {
            return null;
        }
        DeveloperLog.LogD("MatExecutor", "submitReport-Callable");
        try {
            return mTrackerExecutor.submit(callable);
        } catch (Throwable e) {
            return null;
        }
    }
}
