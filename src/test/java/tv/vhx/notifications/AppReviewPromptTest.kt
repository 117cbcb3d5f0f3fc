/*
 * Drives the home screen's review prompt through Robolectric by clicking its buttons by view id
 * and reading the texts the screen shows. Each step that leaves the app passes through a parental
 * gate fragment, found by the tag its request key names. The gate is answered by working out the
 * product of the two numbers in its question. The tests then check the intent the gate lets
 * through, or that none was started. Building a second home activity shows whether an ended prompt
 * stays gone on a later launch.
 */
package tv.vhx.notifications

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.vhx.ClosedWindows
import tv.vhx.R
import tv.vhx.databinding.FragmentParentalGateBinding
import tv.vhx.home.HomeActivity
import tv.vhx.interactors.parentalgate.ParentalGateFragment
import tv.vhx.idleFor
import tv.vhx.screenText

@RunWith(RobolectricTestRunner::class)
class AppReviewPromptTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @get:Rule
    val windows = ClosedWindows()

    /**
     * Matched as one whole entry of the screen's texts, so a test fails if the wording changes at
     * all.
     */
    private val enjoying = "Are you enjoying VHX?"

    /**
     * setup() takes the activity through create, start and resume, so the prompt is laid out
     * before a test reads it.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Calls idleFor after the click so the click's follow-up work has run before the next
     * assertion reads the screen.
     */
    private fun HomeActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        idleFor()
    }

    /**
     * The !! fails the test when no gate with that tag is shown; binding its view gives typed
     * access to the question and option buttons.
     */
    private fun HomeActivity.gate(requestKey: String) =
        FragmentParentalGateBinding.bind(supportFragmentManager.findFragmentByTag(requestKey)!!.requireView())

    private fun FragmentParentalGateBinding.answer(right: Boolean) {
        // Takes the first two numbers in the question. For example, a question holding 3 and 4
        // gives a = 3, b = 4 and a product of 12. Fewer than two numbers makes the destructuring
        // throw IndexOutOfBoundsException.
        val (a, b) = Regex("\\d+").findAll(tvQuestion.text).map { it.value.toInt() }.toList()
        // With right = true this clicks the first option whose text equals the product; with right
        // = false it clicks the first option that differs. first throws when no option qualifies.
        listOf(option01Button, option02Button, option03Button, option04Button)
            .first { (it.text.toString() == "${a * b}") == right }
            .performClick()
        idleFor()
    }

    /**
     * Robolectric queues the intents of started activities; each call removes the oldest one and
     * returns null once none are left.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun yesThenRateOpensTheStorePageOnceTheGateIsAnswered() {
        val home = home()
        // The failure message lists everything on screen.
        assertTrue(home.screenText().toString(), enjoying in home.screenText())
        home.tap(R.id.notification_positive_button)
        assertTrue("Great! Would you rate us?" in home.screenText())
        // The second positive tap asks for the gate before the store page can open.
        home.tap(R.id.notification_positive_button)

        home.gate("ParentalGateInteractor.openAppStorePage").answer(right = true)
        assertEquals("market://details?id=tv.vhx", nextStarted()!!.dataString)
        // A freshly built home must not show the prompt again, so the prompt's ended state
        // outlives this activity.
        assertFalse(enjoying in home().screenText())
    }

    @Test
    fun aWrongGateAnswerShowsTheMessageAndOpensNothing() {
        val home = home()
        home.tap(R.id.notification_positive_button)
        home.tap(R.id.notification_positive_button)
        val gate = home.gate("ParentalGateInteractor.openAppStorePage")
        gate.answer(right = false)

        // A wrong answer shows the message container in place of the questions.
        assertEquals(View.VISIBLE, gate.wrongAnswerContainer.visibility)
        assertEquals("That is not the right answer.", gate.wrongAnswerTextView.text.toString())
        // A wrong answer starts no activity.
        assertNull(nextStarted())
        // Try again has to bring the questions back.
        gate.tryAgainTextView.performClick()
        assertEquals(View.VISIBLE, gate.questionsContainer.visibility)
    }

    @Test
    fun noThenSuggestionOpensTheSupportContact() {
        val home = home()
        // The negative button on the first question leads to the question about improving.
        home.tap(R.id.notification_negative_button)
        assertTrue("Sorry to hear that.\nWould you tell us how to improve?" in home.screenText())
        home.tap(R.id.notification_positive_button)

        home.gate("ParentalGateInteractor.openContactSupport").answer(right = true)
        val contact = nextStarted()!!
        // The contact step uses ACTION_SENDTO with a mailto URI.
        assertEquals(Intent.ACTION_SENDTO, contact.action)
        assertEquals("mailto:support@example.com", contact.dataString)
    }

    @Test
    fun dismissEndsThePromptAndItDoesNotComeBack() {
        val home = home()
        home.tap(R.id.notification_dismiss_button)
        assertFalse(enjoying in home.screenText())
        // Dismissing also keeps the prompt away from a new home activity.
        assertFalse(enjoying in home().screenText())
    }

    @Test
    fun reviewStepsEndWithoutTheGateAndAQuickSecondTapIsIgnored() {
        val home = home()
        // Two clicks with no idle between them: the second must not advance past the rating
        // question, so no gate appears.
        home.findViewById<View>(R.id.notification_positive_button).apply { performClick(); performClick() }
        idleFor()
        assertTrue("Great! Would you rate us?" in home.screenText())
        assertTrue(home.supportFragmentManager.fragments.none { it is ParentalGateFragment })

        // Declining to rate ends the prompt directly, without a gate, and the prompt does not come
        // back on a new launch.
        home.tap(R.id.notification_negative_button)
        assertFalse("Great! Would you rate us?" in home.screenText())
        assertTrue(home.supportFragmentManager.fragments.none { it is ParentalGateFragment })
        assertFalse(enjoying in home().screenText())
    }

    @Test
    fun blankNegativeTitleHidesItsButtonAndButtonsKeepTheLayoutsMinEms() {
        // The activity is only constructed, not taken through setup, and serves as the context for
        // inflating the holder.
        val context = Robolectric.buildActivity(HomeActivity::class.java).get()
        val holder = NotificationViewHolder.Builder(FrameLayout(context)).setTitle("Title").build()
        val negative = holder.itemView.findViewById<TextView>(R.id.notification_negative_button)
        val positive = holder.itemView.findViewById<TextView>(R.id.notification_positive_button)

        // A title of only whitespace counts as blank: the button and its separator both become
        // GONE.
        holder.negativeButtonTitle = " "
        assertEquals(View.GONE, negative.visibility)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.notification_buttons_separator).visibility)
        // A non-blank title makes the button visible again.
        holder.negativeButtonTitle = "No thanks"
        assertEquals(View.VISIBLE, negative.visibility)

        holder.positiveButtonTitle = "Sure"
        // Setting a title must leave both buttons at a minEms of 3.
        assertEquals(listOf(3, 3), listOf(positive.minEms, negative.minEms))
    }
}
