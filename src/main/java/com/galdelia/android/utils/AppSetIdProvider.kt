/*
 * Reads the Play Services AppSet ID and its scope entirely through reflection, so the class runs
 * whether or not the AppSet library is on the classpath. All work happens during construction:
 * initialize probes for the AppSet class, fetchAppSetId gets a client and task, attaches proxy
 * listeners and blocks the calling thread for up to two seconds on a latch, then parseAppSetIdInfo
 * fills both public properties. Every failure is logged and swallowed, so callers only ever see
 * null or filled values.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Retrieves the AppSet ID from Google Play Services using reflection.
 * This allows the code to work even if the AppSet library is not included.
 * The AppSet ID is a developer-scoped / app-scoped identifier.
 */
class AppSetIdProvider(context: Context?) {
    
    /**
     * Stays null when the context is null, the library is absent, the wait times out, the task
     * fails or parsing throws.
     */
    var appSetId: String? = null
        private set
    /**
     * Holds "app" when the reported scope equals AppSetIdInfo.SCOPE_APP and "developer" for any
     * other value; stays null if parsing never reaches that step.
     */
    var appSetIdScope: String? = null
        private set
    
    init {
        // The lookup runs once, synchronously, so the properties are settled before the
        // constructor returns and are never refreshed.
        initialize(context)
    }

    // An init block may not return early, so its steps run in this function.
    private fun initialize(context: Context?) {
        if (context == null) {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Context is null, skipping initialization")
            return
        }
        
        try {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Initializing...")
            
            // First check if the AppSet library is available at all
            try {
                // The class is probed before any method lookup, so a missing library ends quietly
                // with both properties null.
                Class.forName("com.google.android.gms.appset.AppSet")
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet class found, fetching ID...")
            } catch (e: ClassNotFoundException) {
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
                return
            } catch (e: NoClassDefFoundError) {
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
                return
            }
            
            fetchAppSetId(context)
            Log.d("GaldeliaSDK", "AppSetIdProvider: Completed. ID=$appSetId, Scope=$appSetIdScope")
        } catch (e: ClassNotFoundException) {
            // Expected when the AppSet library is not available
            Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
        } catch (e: NoClassDefFoundError) {
            // Another way this can fail
            Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
        } catch (e: Exception) {
            // AppSet is optional, so failures are only logged
            Log.d("GaldeliaSDK", "AppSet ID not available: ${e.message}")
        }
    }
    
    private fun fetchAppSetId(context: Context) {
        try {
            // Get AppSet client
            val appSetClass = Class.forName("com.google.android.gms.appset.AppSet")
            val getClientMethod = appSetClass.getMethod("getClient", Context::class.java)
            // getClient is static, so the receiver passed is null.
            val client = getClientMethod.invoke(null, context) ?: return
            
            // Get task
            val getAppSetIdInfoMethod = client.javaClass.getMethod("getAppSetIdInfo")
            val task = getAppSetIdInfoMethod.invoke(client) ?: return
            
            // Set up callbacks using a latch to wait for the result
            val latch = CountDownLatch(1)
            // A one-element array gives the handler a writable slot; the callback writes it before
            // countDown, and the await that follows makes that write visible here.
            val resultHolder = arrayOfNulls<Any>(1)
            
            // Create OnSuccessListener
            val onSuccessListenerClass = Class.forName("com.google.android.gms.tasks.OnSuccessListener")
            val successHandler = object : java.lang.reflect.InvocationHandler {
                // A proxy routes every interface method through this handler, including Object
                // methods, so only onSuccess stores a result and releases the latch.
                override fun invoke(proxy: Any, method: java.lang.reflect.Method, args: Array<out Any?>?): Any? {
                    if (method.name == "onSuccess") {
                        resultHolder[0] = args?.get(0)
                        latch.countDown()
                    }
                    return null
                }
            }
            val successListener = java.lang.reflect.Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(onSuccessListenerClass),
                successHandler
            )
            
            // Create OnFailureListener
            val onFailureListenerClass = Class.forName("com.google.android.gms.tasks.OnFailureListener")
            val failureHandler = object : java.lang.reflect.InvocationHandler {
                override fun invoke(proxy: Any, method: java.lang.reflect.Method, args: Array<out Any?>?): Any? {
                    if (method.name == "onFailure") {
                        // Failure also releases the latch so the wait ends at once instead of
                        // running to the timeout; resultHolder stays null and is logged as a null
                        // result below.
                        Log.d("GaldeliaSDK", "AppSet ID fetch failed: ${args?.get(0)}")
                        latch.countDown()
                    }
                    return null
                }
            }
            val failureListener = java.lang.reflect.Proxy.newProxyInstance(
                javaClass.classLoader,
                arrayOf(onFailureListenerClass),
                failureHandler
            )
            
            // Add listeners to task
            val addOnSuccessListenerMethod = task.javaClass.getMethod("addOnSuccessListener", onSuccessListenerClass)
            val taskWithSuccess = addOnSuccessListenerMethod.invoke(task, successListener)
            
            // addOnSuccessListener returns a Task, so the failure listener is looked up and
            // attached on that returned object.
            val addOnFailureListenerMethod = taskWithSuccess.javaClass.getMethod("addOnFailureListener", onFailureListenerClass)
            addOnFailureListenerMethod.invoke(taskWithSuccess, failureListener)
            
            // Wait for the result (with timeout)
            val completed = latch.await(2, TimeUnit.SECONDS)
            if (!completed) {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Timeout waiting for AppSet ID callback (2 seconds)")
                // A callback that arrives after the timeout can still write resultHolder, but
                // nothing reads it afterwards.
                return
            }
            
            // Parse the result
            resultHolder[0]?.let { result ->
                Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed successfully")
                parseAppSetIdInfo(result)
            } ?: Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed but result is null")
            
        } catch (e: Exception) {
            // Reflection errors and an interrupted await land here, but NoClassDefFoundError is an
            // Error and propagates to the catch in initialize.
            Log.d("GaldeliaSDK", "Error fetching AppSet ID: ${e.javaClass.simpleName} - ${e.message}")
        }
    }
    
    private fun parseAppSetIdInfo(appSetIdInfo: Any) {
        try {
            val infoClass = appSetIdInfo.javaClass
            val getIdMethod = infoClass.getMethod("getId")
            val getScopeMethod = infoClass.getMethod("getScope")
            
            // appSetId is assigned before the scope lookup, so a later failure in this block
            // leaves the ID set and the scope null.
            appSetId = getIdMethod.invoke(appSetIdInfo) as String?
            val scope = getScopeMethod.invoke(appSetIdInfo) as Int
            
            val appSetIdInfoClass = Class.forName("com.google.android.gms.appset.AppSetIdInfo")
            val scopeAppField = appSetIdInfoClass.getField("SCOPE_APP")
            // The constant is read at runtime rather than hard-coded; for example, if getScope
            // returns the same int as SCOPE_APP the scope becomes "app", and any other int gives
            // "developer".
            val scopeAppValue = scopeAppField.getInt(null)
            
            appSetIdScope = if (scope == scopeAppValue) "app" else "developer"
            
            Log.d("GaldeliaSDK", "AppSet ID retrieved successfully")
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error parsing AppSet ID: ${e.message}")
        }
    }
}
