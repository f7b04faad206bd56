/*
 * Robolectric tests that start MainActivity from the package's launcher intent and drive it the
 * way a user would: clicking the ad button, choosing dates in DatePickerDialogs, typing a salary
 * and reading the result text. Each click or date choice runs the main looper until it is idle,
 * because ad loads are answered through posts to that looper. The result only appears after the
 * reward is earned, so most helpers click the ad button before entering data. RewardedAd's static
 * flags are shared by every test, which is why they are reset after each one.
 */
package com.priberix.hkSeverancePayment

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.google.android.gms.ads.rewarded.RewardedAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The flags are static, so a value set by one test would otherwise make later tests' ad loads
     * fail or their rewards go missing.
     */
    @After
    fun adsLoadAgain() {
        RewardedAd.failLoads = false
        RewardedAd.closeEarly = false
    }

    /**
     * Returns the controller rather than the activity so a test can still reach the current
     * activity through get() after the screen is rebuilt.
     */
    private fun start(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    private fun launch() = start().get()

    /**
     * Runs every task posted to the main looper, such as a pending ad load answer, so that
     * assertions see its effects.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The cast throws if the click did not leave a DatePickerDialog as the latest dialog.
     */
    private fun MainActivity.openPicker(id: Int): DatePickerDialog {
        click(id)
        return ShadowDialog.getLatestDialog() as DatePickerDialog
    }

    private fun MainActivity.pick(id: Int, date: String) {
        // DatePicker months are zero-based, so "2015-12-25" becomes updateDate(2015, 11, 25) after
        // the shift below.
        val (y, m, d) = date.split("-").map { it.toInt() }
        val dialog = openPicker(id)
        dialog.updateDate(y, m - 1, d)
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun MainActivity.salary(text: String) = findViewById<TextView>(R.id.edtxtLastSalary).setText(text)

    /**
     * The reward is earned before any data is entered, so the result text appears as soon as both
     * dates are set.
     */
    private fun rewardedScreen(start: String, end: String, salary: String): MainActivity {
        val a = launch()
        a.click(R.id.btnSeeAds)
        a.salary(salary)
        a.pick(R.id.btDateStart, start)
        a.pick(R.id.btDateEnd, end)
        return a
    }

    private fun rewarded(start: String, end: String, salary: String) = rewardedScreen(start, end, salary).text(R.id.txtResult)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launchShowsTheScreenAndLoadsAnAd() {
        val a = launch()
        assertEquals("HK Severance Payment", a.supportActionBar!!.title)
        assertEquals("Start date of employment", a.text(R.id.btDateStart))
        assertEquals("Last day of employment", a.text(R.id.btDateEnd))
        assertEquals("0", a.text(R.id.edtxtLastSalary))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imageView).visibility)

        // Renders the whole window into a PNG, which needs the native graphics mode declared on
        // this test.
        val root = a.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // With closeEarly set, the ad is dismissed without a reward, so the button must stay
        // visible.
        RewardedAd.closeEarly = true
        a.click(R.id.btnSeeAds)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnSeeAds).visibility)
        RewardedAd.closeEarly = false
        // Asserts that no not-ready dialog appeared. Each RewardedAd shows only once, so this
        // second click needs a newly loaded ad.
        a.click(R.id.btnSeeAds)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSeeAds).visibility)
    }

    private fun checkPicker(id: Int) {
        val a = launch()
        val today = Calendar.getInstance()
        // Opening the picker for the first time starts at today, with Calendar's zero-based month
        // matching DatePicker's month.
        val first = a.openPicker(id).datePicker
        assertEquals(listOf(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
            listOf(first.year, first.month, first.dayOfMonth))
        ShadowDialog.getLatestDialog().dismiss()

        a.pick(id, "2015-03-09")
        assertEquals("2015-03-09", a.text(id))
        a.pick(id, "2015-10-05")
        assertEquals("2015-10-05", a.text(id))
        a.pick(id, "2015-12-25")
        assertEquals("2015-12-25", a.text(id))
        // Reopening starts at the last date chosen, so 2015-12-25 comes back as month 11.
        val again = a.openPicker(id).datePicker
        assertEquals(listOf(2015, 11, 25), listOf(again.year, again.month, again.dayOfMonth))
    }

    @Test
    fun startDateIsPickedAndReopened() = checkPicker(R.id.btDateStart)

    @Test
    fun endDateIsPickedAndReopened() = checkPicker(R.id.btDateEnd)

    @Test
    fun resultNeedsTheRewardAndBothDates() {
        val a = launch()
        a.pick(R.id.btDateStart, "2010-01-01")
        a.pick(R.id.btDateEnd, "2020-01-01")
        a.salary("3000")
        // The result stays empty until the reward is earned, even with both dates and the salary
        // filled in.
        assertEquals("", a.text(R.id.txtResult))

        a.click(R.id.btnSeeAds)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSeeAds).visibility)
        // Earning the reward afterwards fills in the result straight away, using the values that
        // were already entered.
        assertTrue(a.text(R.id.txtResult).contains("Severance payment: HK$20,005\n"))

        // With the reward earned but only the start date chosen, the result is still empty.
        val b = launch()
        b.click(R.id.btnSeeAds)
        b.pick(R.id.btDateStart, "2010-01-01")
        assertEquals("", b.text(R.id.txtResult))
    }

    @Test
    fun noAdLoadedShowsNotReadyAndAFailedLoadIsRetried() {
        // load reads the flag at the moment it is called, so the load made during launch still
        // fails even though the flag is cleared right after.
        RewardedAd.failLoads = true
        val a = launch()
        RewardedAd.failLoads = false
        a.click(R.id.btnSeeAds)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("The ad is not ready yet. Please try again later.",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.btnSeeAds).visibility)

        // The button disappears on this click, so a new load must have succeeded after the failed
        // one.
        dialog.dismiss()
        a.click(R.id.btnSeeAds)
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnSeeAds).visibility)
    }

    @Test
    fun calculatesTheSeverancePayment() {
        // trimIndent removes only the indent shared by all lines, so the extra leading space
        // before "= HK$150,041" is part of the expected text.
        assertEquals("""
            Entitled to severance payment.
            Years of service (all years): 10.0
            2/3 of the last monthly salary=20000 (capped at HK$15,000)

            Calculation:
            = HK$15,000 x years of service
            = HK$15,000 x 10.0
             = HK$150,041
            Severance payment: HK$150,041

            For reference only. Check the Employment Ordinance or the Labour Department for your case.
            """.trimIndent(), rewarded("2010-01-01", "2020-01-01", "30000"))
    }

    @Test
    fun entitlementNeeds24Months() {
        // 2021-12-30 is not entitled and 2021-12-31 is, so the 24-month boundary falls between
        // those two end dates.
        assertTrue(rewarded("2020-01-01", "2021-12-30", "30000").startsWith("Not entitled"))
        assertTrue(rewarded("2020-01-01", "2021-12-31", "30000").startsWith("Entitled"))
    }

    @Test
    fun salaryAndResultAreCapped() {
        // Two thirds of 22500 is exactly 15000, the cap, so the result contains no "capped" note.
        val atCap = rewarded("2010-06-01", "2020-05-31", "22500")
        assertFalse(atCap.contains("capped"))
        assertTrue(atCap.contains("Severance payment: HK$150,000\n"))
        val overCap = rewarded("1985-01-01", "2020-01-01", "30000")
        assertTrue(overCap.contains("Capped at the maximum of HK$390,000.\nSeverance payment: HK$390,000\n"))
    }

    @Test
    fun aStartBefore1980GivesBothAssumptions() {
        val result = rewarded("1979-12-31", "2000-12-31", "3000")
        // The expected text has a full-width colon after each assumption number, so an ASCII colon
        // would not match.
        assertTrue(result.contains("Assumption 1 ：\nAll years of service count.\nYears of service (all years): 21.0\n"))
        assertTrue(result.contains("Assumption 2 ：\nOnly service from 1 January 1980 on counts.\nYears of service (from 1980 on): 21\n"))
        // A start date on 1 January 1980 or later gives a single result with no assumptions.
        assertFalse(rewarded("1980-01-01", "2000-12-31", "3000").contains("Assumption"))
    }

    @Test
    fun editingTheSalaryRecomputesAndEmptyCountsZero() {
        // An empty salary counts as zero, and so does "." below.
        val a = rewardedScreen("2010-06-01", "2020-05-31", "")
        assertTrue(a.text(R.id.txtResult).contains("Severance payment: HK$0\n"))
        a.salary("3000")
        assertTrue(a.text(R.id.txtResult).contains("Severance payment: HK$20,000\n"))
        a.salary(".")
        assertTrue(a.text(R.id.txtResult).contains("Severance payment: HK$0\n"))
    }

    @Test
    fun bannerOpensTheStorePage() {
        val a = launch()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        a.click(R.id.imageView)
        // The store app's market: link is tried first.
        assertEquals("market://details?id=com.tryces.hkwelfare", app.nextStartedActivity.dataString)

        // With checkActivities on, starting an intent that nothing resolves throws. Only the https
        // link is registered, so the second click must fall back to the web page.
        app.checkActivities(true)
        val https = "https://play.google.com/store/apps/details?id=com.tryces.hkwelfare"
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(https)), ResolveInfo())
        a.click(R.id.imageView)
        assertEquals(https, app.nextStartedActivity.dataString)
    }

    @Test
    fun aTapOutsideTheSalaryFieldHidesTheKeyboard() {
        val a = launch()
        val field = a.findViewById<TextView>(R.id.edtxtLastSalary)
        field.requestFocus()
        shadowOf(a).setCurrentFocus(field) // Robolectric answers getCurrentFocus() from its shadow
        val imm = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(field, 0)

        val at = IntArray(2)
        field.getLocationOnScreen(at)
        // Sends a down event and then an up event 10 pixels in from the field's left edge, at
        // height y.
        fun tap(y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + 10f, y, 0))
        }
        // A tap inside the field keeps the keyboard shown, and a tap 200 pixels below it hides the
        // keyboard.
        tap(at[1] + 10f)
        assertTrue(shadowOf(imm).isSoftInputVisible)
        tap(at[1] + field.height + 200f)
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    fun languageIsChosenFromTheMenuAndKept() {
        // The screen is read through the controller after every choice because choosing a language
        // rebuilds the activity.
        val screen = start()
        fun choose(id: Int): String {
            shadowOf(screen.get()).clickMenuItem(id)
            idle()
            return screen.get().title.toString() + " / " + screen.get().text(R.id.btDateStart)
        }
        assertEquals("香港 解雇手当計算 / 雇用開始日", choose(R.id.lang3))
        // A freshly launched activity still shows the chosen language, so the choice lasts beyond
        // the activity that made it.
        assertEquals("雇用開始日", launch().text(R.id.btDateStart))
        assertEquals("HK Severance Payment / Start date of employment", choose(R.id.lang2))
        assertEquals("香港遣散费计算 / 受雇开始日期", choose(R.id.lang1))
        choose(R.id.lang3)
        // lang4 brings back the text of the zh-rCN qualifier this test runs under, even after
        // lang3 was chosen.
        assertEquals("香港遣散费计算 / 受雇开始日期", choose(R.id.lang4))
    }
}
