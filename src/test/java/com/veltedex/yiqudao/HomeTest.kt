/*
 * Tests the home screen: its three user lists, the banner, the rank, the daily check-in and the
 * user search, each run through Robolectric against the test server. Each test signs in by phone
 * number and waits for the feature switch from the start-up data before launching the app, through
 * home or open. The lists are read straight from each fragment's BaseQuickAdapter data.
 * closeScreens runs before every test because the list fragments are shared instances. started
 * looks first for a screen started from the application, then for one started from the given
 * screen.
 */
package com.veltedex.yiqudao

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.veltedex.yiqudao.entity.BannerEntity
import com.veltedex.yiqudao.entity.ListUserEntity
import com.veltedex.yiqudao.view.main.MainActivity
import com.veltedex.yiqudao.view.main.home.fragment.AttentionFragment
import com.veltedex.yiqudao.view.main.home.fragment.JuniorFragment
import com.veltedex.yiqudao.view.main.home.fragment.RecommendFragment
import com.veltedex.yiqudao.view.main.home.rank.RankActivity
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.FeatureSwitchHelper
import unnamed.Router
import unnamed.SPUtils
import unnamed.UserManager
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class HomeTest : AppTest() {

    /** The home lists are shared fragments until their screen is destroyed: take them off the screens earlier tests left open. */
    @Before
    fun closeScreens() {
        // Removes every fragment from every open FragmentActivity at once, so the shared list
        // fragments can attach to this test's new main screen. commitNowAllowingStateLoss lets the
        // removal go through on screens that have already saved their state.
        Router.getInstance().getActivities().filterIsInstance<FragmentActivity>().forEach { a ->
            a.supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNowAllowingStateLoss() }
        }
    }

    /** 阿杰 (male; or the user with this phone) signed in with the start-up data loaded, on the main screen. */
    private fun home(phone: String = "13900000003"): Activity {
        // Waiting for the switch before the launch means the main screen builds its lists with the
        // start-up data already in.
        signIn(phone)
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
        return launchApp().also { assertTrue(it is MainActivity) }
    }

    /**
     * Casts each item to the user row type, so it suits only the user lists. The banner header is
     * not part of data, which is why adapter positions run one ahead of these names.
     */
    private fun names(list: RecyclerView) =
        (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as ListUserEntity.Data.UserList).userName }

    private fun listIn(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.list_recommend)

    /**
     * Each call takes the intent it returns off its queue, so a second call finds the next started
     * screen.
     */
    private fun started(from: Activity) = shadowOf(app).nextStartedActivity ?: shadowOf(from).nextStartedActivity

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /** 40 more women (星星1 ... 星星40), registered once: with 小雨 and 晴天 two full pages and a short one for 老王.
     *  阿杰 has them blacklisted, so his lists keep the seed users. */
    private fun moreWomen() {
        // Registration runs once per server: if phone 13800000001 exists, an earlier test already
        // added the 40.
        if (server!!.userByPhone("13800000001") != null) return
        // Phones are 138 and the number padded to 8 digits, so 1 gives 13800000001. Each gets sex
        // "0" and the name 星星 with its number.
        val ids = (1..40).map { register("138%08d".format(it), "星星$it", "0") }
        // 10003 blacklists all 40, so the default user's lists keep only the seed users.
        server!!.db.blacklist.getOrPut("10003") { linkedSetOf() }.addAll(ids)
    }

    @Test
    fun listsFillAndARowOpensTheProfile() {
        // 10003 following 10004 gives the attention list its single row.
        server!!.db.follows.getOrPut("10003") { linkedSetOf() }.add("10004")
        val main = home()
        val recommend = listIn(RecommendFragment.getInstance())
        waitFor { names(recommend) == listOf("小雨", "晴天") }
        waitFor { names(listIn(AttentionFragment.getInstance())) == listOf("老王") }
        waitFor { names(listIn(JuniorFragment.instance)) == listOf("小雨", "晴天") }
        assertTrue(visibleTexts(main).containsAll(listOf("关注", "推荐", "活跃", "小雨", "晴天")))
        // idle lets the click's navigation run before the started intent is read.
        recommend.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // 0 is the banner header
        idle()
        val profile = started(main)
        assertEquals("com.veltedex.yiqudao.view.user.UserInformationActivity", profile.component!!.className)
        assertEquals("10001", profile.getStringExtra("user_id"))
    }

    @Test
    fun aNewlyRegisteredUserIsListedWithoutAnAge() {
        // A user registered with only a name and sex has no age, so her age cell is empty. She is
        // listed after the two seed women.
        register("13900000099", "小溪", "0")
        home()
        val recommend = listIn(RecommendFragment.getInstance())
        waitFor { names(recommend) == listOf("小雨", "晴天", "小溪") }
        // Scrolling to position 3 lays that row out, so its view holder exists.
        recommend.scrollToPosition(3) // 0 is the banner header
        idle()
        val row = recommend.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("", row.findViewById<TextView>(R.id.ageView).text.toString())
    }

    @Test
    fun rowButtonsOpenTheChatAndTheProfile() {
        // Signed in as 10001 the lists show the men, and her follow of 10004 fills the attention
        // list.
        server!!.db.follows.getOrPut("10001") { linkedSetOf() }.add("10004")
        signIn("13900000001")
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
        val main = launchApp()
        val active = listIn(JuniorFragment.instance)
        waitFor { names(active) == listOf("阿杰", "老王") }
        // The chat button opens the conversation with the row's user as the targetId query
        // parameter of the data uri.
        active.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.text_home_item_chat).performClick()
        started(main).let {
            assertTrue(it.component!!.className.endsWith("ConversationActivity"))
            assertEquals("10003", it.data!!.getQueryParameter("targetId"))
        }
        val attention = listIn(AttentionFragment.getInstance())
        waitFor { names(attention) == listOf("老王") }
        // On the attention list, the message button opens a screen with user_id 10004.
        attention.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.boy_item_message).performClick()
        assertEquals("10004", started(main).getStringExtra("user_id"))
    }

    @Test
    fun pullToRefreshAndLoadMoreWorkEachTime() {
        moreWomen()
        // The banner request fails from the start; 10004 is not among the blacklisting users, so
        // the 40 extra women are listed.
        server!!.failing.add("/app/api/home/bannerV2")
        home("13900000004")
        val banner = RecommendFragment.getInstance().requireView().findViewById<View>(R.id.viewpager)
        // With the banner request failed, the banner view is hidden as GONE.
        waitFor { banner.visibility == View.GONE }
        // Both fragments go through the same steps. page is read through a lambda so each check
        // sees the fragment's current page number.
        for ((fragment, page) in listOf(RecommendFragment.getInstance().let { f -> f to { f.page } }, JuniorFragment.instance.let { f -> f to { f.page } })) {
            waitFor { names(listIn(fragment)).size == 20 }
            val layout = fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refresher_recommend)
            // pull starts the refresh or load-more and waits. Page and row count are compared as
            // one list, so a failure shows both.
            fun step(start: () -> Boolean, toPage: Int, rows: Int) {
                pull(layout, start)
                assertEquals(listOf(toPage, rows), listOf(page(), names(listIn(fragment)).size))
            }
            // A full page keeps load-more going; the short third page ends it until a refresh.
            step(layout::autoLoadMore, 2, 40)
            // 40 registered plus 2 seed women give pages of 20, 20 and 2, so page 3 ends at 42.
            step(layout::autoLoadMore, 3, 42)
            // autoLoadMore returns false once the layout has no more data to load.
            assertFalse(layout.autoLoadMore())
            // From here on the banner request succeeds, so the refresh of the first fragment loads
            // it.
            server!!.failing.clear()
            // A refresh returns to page 1 with 20 rows and lets load-more run again.
            step(layout::autoRefresh, 1, 20)
            step(layout::autoLoadMore, 2, 40)
        }
        // The refresh shows the banner that failed at start.
        waitFor { banner.visibility == View.VISIBLE }
    }

    @Test
    fun aTabTitleShowsItsPageAfterASwipe() {
        val main = home()
        val pager = main.findViewById<ViewPager>(R.id.view_pager_home)
        // Page index 2 is the 活跃 tab, and the tab titled 推荐 is index 1.
        pager.currentItem = 2 // swiped to 活跃
        tap(main, "推荐")
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun eachBannerTypeOpensItsTarget() {
        // The banner info is set before the launch, so the fourth banner, at position 3, is built
        // from it. Its image and target url point at the test server.
        UserManager.instance.bannerInfoBean = BannerEntity.DataBean.BannerInfoBean().apply {
            image = server!!.visitPath() + "seed/ad.png"
            targetUrl = server!!.baseUrl() + "pages/ad"
        }
        val browser = ComponentName("com.android.browser", "com.android.browser.BrowserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // Registers a browser that handles http VIEW intents, so the ad link has an activity the
        // chooser can resolve.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val main = home()
        val banner = RecommendFragment.getInstance().requireView().findViewById<BannerViewPager<*, *>>(R.id.viewpager)
        waitFor { banner.adapter?.itemCount == 4 }
        // BannerViewPager keeps a ViewPager2 as its first child, and that keeps a RecyclerView;
        // the page views are reached through both.
        val pager = banner.getChildAt(0) as ViewPager2
        fun click(position: Int) {
            // Jumps without a smooth scroll, then waits for the page's holder, because ViewPager2
            // lays pages out only once they are current.
            pager.setCurrentItem(position, false)
            waitFor { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) != null }
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            idle()
        }
        // The four positions lead to four targets: 0 a profile, 1 a web page, 2 the rank screen, 3
        // the ad url in a chooser.
        click(0)
        started(main).let {
            assertTrue(it.component!!.className.endsWith("UserInformationActivity"))
            assertEquals("10001", it.getStringExtra("user_id"))
        }
        click(1)
        started(main).let {
            assertTrue(it.component!!.className.endsWith("PrivacyPolicyActivity"))
            assertEquals(server!!.baseUrl() + "pages/slices", it.getStringExtra("url"))
        }
        click(2)
        assertEquals(RankActivity::class.java.name, started(main).component!!.className)
        click(3)
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(server!!.baseUrl() + "pages/ad", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.dataString)
    }

    @Test
    fun rankShowsTheTopThreeAndTheRest() {
        // The diam values order the users 10004 (90), 10001 (50), 10002 (20); the signed-in 10003,
        // with 0, comes fourth.
        mapOf("10004" to 90, "10001" to 50, "10002" to 20).forEach { (id, diam) -> server!!.user(id).diam = diam }
        signIn("13900000003")
        val rank = open("/home/main/rank")
        waitFor { rank.findViewById<TextView>(R.id.rank_top).text.isNotEmpty() }
        // The top three share one TextView, one line each: rank, two spaces, name, two spaces,
        // diam.
        assertEquals("1  老王  90\n2  小雨  50\n3  晴天  20", rank.findViewById<TextView>(R.id.rank_top).text.toString())
        // From rank 4 on, users are list rows; here that is the signed-in user with 0.
        waitFor { visibleTexts(rank).containsAll(listOf("4", "阿杰", "0")) }
    }

    @Test
    fun checkInOnceADay() {
        val main = home()
        // The check-in dialog opens by itself after the launch.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // The stored checkIn date is already today's, in yyyy-MM-dd, by the time the dialog shows.
        assertEquals(today, UserManager.instance.checkIn)
        waitFor { dialogText(R.id.tvClaimAmount) == "今日获得5桔子" }
        tap(main, "立即签到")
        waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvClaimJuzi) != null }
        // After the claim, tvClaimJuzi shows 5 and tvClaimRemain shows 10.
        assertEquals(listOf("5", "10"), listOf(dialogText(R.id.tvClaimJuzi), dialogText(R.id.tvClaimRemain)))
        ShadowDialog.getLatestDialog().dismiss()
        // The toolbar button opens the dialog again, now in its claimed state; the server refuses a second claim.
        main.findViewById<View>(R.id.home_toolbar_check_in).performClick()
        waitFor { dialogText(R.id.tvSignTip) == "今日已领明天再来哦!" }
        assertFalse(ShadowDialog.getLatestDialog().findViewById<View>(R.id.lnClaimButton).isEnabled)
        ShadowDialog.getLatestDialog().dismiss()
        // Counts the shown dialogs before calling the start-up check directly; an unchanged count
        // means it opened none.
        val shown = ShadowDialog.getShownDialogs().size
        unnamed.SignInDialogController.instance.checkSignIn(main as MainActivity)
        idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size) // checked in today: start-up does not ask again
    }

    @Test
    fun switchOffHidesCheckInAndListsFromTheLegacyPaths() {
        signIn("13900000003")
        waitFor { FeatureSwitchHelper.getInstance().getBoolean("switch") }
        // The switch is turned off locally after it has been seen on, and before the launch.
        FeatureSwitchHelper.getInstance().update(mapOf("switch" to false))
        val main = launchApp()
        // With the switch off, the check-in button is GONE and no dialog shows, while the
        // recommend list still loads.
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_toolbar_check_in).visibility)
        waitFor { names(listIn(RecommendFragment.getInstance())) == listOf("小雨", "晴天") }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun searchFindsAUserAndKeepsTheHistory() {
        signIn("13900000003")
        val search = open("/home/main/friend/search_user")
        val input = search.findViewById<EditText>(R.id.search_edit_text_search_user)
        val results = search.findViewById<RecyclerView>(R.id.result_list_search_user)
        input.setText("小雨")
        // The IME search action runs the search as the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { names(results) == listOf("小雨") }
        // The typed keyword is saved in the history, not the name found.
        assertEquals(listOf("小雨"), SPUtils.getInstance(app).getSearchHistory())
        assertTrue(visibleTexts(search).containsAll(listOf("小雨", "慢慢来，比较快。")))
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("10001", started(search).getStringExtra("user_id"))
        // A history tag searches again; the clear button empties the history.
        input.setText("晴")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { names(results) == listOf("晴天") }
        // The newest keyword comes first: 晴 is ahead of 小雨.
        assertEquals(listOf("晴", "小雨"), SPUtils.getInstance(app).getSearchHistory())
        // Tapping the history tag's text runs that search again.
        tap(search, "小雨")
        waitFor { names(results) == listOf("小雨") }
        search.findViewById<View>(R.id.clear_search_user).performClick()
        assertTrue(SPUtils.getInstance(app).getSearchHistory().isEmpty())
        assertEquals(0, search.findViewById<RecyclerView>(R.id.history_item_search_user).adapter!!.itemCount)
    }

    @Test
    fun emptyKeywordSendsNothing() {
        signIn("13900000003")
        val search = open("/home/main/friend/search_user")
        val input = search.findViewById<EditText>(R.id.search_edit_text_search_user)
        val results = search.findViewById<RecyclerView>(R.id.result_list_search_user)
        input.setText("小雨")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { names(results) == listOf("小雨") }
        input.setText("")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // No request, no history entry, no "搜索" toast: the old results are dropped from the list on screen.
        assertTrue(names(results).isEmpty())
        // Each poll moves the main looper 100 ms, so delayed list updates run until no child views
        // are left.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); results.childCount == 0 }
        assertEquals(listOf("小雨"), SPUtils.getInstance(app).getSearchHistory())
        // The latest toast still names the earlier search, so the empty keyword raised no toast of
        // its own.
        assertEquals("搜索: 小雨", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewKeywordAfterLoadMoreStartsAgainAtPageOne() {
        moreWomen()
        // 10004 does not blacklist the 40, so 星星 matches them all.
        signIn("13900000004")
        val search = open("/home/main/friend/search_user")
        val input = search.findViewById<EditText>(R.id.search_edit_text_search_user)
        val results = search.findViewById<RecyclerView>(R.id.result_list_search_user)
        val layout = search.findViewById<SmartRefreshLayout>(R.id.refresh_search_user)
        fun searchFor(keyword: String) {
            input.setText(keyword)
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        searchFor("小雨")
        waitFor { names(results) == listOf("小雨") }
        // After a second page of 星星, a history tag and then the search box show their own first page.
        for ((name, next) in listOf<Pair<String, () -> Unit>>("小雨" to { tap(search, "小雨") }, "晴天" to { searchFor("晴天") })) {
            searchFor("星星")
            waitFor { names(results).size == 20 }
            pull(layout, layout::autoLoadMore)
            // Two pages of 20.
            assertEquals(40, names(results).size)
            next()
            // A single row shows that the new keyword was sent from page 1, not continued at page
            // 3.
            waitFor { names(results) == listOf(name) }
        }
    }
}
