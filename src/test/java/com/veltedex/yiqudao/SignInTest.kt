/*
 * Runs the sign-in screens in Robolectric against the test server, with the one-click and WeChat
 * results set through SharedPreferences "app_settings". signInWithCode is the shared path: it
 * types a phone, requests a code, waits for the countdown text, and types either the code the
 * server issued or one off by one. started waits for the next start request and consumes it.
 * assertOpensMain builds on started, so each test reads start requests in the order the app makes
 * them. Storage and microphone permissions are granted before every test.
 */
package com.veltedex.yiqudao

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.veltedex.yiqudao.view.main.mine.settings.privacy.PrivacyPolicyActivity
import com.veltedex.yiqudao.view.signin.CompleteInformationActivity
import com.veltedex.yiqudao.view.signin.TelephoneSignInActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.UserManager
import java.io.File
import java.time.Duration

/** Sign-in by SMS code (with the captcha branch), one-click, WeChat, and completing a new account. */
class SignInTest : AppTest() {

    @Before
    fun grantPermissions() {
        // Robolectric reports permissions as denied until they are granted, so storage and
        // microphone access are granted before each test.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
        )
    }

    /**
     * Buttons and EditTexts are TextViews too, so this one lookup serves typing, reading and
     * clicking.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)

    /** The next screen the app opens. */
    private fun started(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Reading consumes the intent, so two calls return two different starts, in order.
        return shadowOf(app).nextStartedActivity
    }

    /** Types the phone, asks for a code (answered "200": the countdown starts), types the issued code (or another). */
    private fun signInWithCode(screen: Activity, phone: String, wrongCode: Boolean = false) {
        text(screen, R.id.phone_edit_text).text = phone
        text(screen, R.id.sign_in_code).performClick()
        // The countdown text ending in s后重试 shows that the server accepted the request and issued
        // a code.
        waitFor { text(screen, R.id.sign_in_code).text.endsWith("s后重试") }
        val issued = server!!.issuedCode(phone)
        // A wrong code is the issued one plus one, wrapped and zero-padded to six digits: 999999
        // gives 000000, and 012345 gives 012346.
        text(screen, R.id.code_edit_text).text = if (wrongCode) "%06d".format((issued.toInt() + 1) % 1_000_000) else issued
        text(screen, R.id.sign_in_button).performClick()
    }

    @Test
    fun phoneAndCodeSignInOpensTheMainScreen() {
        val screen = launchApp()
        assertTrue(screen is TelephoneSignInActivity)
        text(screen, R.id.phone_edit_text).text = "13900000001"
        assertTrue(text(screen, R.id.sign_in_code).isEnabled)
        assertFalse(text(screen, R.id.sign_in_button).isEnabled) // no code typed yet
        signInWithCode(screen, "13900000001")
        assertOpensMain()
        // Seeded phone 13900000001 belongs to user 10001.
        assertEquals("10001", UserManager.instance.getUserInfo()!!.userId)
        assertTrue(UserManager.instance.token.isNotEmpty())
    }

    @Test
    fun aWrongCodeIsRefused() {
        val screen = launchApp()
        val phone = "13900000002"
        signInWithCode(screen, phone, wrongCode = true)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused code leaves the token empty and starts no screen.
        assertEquals("", UserManager.instance.token)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun askingAgainAfterTheCountdownNeedsTheCaptcha() {
        val screen = launchApp()
        val phone = "13900000003"
        text(screen, R.id.phone_edit_text).text = phone
        val codeButton = text(screen, R.id.sign_in_code)
        codeButton.performClick()
        // The countdown starts at 60 seconds, and the button stays disabled meanwhile.
        waitFor { codeButton.text == "60s后重试" }
        assertFalse(codeButton.isEnabled)
        // Advancing the main looper by 60 seconds runs the whole countdown and puts back the
        // button's normal text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", codeButton.text.toString())
        codeButton.performClick()
        // A second request for the same phone now needs a captcha. The dialog is recognized by its
        // captcha image.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.captchaImage) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Typing the captcha the server issued for this phone and verifying it closes the dialog
        // and restarts the countdown.
        dialog.findViewById<EditText>(R.id.captcha_code_input).setText(server!!.issuedCaptcha(phone))
        dialog.findViewById<View>(R.id.verification).performClick()
        waitFor { codeButton.text == "60s后重试" }
        assertFalse(dialog.isShowing)
        assertEquals(6, server!!.issuedCode(phone).length)
    }

    @Test
    fun aNewNumberCompletesTheProfileAndRegisters() {
        val phone = "13912345678"
        signInWithCode(launchApp(), phone)
        // A phone without an account goes to profile completion instead of the main screen.
        val intent = started()
        assertEquals(CompleteInformationActivity::class.java.name, intent.component!!.className)
        // The clipboard holds the invitation as juzise:<code>. The screen fills INV42 from it when
        // created, so the clip must be set before the screen is built.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", "juzise:INV42"))
        // Built from the intent that sign-in started, so the screen gets the same extras.
        val screen = Robolectric.buildActivity(CompleteInformationActivity::class.java, intent).setup().get()
        assertEquals("INV42", text(screen, R.id.invitation_code_edit).text.toString())
        assertTrue(text(screen, R.id.nickname_edit).text.isNotEmpty())
        val suggested = text(screen, R.id.nickname_edit).text.toString()
        screen.findViewById<View>(R.id.gender_female_container).performClick()
        // Choosing female replaces the suggested nickname with another one.
        waitFor { text(screen, R.id.nickname_edit).text.toString() != suggested }
        // The avatar: the gallery's cropped picture, not there yet, so the first upload fails.
        screen.findViewById<View>(R.id.avatar_image).performClick()
        idle()
        // The picker choice sits in the dialog that the avatar click opened.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "从相册选择")
        val picture = File(app.cacheDir, "avatar.png")
        // The gallery is an activity of the picture library, recognized by its package.
        assertTrue(started().component!!.className.startsWith("com.luck.picture.lib."))
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { cutPath = picture.path }))
        text(screen, R.id.nickname_edit).text = "小溪"
        text(screen, R.id.sign_up_button).performClick()
        // Sign-up asks for confirmation first, and dialog_button_verify confirms it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_verify).performClick()
        waitFor { visibleTexts(screen).contains("重试") }
        // Once the file exists, the retry's upload succeeds with these three bytes, which the
        // server stores as the avatar.
        picture.writeBytes(byteArrayOf(1, 2, 3))
        tap(screen.window.decorView, "重试")
        assertOpensMain()
        val user = server!!.userByPhone(phone)
        // The female choice arrives as sex "0", and the invitation code is saved as channelCode.
        assertEquals(listOf("小溪", "0", "INV42"), listOf(user.userName, user.sex, user.channelCode))
        // headImage names the stored file, whose bytes must equal the ones written.
        assertArrayEquals(byteArrayOf(1, 2, 3), server!!.file(user.headImage))
        assertEquals(user.userId, UserManager.instance.getUserInfo()!!.userId)
    }

    @Test
    fun theReservedNicknameIsRefused() {
        // The screen is built directly with "none" as the register id, since the reserved name is
        // refused anyway.
        val intent = Intent(app, CompleteInformationActivity::class.java).putExtra("register_id", "none")
        val screen = Robolectric.buildActivity(CompleteInformationActivity::class.java, intent).setup().get()
        text(screen, R.id.nickname_edit).text = "我的"
        text(screen, R.id.sign_up_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_button_verify).performClick()
        idle()
        assertEquals("不能使用名称\"我的\"！", ShadowToast.getTextOfLatestToast())
        // After the refusal no dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing }) // no wait dialog stays
    }

    @Test
    fun oneClickSignInUsesTheOperatorToken() {
        // commit writes at once, so the one-click check sees the phone when the screen starts.
        // 13900000004 is seeded user 10004.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("jverify_phone", "13900000004").commit()
        val screen = launchApp()
        screen.findViewById<View>(R.id.sign_in_one).performClick()
        assertOpensMain()
        assertEquals("10004", UserManager.instance.getUserInfo()!!.userId)
    }

    @Test
    fun weChatSignInLogsInWithTheCodeWhenTheScreenResumes() {
        // The controller is kept so the screen can be paused and resumed as it is when coming back
        // from WeChat.
        val controller = Robolectric.buildActivity(TelephoneSignInActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.sign_in_wei_chat).performClick()
        idle()
        assertEquals("", UserManager.instance.wxCode) // no WeChat installed
        // Setting an openid makes the second WeChat click go through. The login itself happens on
        // resume, not on the click.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("wechat_openid", "seed-openid-10004").commit()
        controller.get().findViewById<View>(R.id.sign_in_wei_chat).performClick()
        idle()
        controller.pause().resume() // back from WeChat
        assertOpensMain()
        assertEquals("10004", UserManager.instance.getUserInfo()!!.userId)
        // The WeChat code is empty again after the login.
        assertEquals("", UserManager.instance.wxCode)
    }

    @Test
    fun theAgreementAndPrivacyLinksOpenTheServersPages() {
        val screen = launchApp()
        screen.findViewById<View>(R.id.sign_in_agreement).performClick()
        val agreement = started()
        assertEquals(PrivacyPolicyActivity::class.java.name, agreement.component!!.className)
        // Each link opens the same web screen, with a URL from UserManager's external settings
        // under "url".
        assertEquals(UserManager.instance.getExternalEntity().agreement, agreement.getStringExtra("url"))
        screen.findViewById<View>(R.id.sign_in_privacy).performClick()
        assertEquals(UserManager.instance.getExternalEntity().privacy, started().getStringExtra("url"))
    }

    /** Signed in, and the main screen opens. */
    private fun assertOpensMain() {
        // Compared by class name, because started gives only the intent and the activity is never
        // built.
        assertEquals("com.veltedex.yiqudao.view.main.MainActivity", started().component!!.className)
        assertTrue(UserManager.instance.token.isNotEmpty())
    }

    /** Taps the view showing the text (or the list row holding it). */
    private fun tap(root: View, text: String) {
        // find takes the first exact match in depth-first order, shown or not. It searches only
        // this root, unlike the file-level tap, which also checks dialogs and visibility.
        var view = find(root, text)!!
        // Here isClickable, not a click listener, decides which ancestor receives the click.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /**
     * Returns the first TextView, in depth-first order, whose whole text equals the given one, or
     * null if there is none.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
