package com.veltedex.yiqudao

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import unnamed.ClickUtils
import unnamed.HttpRequest
import java.time.Duration

/**
 * Base of the app's tests: one server stand-in per test class, the app started as Robolectric
 * hosts it (TestApp), and the few steps a user takes: launch, follow the screen the app opens, wait.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
abstract class AppTest {

    companion object {
        var server: StubServer? = null

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the system pick a free port; one server serves every test of the class.
            server = StubServer.start(0)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            // server is null when the start failed; clearing it keeps a later class from stopping
            // the same server again.
            server?.stop()
            server = null
        }
    }

    /**
     * ClickUtils keeps the time of the last tap in a static that outlives a test while the clock starts
     * again: each test starts with no tap on record, as a new app process does, with no answers kept (see
     * forgetAnswers) and no request set to fail.
     */
    @Before
    fun clearLastTap() {
        // Long.MIN_VALUE / 2 puts the last tap far in the past, while the current time minus it
        // still fits in a Long; Long.MIN_VALUE itself would overflow.
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        forgetAnswers()
        server?.failing?.clear()
        server?.failed?.clear()
    }

    /**
     * The request layer answers a failed request with the last answer to the same request, which an
     * earlier request may have left: a test of a failure starts with none on record.
     */
    fun forgetAnswers() =
        (HttpRequest::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    val app: TestApp get() = RuntimeEnvironment.getApplication() as TestApp

    /** Starts the manifest's launcher activity and follows the screens it opens. */
    fun launchApp(): Activity {
        // The package must declare a launcher activity; otherwise !! fails the test.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return follow(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get())
    }

    /** Starts each activity that the current one opens, until none is opened; returns the last. */
    fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            // Idling first lets work posted by the current screen start its activity before the
            // check.
            idle()
            // Starts made through the application context are recorded on the app's shadow, the
            // others on the starting activity's; the app's are checked first.
            val next: Intent = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity ?: return current
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            // Each next screen is built from its intent and taken through create, start and
            // resume.
            current = Robolectric.buildActivity(cls, next).setup().get()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Pulls as a user does and lets the list answer and the header or footer close. */
    fun pull(layout: SmartRefreshLayout, start: () -> Boolean) {
        assertTrue(start())
        // Each round moves the looper's clock 100 ms, so the layout's delayed posts and animations
        // run; state None means the header or footer has closed.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); layout.state == RefreshState.None }
    }

    /** Lets the app's background requests finish until the condition holds (10 s at most). */
    fun waitFor(condition: () -> Boolean) {
        // Wall-clock time, since background requests run on real threads; idle() only runs tasks
        // already due on the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            // Checked after the condition, so a condition that holds at the deadline still passes.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The texts a user sees on the activity's screen. */
    fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        // isShown also checks ancestors, so a hidden view hides its whole subtree.
        !view.isShown -> emptyList()
        // Buttons and EditTexts are TextViews too; each gives at most one text, and blank ones are
        // dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
