/*
 * Drives LocationPublisher on a coroutine TestScope whose virtual clock also feeds the publisher's
 * now(), with a real local mailbox server. Each test first gets a publisher past its first send.
 * It then advances virtual time by exact amounts and reads back the scheduling decision, the last
 * send stamp, and the time until the next publish. Sends finish on their own threads, so settle
 * alternates running due work with short real sleeps.
 */
import androidx.test.core.app.ApplicationProvider
import app.common.Holder
import app.location.LocationPublisher
import app.location.PublishNowResult
import app.service.LocationServiceCompanion
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import net.af0.where.LocationService
import net.af0.where.WhereApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** LocationPublisher's schedule on a virtual clock: minimum interval, distance, heartbeat, retries. */
@RunWith(RobolectricTestRunner::class)
class LocationPublisherTest {
    private val app = ApplicationProvider.getApplicationContext<WhereApplication>()
    private val scope = TestScope()
    private val time = scope.testScheduler
    private val clock = object : LocationServiceCompanion() {
        // Virtual time starts at 1_000_000, so a send stamped after advancing 5_001 ms reads
        // 1_005_001.
        override fun now() = 1_000_000L + time.currentTime
    }
    /**
     * Port 0 lets the system pick a free port; the url is built from the port actually bound.
     */
    private val server = MailboxServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"

    init {
        // commit writes synchronously, so the url is in place before any publisher reads it.
        app.preferences.edit().putString("mailbox_url", url).commit()
    }

    @After
    fun stop() = server.stop(0)

    private fun publisher(): LocationPublisher {
        app.userStore.setSharing(true)
        val service = Robolectric.buildService(LocationService::class.java).get()
        return LocationPublisher(Holder(app.locationClient), Holder(service), clock, scope, null)
    }

    /** A publisher whose first fix has been sent. */
    private fun publisherAfterFirstSend(): LocationPublisher {
        val p = publisher()
        p.updateLocation(48.0, 11.0)
        settle { p.lastResultForTest }
        assertTrue(p.lastResultForTest)
        return p
    }

    /** Runs the scope's due work until [done], waiting for the sends' own threads. */
    private fun settle(done: () -> Boolean = { false }) {
        // The loop gives up after about one second of real time without failing. Callers that need
        // a result assert it themselves afterwards.
        repeat(100) {
            time.runCurrent()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun LocationPublisher.publishNow(): PublishNowResult {
        // Started on the test scope so that the call's delays run on the virtual clock.
        val result = scope.async { publishNowForTesting() }
        settle { result.isCompleted }
        return result.getCompleted()
    }

    @Test
    fun aMoveWaitsForTheMinimumIntervalAndASmallMoveIsNotSent() {
        val p = publisherAfterFirstSend()
        // A move of 0.0004 degrees of latitude is too small to send, so nothing is scheduled.
        p.updateLocation(48.0004, 11.0) // about 45 m
        assertEquals(PublishNowResult.NotScheduled, p.publishNow())
        p.updateLocation(48.01, 11.0) // about 1.1 km
        time.advanceTimeBy(10_000)
        // The expected delay is what remains of the minimum interval after the 10_000 ms already
        // advanced.
        assertEquals(PublishNowResult.Scheduled(20_000), p.publishNow())
        time.advanceTimeBy(20_001)
        settle { p.timeUntilNextPublish() == null }
        assertEquals(null, p.timeUntilNextPublish())
    }

    @Test
    fun aHeartbeatIsSentWithoutMovementOnceTheIntervalLessTheSlopHasPassed() {
        val p = publisherAfterFirstSend()
        // 269_999 ms is one millisecond short of the interval less the slop, so no heartbeat is
        // due yet.
        time.advanceTimeBy(269_999)
        assertEquals(PublishNowResult.NotScheduled, p.publishNow())
        time.advanceTimeBy(1)
        assertEquals(PublishNowResult.Succeeded, p.publishNow())
    }

    @Test
    fun aFailedSendIsRetriedAfter5And20SecondsThenWaitsAHeartbeat() {
        // Pairs a friend so there is someone to send to, then stops the server so every attempt
        // fails.
        runBlocking { pair(app, device("bob", url), "Bob") }
        server.stop(0)
        val p = publisher()
        p.updateLocation(48.0, 11.0)
        settle()
        // Each attempt stamps lastSendTime on the virtual clock.
        assertEquals(1_000_000L, p.lastSendTime)
        time.advanceTimeBy(4_999)
        settle()
        assertEquals(1_000_000L, p.lastSendTime)
        time.advanceTimeBy(2)
        // 4_999 + 2 = 5_001 ms of virtual time, so the 5 s retry is stamped 1_005_001.
        settle { p.lastSendTime == 1_005_001L }
        settle()
        time.advanceTimeBy(20_000)
        settle { p.timeUntilNextPublish() == 300_000L }
        // A further 20_000 ms puts the second retry at 1_025_001, after which the publisher waits
        // a full 300_000 ms heartbeat.
        assertEquals(1_025_001L, p.lastSendTime)
        assertEquals(300_000L, p.timeUntilNextPublish())
        assertFalse(p.lastResultForTest)
    }
}
