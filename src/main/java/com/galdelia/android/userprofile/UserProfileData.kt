package com.galdelia.android.userprofile

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Thread-safe user profile data container for session tracking.
 *
 * All fields are private with synchronized accessors. Thread safety is achieved
 * via `@Volatile` on scalar fields (for lock-free reads) and `synchronized(this)`
 * on mutation methods (for cross-field atomicity and collection mutations).
 * Computed-property getters also synchronize to read multiple volatiles atomically.
 *
 * Session management methods only change in-memory state; persisting the data
 * (see [toJson] / [fromJson]) is left to the caller.
 */
class UserProfileData() {

    // MARK: - Session Tracking

    @SerializedName("session_count")
    @Volatile
    var sessionCount: Int = 0
        private set

    @SerializedName("total_session_time")
    @Volatile
    var totalSessionTime: Long = 0
        private set

    @SerializedName("last_session_length")
    @Volatile
    var lastSessionLength: Long = 0
        private set

    @SerializedName("first_session_date")
    @Volatile
    var firstSessionDate: Long? = null
        private set

    @SerializedName("last_session_date")
    @Volatile
    var lastSessionDate: Long? = null
        private set

    @SerializedName("current_session_start_time")
    @Volatile
    private var currentSessionStartTime: Long? = null

    /**
     * Wall-clock timestamp of the most recent [pauseSession] call.
     *
     * Used by [resumeOrStartSession] to decide whether a session timeout has elapsed
     * while the app was backgrounded (i.e. `now - lastBackgroundTime >= timeout`), and
     * by the background-end branch to snap [lastSessionDate] to when the user actually
     * left the foreground. `null` when not salient (foregrounded, or cleared by
     * [endSession] / [endBackgroundedSession]).
     */
    @SerializedName("last_background_time")
    @Volatile
    private var lastBackgroundTime: Long? = null

    /**
     * Accumulated foreground pause over the current session: the summed duration of
     * every backgrounded interval that began after [currentSessionStartTime] and
     * resumed within the session timeout. Subtracted by [currentSessionDuration] so the
     * session counts only foreground time.
     *
     * Only background-with-resume is subtracted. A background that _expires_ the session instead flushes the session as
     * ending at `lastBackgroundTime`, so the gap is excluded implicitly by the end-time snap — and subtracting it again
     * would double-count.
     */
    @SerializedName("current_session_paused_time")
    @Volatile
    private var currentSessionPausedTime: Long = 0L

    // MARK: - IAP Tracking

    @SerializedName("iap_transaction_count")
    @Volatile
    var iapTransactionCount: Int = 0
        private set

    @SerializedName("iap_revenue_by_currency")
    private val _iapRevenueByCurrency = mutableMapOf<String, Double>()

    @SerializedName("purchased_product_ids")
    private val _purchasedProductIDs = mutableSetOf<String>()

    // MARK: - ILRD Revenue Tracking

    @SerializedName("total_ilrd_revenue_usd")
    @Volatile
    var totalILRDRevenueUSD: Double = 0.0
        private set

    @SerializedName("ilrd_revenue_by_network")
    private val _ilrdRevenueByNetwork = mutableMapOf<String, Double>()

    // MARK: - Computed Properties

    /**
     * Current foreground time for the in-progress session: wall-clock duration from
     * [currentSessionStartTime] to [lastBackgroundTime] (when paused) or now (when
     * foregrounded), minus [currentSessionPausedTime]. Background time is explicitly
     * excluded so the value matches the user's notion of "foreground time".
     *
     * @return Foreground duration in milliseconds, or 0 if no active session
     */
    val currentSessionDuration: Long
        get() = synchronized(this) {
            val startTime = currentSessionStartTime ?: return@synchronized 0L
            val referenceTime = lastBackgroundTime ?: System.currentTimeMillis()
            // While paused, the reference point is frozen at lastBackgroundTime, so reading the
            // value from the background does not keep growing it. Example: start 0, now 10000,
            // paused 3000 gives 7000 ms. Results below zero are reported as 0.
            maxOf(0L, referenceTime - startTime - currentSessionPausedTime)
        }

    /**
     * Closed-session foreground time plus the live foreground duration of any in-progress session.
     *
     * This is the value reported as `total_session_time` by [toScalarMap] and backs [averageSessionLength].
     *
     * @return Total foreground duration in milliseconds
     */
    val totalSessionTimeIncludingCurrent: Long
        get() = synchronized(this) { totalSessionTime + currentSessionDuration }

