package com.ef.easyfundraising.donationReminder

import com.ef.easyfundraising.donationReminder.api.analytics.SessionIdManagerImpl
import com.ef.easyfundraising.donationReminder.api.analytics.SessionIdManagerImpl.Companion.SESSION_ID_TIMEOUT_MS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrackersAndUtilsTest {
  @Test
  fun signalLevelIsBoundedAndLinearBetween() {
    val rssi = listOf(-120, -100, -89, -88, -70, -56, -55, -30)
    // These are the edges: -89 and below give 0, -88 gives 1, and -55 and above give 4.
    assertEquals(listOf(0, 0, 0, 1, 2, 3, 4, 4), rssi.map(::calculateSignalLevelManual))
  }

  @Test
  fun jsonStringHoldsEveryEntry() {
    assertEquals("""{"a":"1","b":"2"}""", mapOf("a" to "1", "b" to "2").toJSONString())
    assertEquals("{}", emptyMap<String, String>().toJSONString())
  }

  @Test
  fun bytesToGbRoundsHalfUpToTwoPlaces() {
    assertEquals(1.23, bytesToGB(1_234_567_890), 0.0)
    // 125,000,000 bytes is exactly 0.125 at 10^9 bytes per GB, rounded up to 0.13. At 2^30 bytes
    // per GB it would be 0.12.
    assertEquals(0.13, bytesToGB(125_000_000), 0.0)
  }

  @Test
  fun efrVisitCountsForLessThanThirtySeconds() {
    val tracker = EFRWebsiteTrackerImpl()
    // The domain appearing in another host's path does not count as a visit.
    tracker.trackLastUrlVisited("shop.example/easyfundraising.org.uk")
    assertFalse(tracker.hasEFRBeenVisitedRecently())
    tracker.trackLastUrlVisited("easyfundraising.org.uk/causes")
    assertTrue(tracker.hasEFRBeenVisitedRecently())
    tracker.write("lastTimeVisited", System.currentTimeMillis() - 29_000)
    assertTrue(tracker.hasEFRBeenVisitedRecently())
    // At 30,000 ms old the visit no longer counts, so the window is strictly under 30 seconds.
    tracker.write("lastTimeVisited", System.currentTimeMillis() - 30_000)
    assertFalse(tracker.hasEFRBeenVisitedRecently())
  }

  @Test
  fun sessionIdChangesOnlyAfterIdlingPastTheTimeout() {
    val manager = SessionIdManagerImpl()
    val first = manager.getSessionId()
    // This is one minute inside the timeout, so the id must stay.
    manager.write("lastTimeUpdated", System.currentTimeMillis() - SESSION_ID_TIMEOUT_MS + 60_000)
    assertEquals(first, manager.getSessionId())
    manager.write("lastTimeUpdated", System.currentTimeMillis() - SESSION_ID_TIMEOUT_MS - 1)
    val second = manager.getSessionId()
    assertNotEquals(first, second)

    manager.write("lastTimeUpdated", System.currentTimeMillis() - SESSION_ID_TIMEOUT_MS - 1)
    // keepAlive renews lastTimeUpdated, so the expired stamp just written no longer changes the
    // id.
    manager.keepAlive()
    assertEquals(second, manager.getSessionId())
  }
}
