/*
 * Estimates an HK$ payment from a last salary and the start and end dates of service, then writes
 * the working and the result into a text view. The user picks each date in a dialog. The dialog
 * writes the date as yyyy-MM-dd text onto its button and sets isDoneA or isDoneB. Calculate reads
 * the dates back from those button texts and the salary from its field, but writes nothing until a
 * rewarded ad has paid out and set calcmode. Menu items change the locale and recreate the
 * activity, which starts all of this state afresh.
 */
package com.priberix.hkSeverancePayment

import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MainActivity : BaseActivity() {

    /**
     * Null until a load succeeds, and null again after a shown ad is dismissed or a load fails;
     * SeeAds shows an ad only while this is set.
     */
    private var mRewardedVideoAd: RewardedAd? = null
    /**
     * Set only by the picker callbacks after the button text holds a full yyyy-MM-dd date, so
     * Calculate can parse that text once both flags are true.
     */
    private var isDoneA : Boolean = false //Date from
    private var isDoneB : Boolean = false //Date to

    /**
     * Scratch values shared by both date pickers, filled just before each dialog is built and used
     * as its initial date; the month is zero-based, as Calendar returns it.
     */
    private var mYear: Int = 0
    private var mMonth: Int = 0
    private var mDay: Int = 0

    /**
     * A recreated instance starts from false again, so the reward has to be earned again after a
     * language change.
     */
    private var calcmode = false //true once the reward ad has been watched
    /**
     * Once a load has failed, this makes SeeAds retry the load when no ad is ready.
     */
    private var AdsLoadFailed = false

    companion object {
        const val TAG = "MainActivity"
    }

    /**
     * With a loaded ad, installs the callbacks and shows the ad. The reward listener turns on
     * calcmode, hides the button and runs Calculate, so the result appears as soon as the reward
     * is earned. Without an ad, it retries the load if an earlier load failed, and a dialog tells
     * the user that no ad is ready yet.
     */
    private fun SeeAds(){
        if (mRewardedVideoAd != null) {

            mRewardedVideoAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        Log.d(TAG, "Ad was dismissed.")
                        // A shown ad can't be shown again, so a new one is loaded while no reward
                        // has been earned yet.
                        mRewardedVideoAd = null
                        if (!calcmode) loadRewardedVideoAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                        Log.d(TAG, "Ad failed to show.")
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d(TAG, "Ad showed fullscreen content.")
                    }
            }

            if (mRewardedVideoAd != null) {
                mRewardedVideoAd?.show(this, OnUserEarnedRewardListener { item -> // Handle the reward.
                        Log.e("AdsMob rE", "I got rewarded")
                        // Set before Calculate runs, because Calculate returns at its first check
                        // while this is false.
                        calcmode = true
                        val mybtn_see = findViewById<Button>(R.id.btnSeeAds)
                        mybtn_see.visibility = View.GONE //Hide the see ads button
                        Calculate()
                    })
            }
        }
        else {
            if (AdsLoadFailed) {
                Log.e("Main", "Ads load is failed and now retry")
                loadRewardedVideoAd()
            }
            val build = AlertDialog.Builder(this)
            build.setTitle(resources.getString(R.string.app_name))
            build.setMessage(resources.getString(R.string.adsnotready))
            // The listener is empty; the button only closes the dialog.
            build.setNeutralButton(resources.getString(R.string.OKbtn)
            ) { dialogInterface, i ->

            }
            val dialog = build.create()
            dialog.show()
        }
    }

    /**
     * Starts an asynchronous load whose outcome arrives later in one of the two callbacks. The
     * callbacks only update mRewardedVideoAd and AdsLoadFailed, so a tap on the ad button before
     * loading ends still finds no ad.
     */
    private fun loadRewardedVideoAd() {
        Log.d("admob", "loadRewardedVideoAd is called")

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error.
                    Log.d("admob", "FAIL Loading Ads")
                    AdsLoadFailed = true
                    mRewardedVideoAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d("admob", "SUCCESS Loading Ads")
                    mRewardedVideoAd = rewardedAd
                }
            })
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it, opens the same listing
     * as a web page.
     */
    fun openAppInPlayStore(appPackageName: String) {
        try {
            startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
            )
        } catch (ex: ActivityNotFoundException) {
            startActivity(
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
            )
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?):Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * resetTitles runs before setContentView, so the title is taken from the label resource of the
     * context set up in attachBaseContext.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("Main","Oncreate called")
        super.onCreate(savedInstanceState)
        resetTitles()
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this)
        Log.e("Main my locale:", Locale.getDefault().toString())

        loadRewardedVideoAd()

        if (!calcmode) {
            Log.e("Main","Iam not calcedmode, so try load ads")
            loadRewardedVideoAd()
        }
        // Dates count as unpicked on every create, so Calculate cannot produce output until both
        // dialogs have been used in this instance.
        isDoneA = false
        isDoneB = false
        val btSDate = findViewById<Button>(R.id.btDateStart)
        btSDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePickerDialogA()
            }
        })
        val btEDate = findViewById<Button>(R.id.btDateEnd)
        btEDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showDatePickerDialogB()
            }
        })
        val btn_seeads = findViewById<Button>(R.id.btnSeeAds)
        btn_seeads.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SeeAds()
            }
        })
        val salaryinputs = findViewById<TextView>(R.id.edtxtLastSalary)
        // The text is set before the watcher is attached, so this does not trigger it. After this,
        // each edit reruns Calculate once both dates are picked, and Calculate still waits for the
        // reward.
        salaryinputs.setText("0")
        salaryinputs.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (isDoneA && isDoneB) {
                    Calculate()
                }

            }
        })

        // Loads a remote image into the banner view; a tap on the same view opens a store listing
        // for another app package through openAppInPlayStore.
        Glide.with(this)
                .load("https://banner-host.example/hkwelfare-banner.png")
                .into(findViewById<ImageView>(R.id.imageView))

        val iv_ermc = findViewById<ImageView>(R.id.imageView)
        iv_ermc.setOnClickListener { openAppInPlayStore("com.tryces.hkwelfare") }
    }

    /**
     * Lets the touch be handled normally first. If a text view held focus when the event arrived,
     * it then hides the soft keyboard when a finger lifts outside the bounds of the view focused
     * after handling.
     */
    override fun dispatchTouchEvent(event: MotionEvent):Boolean {
        val view = currentFocus
        var ret = super.dispatchTouchEvent(event)
        if (view is TextView) {
            val w = currentFocus

            val scrcoords = IntArray(2)
            w!!.getLocationOnScreen(scrcoords)
            // getLocationOnScreen gives the view's screen position, which matches w.left and
            // w.top, so this shift puts the raw point in the same coordinates as left, right, top
            // and bottom. For example, a view at left 40 whose screen x is 100, touched at raw x
            // 90, gives 30, which lies outside it.
            val x = event.rawX + w.left - scrcoords[0]
            val y = event.rawY + w.top - scrcoords[1]
            if (event.action == MotionEvent.ACTION_UP && (x < w.left || x >= w.right || y < w.top || y > w.bottom)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this@MainActivity.window.currentFocus!!.windowToken, 0)
            }
        }
        return ret
    }

    /**
     * Passes the base context through LocaleManager.setLocale before attaching, so this activity's
     * resources come from the context that call returns.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    /**
     * Each language item stores a language code through setNewLocale, which recreates the
     * activity; the first item passes "default".
     */
    override fun onOptionsItemSelected(item: MenuItem):Boolean {
        when (item.itemId) {
            R.id.lang1 -> {
                setNewLocale(this, "default")
                return true
            }
            R.id.lang2 -> {
                setNewLocale(this, "en")
                return true
            }
            R.id.lang3 -> {
                setNewLocale(this, "ja")
                return true
            }
            R.id.lang4 -> {
                setNewLocale(this, "zh-CN")
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Sets the title again from the activity's manifest label, if it has one, so the text is
     * looked up in the current resources. A missing activity entry only prints a stack trace.
     */
    protected fun resetTitles() {
        try {
            val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
            if (info.labelRes != 0) {
                setTitle(info.labelRes)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * recreate makes attachBaseContext and onCreate run again on a new instance, so the new locale
     * reaches every resource; picked dates and the earned reward go with the old instance.
     */
    private fun setNewLocale(mContext: AppCompatActivity, language: String) {
        LocaleManager.setNewLocale(this, language)
        recreate()
    }

    /**
     * Builds the whole result text afresh on each call and then replaces the view's text, so
     * repeated calls from the watcher and the pickers never stack output. It returns without
     * touching the view until the reward is earned and both dates are picked.
     */
    fun Calculate() {
        if (!calcmode) { return } //dont write anything

        if (!isDoneA || !isDoneB)
        { return } //dont write anything to the textview

        //prepare inputs
        val salaryinputs = findViewById<TextView>(R.id.edtxtLastSalary)
        // An empty field counts as 0, and so does text that is not yet a number, such as ".".
        val mlastsalary :Double = if (salaryinputs.getText().toString() == "") 0.0 else salaryinputs.getText().toString().toDoubleOrNull() ?: 0.0

        //Parsing the text to Date format
        var sxformat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
        // Both dates stay null if a button text does not parse; the isDone flags mean the text was
        // written by a picker in this same pattern.
        var dateS: Date? = null
        var dateE: Date? = null
        try {
            val smydate = findViewById<Button>(R.id.btDateStart)
            dateS = sxformat.parse(smydate.text.toString())
            val emydate = findViewById<Button>(R.id.btDateEnd)
            dateE = sxformat.parse(emydate.text.toString())

        } catch (e: ParseException) {
        }
        // calS_str keeps the start date unchanged for the year difference below, because calS is
        // later moved into the end year; calS2 becomes the start date plus two years.
        val calS = Calendar.getInstance()
        val calS_str = Calendar.getInstance()
        val calE = Calendar.getInstance()
        val calS2 = Calendar.getInstance()
        val calI = Calendar.getInstance()

        calS.time = dateS
        calS_str.time = dateS
        // Only year, month and day are set, so calS2 and calI keep the time of day at which
        // getInstance ran, while the parsed dates fall at midnight.
        calS2.set(calS.get(Calendar.YEAR) + 2, calS.get(Calendar.MONTH), calS.get(Calendar.DAY_OF_MONTH))
        calE.time = dateE
        calI.set(1980, Calendar.JANUARY, 0)//day 0 of January, i.e. the last day of 1979
        // Whole days from the start's second anniversary to the end date, truncated toward zero,
        // plus one. For a start of 2020-03-01, an end of 2021-12-31 gives about -59, so the
        // not-eligible text is shown. An end of 2022-03-01 gives 1.
        var serDiffDays = (calE.timeInMillis - calS2.timeInMillis) / (86400 * 1000) + 1 //plus 1 day because last day is included.

        var longResult_out: String? = null
        // In this case the output is only the eligibility line, followed by the disclaimer.
        if (serDiffDays < 0)
            longResult_out = resources.getString(R.string.totakeNG) + "\n"
        else
        {
            longResult_out = resources.getString(R.string.totakeOK) + "\n"
            // Non-negative for a start date in 1980 or later, which gets a single calculation;
            // earlier starts get both assumptions in the else branch.
            val critDiff = calS.timeInMillis - calI.timeInMillis
            //days in the natural year; the end year's leap day only counts from March on
            val yearE = calE.get(Calendar.YEAR)
            // An end date of 2024-02-10 gives 2023 and 365 days, while 2024-03-10 gives 2024 and
            // 366; this length divides the part-year of service.
            val natYear = if (calE.get(Calendar.MONTH) < Calendar.MARCH) yearE - 1 else yearE
            var serNatDays = if (natYear % 4 == 0) 366 else 365
            // Gregorian rule: 1900 ends at 365 and 2000 at 366.
            if (natYear % 100 == 0) serNatDays--
            if (natYear % 400 == 0) serNatDays++
            if (critDiff >= 0) {
                ////// Start date on or after the cut-off date in calI
                longResult_out = longResult_out + resources.getString(R.string.claimYear)
                longResult_out = longResult_out + resources.getString(R.string.allYear)
                // Moves calS to the start's anniversary in the end year; calE is re-set to its own
                // date.
                calS.set(calE.get(Calendar.YEAR), calS.get(Calendar.MONTH), calS.get(Calendar.DAY_OF_MONTH))
                calE.set(calE.get(Calendar.YEAR), calE.get(Calendar.MONTH), calE.get(Calendar.DAY_OF_MONTH))
                // Years of service are the year difference plus the signed days from that
                // anniversary to the end date, counted inclusively, divided by the year length.
                // For a start of 2015-06-01 and an end of 2022-03-31 this is 7 + (-62 + 1)/365 ≈
                // 6.83, shown as 6.8.
                val cofc = calE.get(Calendar.YEAR) + 0.0 - calS_str.get(Calendar.YEAR) + ((calE.timeInMillis - calS.timeInMillis) * 1.0 / (86400 * 1000) + 1.0) / serNatDays //with natural year
                longResult_out += String.format("%.1f", cofc) + "\n"

                longResult_out = longResult_out + resources.getString(R.string.formular1) + "="//-------------------------------
                // Two thirds of the monthly salary, capped at 15000, which any salary above 22500
                // reaches. The uncapped figure is printed before the cap note.
                var formular = 2.0 * mlastsalary / 3.0
                longResult_out += String.format("%.0f", formular)

                if (formular > 15000) {
                    longResult_out = longResult_out + resources.getString(R.string.maxSalary) + "\n"
                    formular = 15000.0
                } else {
                    longResult_out += "\n"
                }

                longResult_out = longResult_out + "\n" + resources.getString(R.string.calc) + ":\n"//------------------------------
                longResult_out = longResult_out + "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(formular) + resources.getString(R.string.formular2) + "\n"

                longResult_out += "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(formular) + " x " + String.format("%.1f", cofc) + "\n = HK$"

                // Uses the unrounded years, so the printed product can differ from the printed
                // factors: 15000 × 6.8329 ≈ 102493.15.
                var effResult = formular * cofc
                Log.e("MyActivity", " : effResult(before) = " + String.format("%5f", effResult))
                // Subtracting the remainder of 1 drops the fraction of a positive value, so
                // 102493.15 becomes 102493; the value is logged before and after this step.
                effResult -= effResult % 1
                Log.e("MyActivity", " : effResult(after) = " + String.format("%5f", effResult))
                longResult_out += DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult) + "\n"

                // The cap of 390000 is applied after truncation, and the cap note follows the
                // uncapped total.
                if (effResult > 390000) {
                    effResult = 390000.0
                    longResult_out = longResult_out + resources.getString(R.string.maxResult) + "\n"
                }

                longResult_out += resources.getString(R.string.ResultClaim) + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult) + "\n\n"
            } else {
                //////// ASSUMPTION 1 ---- all years of service count
                longResult_out = longResult_out + resources.getString(R.string.assumption) + "1 \uff1a\n" +
                        resources.getString(R.string.assumption1) + "\n"
                longResult_out = longResult_out + resources.getString(R.string.claimYear)
                longResult_out = longResult_out + resources.getString(R.string.allYear)
                calS.set(calE.get(Calendar.YEAR), calS.get(Calendar.MONTH), calS.get(Calendar.DAY_OF_MONTH))
                calE.set(calE.get(Calendar.YEAR), calE.get(Calendar.MONTH), calE.get(Calendar.DAY_OF_MONTH))
                val cofc = calE.get(Calendar.YEAR) + 0.0 - calS_str.get(Calendar.YEAR) + ((calE.timeInMillis - calS.timeInMillis) * 1.0 / (86400 * 1000) + 1.0) / serNatDays //with natural year
                longResult_out += String.format("%.1f", cofc) + "\n"

                longResult_out = longResult_out + resources.getString(R.string.formular1) + "\n="//-------------------------------
                var formular = 2.0 * mlastsalary / 3.0
                longResult_out += String.format("%.0f", formular)

                // formular stays uncapped here, because assumption 2 below prints and caps it
                // again from the same starting value.
                val cappedFormular: Double
                if (formular > 15000) {
                    longResult_out = longResult_out + resources.getString(R.string.maxSalary) + "\n"
                    cappedFormular = 15000.0
                } else {
                    longResult_out += "\n"
                    cappedFormular = formular
                }

                longResult_out = longResult_out + "\n" + resources.getString(R.string.calc) + ":\n"//------------------------------
                longResult_out = longResult_out + "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(cappedFormular) + resources.getString(R.string.formular2) + "\n"

                longResult_out += "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(cappedFormular) + " x " + String.format("%.1f", cofc) + "\n = HK$"

                var effResult = cappedFormular * cofc
                effResult -= effResult % 1
                longResult_out += DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult) + "\n"

                if (effResult > 390000) {
                    longResult_out = longResult_out + resources.getString(R.string.maxResult) + "\n"
                    effResult = 390000.0
                }

                longResult_out += resources.getString(R.string.ResultClaim) + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult) + "\n\n"

                //////// ASSUMPTION 2 ---- only service from 1980 on counts
                longResult_out = longResult_out + resources.getString(R.string.assumption) + "2 \uff1a\n"
                longResult_out = longResult_out + resources.getString(R.string.assumption2) + "\n"
                longResult_out = longResult_out + resources.getString(R.string.claimYear)
                longResult_out += resources.getString(R.string.limitedYear)
                // Day 0 of January is 31 December of the year before the end year, so the
                // part-year runs from that day to the end date.
                calS.set(calE.get(Calendar.YEAR), Calendar.JANUARY, 0)
                calE.set(calE.get(Calendar.YEAR), calE.get(Calendar.MONTH), calE.get(Calendar.DAY_OF_MONTH))
                // Counts years from 1980 only: the whole years up to the end year plus the days
                // into the end year divided by its length, with no extra day added. An end date of
                // 2022-03-31 gives 42 + 90/365 ≈ 42.25; the calculation line further down shows it
                // with one decimal.
                val cofc2 = calE.get(Calendar.YEAR) + 0.0 - 1980 + (calE.timeInMillis - calS.timeInMillis) * 1.0 / (86400 * 1000) / serNatDays //with natural year
                // This rounds to a whole number of years.
                longResult_out += String.format("%.0f", cofc2) + "\n"

                longResult_out = longResult_out + resources.getString(R.string.formular1) + "\n="//-------------------------------
                // Prints the still-uncapped two-thirds salary left from assumption 1.
                longResult_out += String.format("%.0f", formular)

                if (formular > 15000) {
                    longResult_out = longResult_out + resources.getString(R.string.maxSalary) + "\n"
                    formular = 15000.0
                } else {
                    longResult_out += "\n"
                }

                longResult_out = longResult_out + "\n" + resources.getString(R.string.calc) + ":\n"//------------------------------
                longResult_out = longResult_out + "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(formular) + resources.getString(R.string.formular2) + "\n"

                longResult_out += "= HK$" + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(formular) + " x " + String.format("%.1f", cofc2) + "\n = HK$"

                // Multiplies by the unrounded cofc2; truncation and the 390000 cap then follow the
                // same steps as in assumption 1.
                var effResult2 = formular * cofc2
                effResult2 -= effResult2 % 1
                longResult_out += DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult2) + "\n"

                if (effResult2 > 390000) {
                    effResult2 = 390000.0
                    longResult_out = longResult_out + resources.getString(R.string.maxResult) + "\n"
                }

                longResult_out += resources.getString(R.string.ResultClaim) + DecimalFormat.getNumberInstance(
                        Locale.getDefault()).format(effResult2) + "\n\n"
            }
        }

        // The disclaimer is appended after every outcome, eligible or not.
        val mTxtVw = findViewById<TextView>(R.id.txtResult)
        mTxtVw.setText(longResult_out + resources.getString(R.string.disclaim))
    }

    //////////////////////////////////////////////// FIRST CALENDER //////////////////////////
    fun showDatePickerDialogA() {
        // Opens at the date already on the button once one has been picked, and at today's date
        // otherwise; mYear, mMonth and mDay carry that choice into the dialog constructor.
        val btn = findViewById<Button>(R.id.btDateStart)
        if (isDoneA) {
            var sformat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
            var theD: Date? = null
            try {
                // The text was written by onDateSet below in this same pattern, so it parses back
                // to the same day.
                theD = sformat.parse(btn.text.toString())
            } catch (e: ParseException) {
            }

            val TheD = Calendar.getInstance()
            TheD.time = theD
            mYear = TheD.get(Calendar.YEAR)
            mMonth = TheD.get(Calendar.MONTH)
            mDay = TheD.get(Calendar.DAY_OF_MONTH)
        } else {
            val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)  // Current month
            mDay = c.get(Calendar.DAY_OF_MONTH)// Current day
        }

        val datePickerDialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {

            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int,
                                   dayOfMonth: Int) {
                Log.e(" --- My Fucking --- ", year.toString() + " " + monthOfYear + " " + dayOfMonth)

                // monthOfYear is zero-based, so values below 9 are months 1 to 9 and need a
                // leading zero, as do days below 10. For example, 2022, 2, 5 becomes 2022-03-05
                // and 2022, 10, 15 becomes 2022-11-15.
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        val theD = year.toString() + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth
                        btn.setText(theD)
                    }
                    else {
                        val theD = year.toString() + "-0" + (monthOfYear + 1) + "-" + dayOfMonth
                        btn.setText(theD)
                    }
                } else {
                    Log.e(" --- My Fucking --- ", "in else of date picking")
                    if (dayOfMonth < 10) {
                        val theD = year.toString() + "-" + (monthOfYear + 1) + "-0" + dayOfMonth
                        Log.e(" --- My Fucking --- ", "theD is $theD")
                        btn.setText(theD)
                    }
                    else {
                        val theD = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                        btn.setText(theD)
                    }
                }
                Log.e(" --- My Fucking --- ", "A is done !")
                // The flag is set only after the button text is written, so Calculate always finds
                // a parseable start date; a result appears once the end date is also picked and
                // the reward has been earned.
                isDoneA = true
                if (isDoneB)
                    Calculate()
            }
        }, mYear, mMonth, mDay)

        datePickerDialog.show()
    }

    //////////////////////////////////////////////// LAST CALENDER //////////////////////////////
    fun showDatePickerDialogB() {
        // Mirrors showDatePickerDialogA for the end date, setting isDoneB instead and running
        // Calculate once the start date has been picked too.
        val btn = findViewById<Button>(R.id.btDateEnd)
        if (isDoneB) {
            var sformat = SimpleDateFormat("yyyy-MM-dd", Locale.UK)
            var theD: Date? = null
            try {
                theD = sformat.parse(btn.text.toString())
            } catch (e: ParseException) {
            }

            val TheD = Calendar.getInstance()
            TheD.time = theD
            mYear = TheD.get(Calendar.YEAR)
            mMonth = TheD.get(Calendar.MONTH)
            mDay = TheD.get(Calendar.DAY_OF_MONTH)
        } else {
            val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)  // Current month
            mDay = c.get(Calendar.DAY_OF_MONTH)// Current day
        }
        val datePickerDialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                    view: DatePicker?, year: Int, monthOfYear: Int,
                    dayOfMonth: Int
            ) {
                if (monthOfYear < 9) {
                    if (dayOfMonth < 10) {
                        val theD = year.toString() + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth
                        btn.setText(theD)
                    }
                    else {
                        val theD = year.toString() + "-0" + (monthOfYear + 1) + "-" + dayOfMonth
                        btn.setText(theD)
                    }
                } else {
                    if (dayOfMonth < 10) {
                        val theD = year.toString() + "-" + (monthOfYear + 1) + "-0" + dayOfMonth
                        btn.setText(theD)
                    }
                    else {
                        val theD = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
                        btn.setText(theD)
                    }
                }
                // As with the start date, the flag follows the written text, so Calculate can
                // parse both buttons.
                isDoneB = true
                if (isDoneA)
                    Calculate()
            }
        }, mYear, mMonth, mDay)

        datePickerDialog.show()
    }
}
