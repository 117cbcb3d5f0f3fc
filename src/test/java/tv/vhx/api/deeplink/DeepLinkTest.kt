/*
 * Checks deep linking from the launcher under Robolectric. One test builds HomeActivity and reads
 * what is logged under the HomeActivity and DeepLinkIntegration tags. The other hands
 * DeepLinkIntegration.open five parameter sets and collects the activities it starts. Both tests
 * rely on the ClosedWindows and ApiServer rules, and they call idleUntil so queued work runs
 * before they assert.
 */
package tv.vhx.api.deeplink

import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.vhx.ClosedWindows
import tv.vhx.VHXApplication
import tv.vhx.home.HomeActivity
import tv.vhx.idleFor
import tv.vhx.runUntil
import tv.vhx.server.ApiServer
import tv.vhx.util.DeepLinkHelper.DeepLinkParameters

/** Branch 5.2.0 takes only an https API URL, so the stand-in can't answer its open: the launcher's session ends in Branch's error. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @get:Rule
    val windows = ClosedWindows()

    @get:Rule
    val server = ApiServer()

    /**
     * Keeps only the message of each entry logged under the tag, so the assertions compare plain
     * strings.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Idles once with zero, then polls done through runUntil in up to 50 steps with step 0 and
     * pause 100.
     */
    private fun idleUntil(done: () -> Boolean) {
        idleFor(0)
        runUntil(step = 0, pause = 100, steps = 50, done = done)
    }

    @Test
    fun theLauncherStartsABranchSessionWithTrackingDisabled() {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The wait ends once HomeActivity logs anything; the next assertion then demands that
        // exactly one message, Branch's initialisation error, was logged.
        idleUntil { logs("HomeActivity").isNotEmpty() }
        assertTrue(Branch.getInstance().isTrackingDisabled)
        assertEquals(listOf("Branch Error: Trouble initializing Branch.  Tracking is disabled. Requested operation cannot be completed when tracking is disabled"),
            logs("HomeActivity"))
        // When the session fails, nothing reaches the integration's log.
        assertEquals(emptyList<String>(), logs("DeepLinkIntegration"))
    }

    @Test
    fun deliveredParametersOpenTheCollectionVideoOrLiveEvent() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Five inputs but three expected starts and one expected "Can't open" log, so two inputs
        // open nothing and only one of those two is logged.
        listOf(DeepLinkParameters(collectionId = 10), DeepLinkParameters(videoId = 101), DeepLinkParameters(liveEventId = 301),
            DeepLinkParameters(videoId = 999), DeepLinkParameters(season = 1)).forEach { DeepLinkIntegration.open(home, it) }
        val opened = mutableListOf<String>()
        idleUntil {
            // generateSequence keeps taking started intents until nextStartedActivity gives null,
            // so each poll empties the queue while opened keeps growing across polls.
            generateSequence { shadowOf(home).nextStartedActivity }
                .forEach { opened += it.getSerializableExtra("item_context").toString().substringBefore(",") }
            opened.size == 3 && logs("DeepLinkIntegration").size == 1
        }
        // The list is sorted because opens may finish in any order; the live event 301 arrives as
        // a Video item.
        assertEquals(listOf("ItemContext(item=Collection(id=10", "ItemContext(item=Video(id=101", "ItemContext(item=Video(id=301"), opened.sorted())
        // Cutting at the first comma leaves each log's message prefix and the first field of the
        // parameters it could not open.
        assertEquals(listOf("Can't open DeepLinkParameters(collectionId=null"), logs("DeepLinkIntegration").map { it.substringBefore(",") })
    }
}
