package ai.solsavia.analyse.core.iam

import androidx.annotation.Keep
import inapp.EventRecord
import inapp.EventTracker
import java.util.concurrent.ConcurrentHashMap

/**
 * InAppTriggerHelper holds the white-listed events, these are captured and stored in the memory
 * until SolsaVia is initiated. As soon as SolsaVia is initiated the [onInitSuccess] is
 * triggered and the pending app start event will be invoked.
 */
@Keep
internal object InAppTriggerHelper {
    private val sWhiteListEvents = HashSet<String>()

    init {
        sWhiteListEvents.add("#app_start")
    }

    private val sWhiteListEventsMap = ConcurrentHashMap<String, EventRecord>()

    @JvmStatic
    fun getWhiteListEvents() = sWhiteListEventsMap

    @JvmStatic
    fun addEvent(eid: String, event: EventRecord) {
        // Only "#app_start" is whitelisted; other ids are dropped, and a later event with the same
        // id replaces the earlier one.
        if (sWhiteListEvents.contains(eid)) {
            sWhiteListEventsMap[eid] = event
        }
    }

    @JvmStatic
    fun onInitSuccess() {
        // Removing before showing means a second onInitSuccess call finds nothing and shows
        // nothing.
        sWhiteListEventsMap.remove("#app_start")?.let {
            EventTracker.showInApp(it)
        }
    }

    @JvmStatic
    fun removeEvent(eid: String) {
        sWhiteListEventsMap.remove(eid)
    }
}