    /**
     * Calculates the average session length.
     *
     * Computed from [totalSessionTimeIncludingCurrent], which folds in the live foreground duration of an in-progress
     * session - so it is a running average rather than a value frozen until the session next closes.
     *
     * @return Average session duration in milliseconds, or 0 if no sessions
     */
    val averageSessionLength: Long
        get() = synchronized(this) {
            // Integer division truncates. Example: 10000 ms over 3 sessions gives 3333.
            if (sessionCount == 0) 0L else totalSessionTimeIncludingCurrent / sessionCount
        }

    /**
     * Returns a snapshot of IAP revenue grouped by currency code.
     */
    val iapRevenueByCurrency: Map<String, Double>
        get() = synchronized(this) { _iapRevenueByCurrency.toMap() }

    /**
     * Returns a snapshot of ILRD revenue grouped by ad network.
     */
    val ilrdRevenueByNetwork: Map<String, Double>
        get() = synchronized(this) { _ilrdRevenueByNetwork.toMap() }

    /**
     * Returns a snapshot of unique purchased product IDs (sorted alphabetically).
     */
    val purchasedProductIDs: List<String>
        get() = synchronized(this) { _purchasedProductIDs.sorted() }

    // MARK: - Session Management

    /**
     * Opens a new session, or resumes the one that was backgrounded.
     *
     * Three branches:
     * 1. **Backgrounded + within timeout** — resume the existing session in-place. Add the elapsed background interval
     *    to [currentSessionPausedTime] so [currentSessionDuration] excludes it, and clear [lastBackgroundTime]. Does NOT
     *    increment [sessionCount].
     *
     * 2. **Backgrounded + expired** — delegate to [endBackgroundedSession] to flush the previous session (ending at
     *    `lastBackgroundTime`, not `now`), then fall through to open a fresh session.
     *
     * 3. **Not backgrounded** (including just after a backgrounded session expired) — open a new one. Set
     *    `currentSessionStartTime`, increment [sessionCount], set [firstSessionDate] if unset.
     *
     * In-memory only. The caller is responsible for the disk write.
     *
     * @param timeoutMs Backgrounded grace period in ms. If `now - lastBackgroundTime < timeoutMs` the session resumes;
     *   if `>= timeoutMs` it ends and a new one begins.
     */
    fun resumeOrStartSession(timeoutMs: Long): Unit = synchronized(this) {
        val now = System.currentTimeMillis()
        val background = lastBackgroundTime
        // A pause with no session open leaves nothing to resume, so a new session starts.
        if (background != null && currentSessionStartTime != null) {
            // A timestamp restored by fromJson is compared against the current wall clock, so a
            // gap spanning process restarts still counts toward the timeout.
            val elapsed = now - background
            if (elapsed < timeoutMs) {
                // Resume: subtract the background interval from foreground duration.
                currentSessionPausedTime += elapsed
                lastBackgroundTime = null
                return
            }
            // Expired — end the backgrounded session, then fall through to start fresh.
            endBackgroundedSession()
        }
        // Start a new session.
        currentSessionStartTime = now
        // The count rises only here, so a resume within the timeout never counts as a new session.
        sessionCount++
        lastBackgroundTime = null
        currentSessionPausedTime = 0L
        // Set once and kept for the life of the profile, including across later sessions.
        if (firstSessionDate == null) {
            firstSessionDate = now
        }
    }

    /**
     * Anchors `lastBackgroundTime` to the current wall-clock time so that [resumeOrStartSession] can measure how long
     * the app was backgrounded on the next foreground.
     *
     * No duration is recorded at pause time — [currentSessionDuration] is computed live as `lastBackgroundTime -
     * currentSessionStartTime - currentSessionPausedTime` whenever a reader needs it.
     *
     * In-memory only.
     */
    fun pauseSession() = synchronized(this) {
        // A second pause without a resume moves the anchor later, so the next timeout is measured
        // from the most recent pause.
        lastBackgroundTime = System.currentTimeMillis()
    }

