import androidx.test.core.app.ApplicationProvider
import app.common.Holder
import app.location.LocationPublisher
import app.location.PublishNowResult
import app.service.LocationServiceCompanion
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestScope
import net.af0.where.LocationService
import net.af0.where.WhereApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** LocationPublisher's schedule on a virtual clock: minimum interval, distance, heartbeat, retries. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class LocationPublisherTest {
    private val app = ApplicationProvider.getApplicationContext<WhereApplication>()
    private val scope = TestScope()
    private val clock = object : LocationServiceCompanion() {
        override fun now() = 1_000_000L + scope.testScheduler.currentTime
    }

    private fun publisher(): LocationPublisher {
        app.userStore.setSharing(true)
        val service = Robolectric.buildService(LocationService::class.java).get()
        return LocationPublisher(Holder(app.locationClient), Holder(service), clock, scope, null)
    }

    /** Runs the scope's due work until [done], waiting for the sends' own threads. */
    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            scope.testScheduler.runCurrent()
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun LocationPublisher.publishNow(): PublishNowResult {
        val result = scope.async { testPublishNowForTesting() }
        settle { result.isCompleted }
        return result.getCompleted()
    }

    @Test
    fun aMoveWaitsForTheMinimumIntervalAndASmallMoveIsNotSent() {
        val p = publisher()
        p.updateLocation(48.0, 11.0)
        assertEquals(PublishNowResult.Succeeded, p.publishNow())
        p.updateLocation(48.0004, 11.0) // about 45 m
        assertEquals(PublishNowResult.NotScheduled, p.publishNow())
        p.updateLocation(48.01, 11.0) // about 1.1 km
        scope.testScheduler.advanceTimeBy(10_000)
        assertEquals(PublishNowResult.Scheduled(20_000), p.publishNow())
        scope.testScheduler.advanceTimeBy(20_001)
        settle()
        assertEquals(null, p.timeUntilNextPublish())
    }

    @Test
    fun aHeartbeatIsSentWithoutMovementOnceTheIntervalLessTheSlopHasPassed() {
        val p = publisher()
        p.updateLocation(48.0, 11.0)
        assertEquals(PublishNowResult.Succeeded, p.publishNow())
        scope.testScheduler.advanceTimeBy(269_999)
        assertEquals(PublishNowResult.NotScheduled, p.publishNow())
        scope.testScheduler.advanceTimeBy(1)
        assertEquals(PublishNowResult.Succeeded, p.publishNow())
    }

    @Test
    fun aFailedSendIsRetriedAfter5And20SecondsThenWaitsAHeartbeat() = runBlocking {
        val server = MailboxServer.start(0)
        val url = "http://127.0.0.1:${server.address.port}"
        app.preferences.edit().putString("mailbox_url", url).commit()
        val bob = pair(app, device("bob", url), "Bob")
        server.stop(0)
        val attempts = { runBlocking { app.e2eeManager.outboxFor(bob).size } }

        val p = publisher()
        p.updateLocation(48.0, 11.0)
        val result: Deferred<PublishNowResult> = scope.async { p.testPublishNowForTesting() }
        settle()
        scope.testScheduler.advanceTimeBy(4_999)
        settle()
        assertEquals(1, attempts())
        scope.testScheduler.advanceTimeBy(2)
        settle()
        assertEquals(2, attempts())
        scope.testScheduler.advanceTimeBy(20_000)
        settle { result.isCompleted }
        assertEquals(PublishNowResult.Failed, result.getCompleted())
        assertEquals(3, attempts())
        assertEquals(300_000L, p.timeUntilNextPublish())
        assertFalse(p.lastResultForTest)
    }
}
