package tv.calnoria.app

import java.util.Calendar
import java.util.Date

// "Ligue 1 | PSG vs Marseille | 21:00": the two teams, then the kick-off time.
private val MATCH = Regex("""(?i)([^|:]+?)\s+vs\.?\s+([^|:]+?)\s*[|@-]?\s*(\d{1,2})[:h](\d{2})""")

/**
 * The matches that the live channels' names announce, from two hours before now on, by kick-off.
 * When the live page lists finished matches, those it marks finished are left out.
 */
fun sportEvents(live: List<StreamItem>, finished: Set<String>, now: Long = System.currentTimeMillis()): List<SportEvent> =
    live.mapNotNull { item ->
        val m = MATCH.find(item.name) ?: return@mapNotNull null
        val (left, right, h, min) = m.destructured
        val at = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, h.toInt()); set(Calendar.MINUTE, min.toInt()); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            // The nearest day: 00:30 read at 23:00 is tomorrow's.
            if (timeInMillis < now - 12 * 3600_000L) add(Calendar.DAY_OF_MONTH, 1)
            if (timeInMillis > now + 12 * 3600_000L) add(Calendar.DAY_OF_MONTH, -1)
        }.timeInMillis
        SportEvent(item, Date(at), left.trim(), right.trim())
    }
        .filter { it.whenAt.time > now - 2 * 3600_000L }
        .filterNot { finished.isNotEmpty() && footMercatoFinished(it.left, it.right) }
        .sortedBy { it.whenAt }