    /**
     * Closes the current session: snapshots [currentSessionDuration] (foreground time
     * only — background interval excluded), records it in [totalSessionTime] and
     * [lastSessionLength], stamps [lastSessionDate], and clears the current-session
     * state so the next [resumeOrStartSession] opens a fresh one.
     *
     * Does not add this duration to [averageSessionLength] — that computed property
     * derives from the updated [totalSessionTime] / [sessionCount].
     *
     * In-memory only. The caller is responsible for the disk write.
     *
     * No-op returning `null` if no session is in progress.
     */
    fun endSession(): Unit? = synchronized(this) {
        currentSessionStartTime?.let {
            // Read before the fields below are cleared. Ending while paused stops the duration at
            // lastBackgroundTime, but lastSessionDate still uses now.
            val duration = currentSessionDuration
            totalSessionTime += duration
            lastSessionLength = duration
            lastSessionDate = System.currentTimeMillis()

            // Clearing all three ensures the next resumeOrStartSession takes the new-session
            // branch rather than resuming.
            currentSessionStartTime = null
            lastBackgroundTime = null
            currentSessionPausedTime = 0L
        }
    }

    /**
     * Closes a session that expired while the app was backgrounded.
     *
     * Unlike [endSession] (which uses `now`), this snaps [lastSessionDate] to
     * `lastBackgroundTime` — the moment the user actually left the foreground.
     * [resumeOrStartSession] calls this from its expiry branch before falling through
     * to start a fresh session.
     *
     * No-op if `currentSessionStartTime` or `lastBackgroundTime` are `null`.
     */
    private fun endBackgroundedSession(): Unit = synchronized(this) {
        // Both anchors are required. Without a background time there is no end point to snap to.
        val sessionStart = currentSessionStartTime ?: return
        val backgroundTime = lastBackgroundTime ?: return

        // Foreground time ends where the user left, not at now. Example: start 1000, background
        // 9000, paused 2000 gives 6000 ms. Clamped at 0 so the totals never shrink.
        val duration = maxOf(0L, backgroundTime - sessionStart - currentSessionPausedTime)
        totalSessionTime += duration
        lastSessionLength = duration
        lastSessionDate = backgroundTime

        currentSessionStartTime = null
        lastBackgroundTime = null
        currentSessionPausedTime = 0L
    }

    // MARK: - IAP Tracking

    /**
     * Records an IAP transaction.
     *
     * Increments transaction count and revenue totals for the currency.
     * All fields updated atomically under lock.
     *
     * @param productId IAP product ID (null/empty skips product tracking)
     * @param currencyCode ISO 4217 currency code (null/empty skips revenue tracking)
     * @param revenue Revenue amount to add
     * @return Whether the product ID was newly added, or `null` if product tracking was skipped
     */
    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double): Boolean? = synchronized(this) {
        // Counted even when both the product ID and the currency are skipped.
        iapTransactionCount++

        if (!currencyCode.isNullOrEmpty()) {
            // Locale.US keeps casing independent of the device locale, so "usd" and "USD" land in
            // one bucket.
            val currencyUpper = currencyCode.uppercase(Locale.US)
            _iapRevenueByCurrency[currencyUpper] = (_iapRevenueByCurrency[currencyUpper] ?: 0.0) + revenue
        }

        if (!productId.isNullOrEmpty()) {
            // Set semantics: a repeated product returns false and is stored once.
            _purchasedProductIDs.add(productId)
        } else null
    }

    // MARK: - ILRD Tracking

    /**
     * Records ILRD revenue from an ad impression.
     *
     * Increments total ILRD revenue and revenue for the specific ad network. All fields updated atomically under lock.
     *
     * @param network Ad network name (null/empty skips network tracking but still increments total)
     * @param revenueUSD Revenue in USD
     * @return `null` if network tracking was skipped
     */
    fun recordILRDRevenue(network: String?, revenueUSD: Double): Unit? = synchronized(this) {
        totalILRDRevenueUSD += revenueUSD
        if (!network.isNullOrEmpty()) {
            // Network names are used as given. Keys differing only in case stay separate.
            _ilrdRevenueByNetwork[network] = (_ilrdRevenueByNetwork[network] ?: 0.0) + revenueUSD
        } else null
    }

    // MARK: - Serialization

    /**
     * Returns all profile data as a typed map.
     *
     * Nested collections (`iap_revenue_by_currency`, `ilrd_revenue_by_network`, `purchased_product_ids`) are
     * included only when non-empty.
     *
     * Note: `current_session_start_time` and `current_session_paused_time` are omitted
     * (internal-only); `current_session_length` is included only while a session is in-
     * progress.
     */
    fun toDictionary(): Map<String, Any> = synchronized(this) {
        val dict = mutableMapOf<String, Any>()
        dict["session_count"] = sessionCount
        // This value is closed sessions only. toScalarMap reports the figure including the live
        // session under the same key.
        dict["total_session_time"] = totalSessionTime
        dict["average_session_length"] = averageSessionLength
        dict["last_session_length"] = lastSessionLength
        dict["iap_transaction_count"] = iapTransactionCount
        dict["total_ilrd_revenue_usd"] = totalILRDRevenueUSD

        firstSessionDate?.let { dict["first_session_date"] = formatISO8601(it) }
        lastSessionDate?.let { dict["last_session_date"] = formatISO8601(it) }

        // Ongoing-session length is reported separately and excluded from `totalSessionTime`
        // until the session ends.
        if (currentSessionStartTime != null) {
            // Computed under the held lock, so it matches the same snapshot as the other fields.
            dict["current_session_length"] = currentSessionDuration
        }

        if (_iapRevenueByCurrency.isNotEmpty()) {
            // Copied so the caller's map does not change when later transactions are recorded.
            dict["iap_revenue_by_currency"] = _iapRevenueByCurrency.toMap()
        }

        if (_ilrdRevenueByNetwork.isNotEmpty()) {
            dict["ilrd_revenue_by_network"] = _ilrdRevenueByNetwork.toMap()
        }

        if (_purchasedProductIDs.isNotEmpty()) {
            // Sorted so the output order is stable regardless of set iteration order.
            dict["purchased_product_ids"] = _purchasedProductIDs.sorted()
        }

        dict
    }

    /**
     * Returns scalar-only profile data as a `Map<String, String>`.
     *
     * Includes the user-count fields — [sessionCount], [totalSessionTimeIncludingCurrent],
     * [averageSessionLength], [lastSessionLength], [iapTransactionCount], and
     * [totalILRDRevenueUSD] — as well as `first_session_date`/`last_session_date` as ISO-8601 strings.
     * When a session is in-progress, [currentSessionDuration] is emitted under `current_session_length`.
     *
     * Omitted fields:
     * - [currentSessionStartTime] / [currentSessionPausedTime] / [lastBackgroundTime] — transient timestamps only
     *   meaningful while the app is running.
     * - Maps/collections ([iapRevenueByCurrency], [ilrdRevenueByNetwork], [purchasedProductIDs]).
     */
    fun toScalarMap(): Map<String, String> = synchronized(this) {
        val map = mutableMapOf<String, String>()
        map["session_count"] = sessionCount.toString()
        // Includes the live session, so it can exceed the persisted totalSessionTime while a
        // session is open.
        map["total_session_time"] = totalSessionTimeIncludingCurrent.toString()
        map["average_session_length"] = averageSessionLength.toString()
        map["last_session_length"] = lastSessionLength.toString()
        map["iap_transaction_count"] = iapTransactionCount.toString()
        map["total_ilrd_revenue_usd"] = totalILRDRevenueUSD.toString()
        firstSessionDate?.let { map["first_session_date"] = formatISO8601(it) }
        lastSessionDate?.let { map["last_session_date"] = formatISO8601(it) }

        // Ongoing-session length is surfaced alongside timestamps when in-progress.
        if (currentSessionStartTime != null) {
            map["current_session_length"] = currentSessionDuration.toString()
        }
        map
    }

    /**
     * A fresh formatter on each call, since SimpleDateFormat holds mutable state and must not be
     * shared across threads. Output has second precision, and milliseconds are dropped.
     */
    private fun formatISO8601(timestamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            // Forcing UTC makes the literal 'Z' suffix accurate.
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(timestamp))

    /**
     * Serializes to JSON string for persistence.
     */
    fun toJson(): String = synchronized(this) { Gson().toJson(this) }

    companion object {
        /**
         * Deserializes from a JSON string. Returns empty data if the string is null, empty or unparseable.
         */
        @JvmStatic
        fun fromJson(json: String?): UserProfileData {
            // Null or empty input yields a fresh profile with all counters at zero.
            if (json.isNullOrEmpty()) return UserProfileData()
            return try {
                // Gson returns null for the literal JSON null. The !! turns that into an
                // exception, so it also falls back to an empty profile.
                Gson().fromJson(json, UserProfileData::class.java)!!
            } catch (e: Exception) {
                // Any parse failure discards the stored data entirely rather than keeping partial
                // fields.
                UserProfileData()
            }
        }
    }
}
