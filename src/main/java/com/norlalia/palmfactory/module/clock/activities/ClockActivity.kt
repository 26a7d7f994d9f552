/*
 * Shows one user's attendance records for a chosen day, and lets the logged-in user clock in or
 * out for today, attach a card photo or a voice note to the latest record, and edit a voice note's
 * text. Every date change goes through setCurrentDateData, whether it comes from the back and next
 * arrows, the calendar picker or the first load. That method relabels the header, resets the
 * bottom bar and fetches records through getClockRecordData. Each fetch result sets the adapter
 * data and the empty view, and through clockCore decides whether the button clocks in or out.
 * Uploads run in two steps: the file is posted first, then its returned URL is linked to the last
 * record and the list is reloaded.
 */
package com.norlalia.palmfactory.module.clock.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.TimeUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.FileBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.clock.adapter.ClockCardRecordAdapter
import com.norlalia.palmfactory.module.clock.adapter.ClockRecordAdapter
import com.norlalia.palmfactory.module.clock.adapter.ClockVoiceRecordAdapter
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean
import com.norlalia.palmfactory.module.gallery.activities.GalleryActivity
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.FileTools
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_clock.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Receives AMap fixes itself through AMapLocationListener; the client is created in initLocation
 * and stopped in onDestroy.
 */
class ClockActivity : BaseActivity(), AMapLocationListener {
    /**
     * Request codes for the calendar picker, the Matisse image picker and the user picker;
     * onActivityResult tells the three results apart by these values, so they must stay distinct.
     */
    private val CALENDAR_REQUEST_CODE_CHOOSE = 0x200
    private val CARD_REQUEST_CODE_CHOOSE = 0x201
    private val SEL_USER_CODE_CHOOSE = 0x202

    /**
     * The day being shown, assigned only in setCurrentDateData; the arrow handlers change this
     * same instance in place before passing it back in.
     */
    private lateinit var selCalendar: Calendar
    /**
     * Formats selCalendar as year-month-day for the record query.
     */
    private lateinit var timeFormat: SimpleDateFormat

    private lateinit var adapter: ClockRecordAdapter

    /**
     * Latest fix from onLocationChanged, stored even when its errorCode is nonzero; clock reads
     * its coordinates and address.
     */
    private var location: AMapLocation? = null
    private var locationClient: AMapLocationClient? = null

    /**
     * Fills binder when LoadService connects; onServiceDisconnected leaves binder unchanged.
     */
    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as LoadService.LoadBinder
        }
    }
    /**
     * Null until the service connects, so the safe call in onDownloadVoice skips the download
     * before then.
     */
    private var binder: LoadService.LoadBinder? = null

    /**
     * Shown when an upload starts and handed to the subscriber of the second, linking request, so
     * one dialog spans both steps of an upload.
     */
    private lateinit var uploadCardDialog: QMUITipDialog
    private lateinit var uploadVoiceDialog: QMUITipDialog
    /**
     * Used by changeToReceiver and changeToSpeaker to switch where playback is routed.
     */
    private lateinit var audioManager: AudioManager

    /**
     * Whose records are fetched; it starts as the logged-in user's id in initData and is replaced
     * by the user picker's result.
     */
    private var selUserId = ""
    /**
     * Whether selCalendar is today; it hides the next arrow and gates clocking and editing in
     * refreshBottomState.
     */
    private var isToday = false

    override fun layoutId() = R.layout.activity_clock

    override fun initView() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        //顶部TopBar
        val tvTitle = topBar.setTitle("打卡")
        // Only user types "2" to "5" get the dropdown arrow and a tappable title that opens the
        // user picker with the current selUserId; other users always see their own records.
        if (UserManager.ins.userInfo.type == "2" || UserManager.ins.userInfo.type == "3" || UserManager.ins.userInfo.type == "4" || UserManager.ins.userInfo.type == "5") {
            val drawable = resources.getDrawable(R.drawable.xiala)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tvTitle.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            tvTitle.setCompoundDrawables(null, null, drawable, null)
            tvTitle.setOnClickListener {
                startActivityForResult(
                    Intent(this, ClockSelUserListActivity::class.java)
                        .putExtra("selUserId", selUserId)
                    ,
                    SEL_USER_CODE_CHOOSE
                )
            }
        } else {
            topBar.setTitle("打卡")
        }
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        topBar.addRightImageButton(R.drawable.ic_calendar, R.id.qmui_right_img_more).setOnClickListener {
            // The picker works with a 1-based month, so Calendar.MONTH is shifted by one: a
            // Calendar.MONTH of 0 is sent as month 1.
            val calendar = com.haibin.calendarview.Calendar()
            calendar.year = selCalendar.get(Calendar.YEAR)
            calendar.month = selCalendar.get(Calendar.MONTH) + 1
            calendar.day = selCalendar.get(Calendar.DAY_OF_MONTH)
            startActivityForResult(
                Intent(
                    this,
                    CalendarActivity::class.java
                ).putExtra("selCalendar", calendar),
                CALENDAR_REQUEST_CODE_CHOOSE
            )
        }
        // Both dialogs are built once here and reused for every upload.
        uploadCardDialog = loadingDialog("图片上传中")
        uploadVoiceDialog = loadingDialog("语音上传中")
        //数据加载
        emptyView.show("", R.drawable.empty_not_clock)
        // Steps one day back with no lower limit; setCurrentDateData then re-derives the labels
        // and reloads.
        flBack.setOnClickListener {
            selCalendar.add(Calendar.DAY_OF_MONTH, -1)
            setCurrentDateData(selCalendar)
        }
        flNext.setOnClickListener {
            // thisCal is the same object as selCalendar, not a copy.
            val thisCal = selCalendar
            val currentCal = Calendar.getInstance()
            // isFuture compares year, month and day of month separately, each with >=, and only
            // when all three are at least today's is the step forward refused; setCurrentDateData
            // also hides this arrow on today.
            if (!isFuture(thisCal, currentCal)) {
                selCalendar.add(Calendar.DAY_OF_MONTH, 1)
                setCurrentDateData(selCalendar)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Must be set before setCurrentDateData at the end of this method, because the first fetch
        // and refreshBottomState both read selUserId.
        selUserId = UserManager.ins.userInfo.userid
        //绑定服务
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        // Must exist before the first fetch below, which formats selCalendar with it.
        timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        initLocation()
        //列表布局
        adapter = ClockRecordAdapter()
        adapter.setCallback(object : ClockRecordAdapter.ClockRecordCallback {
            override fun onClickCardButton() {
                // Opens Matisse for a single image with camera capture allowed; the chosen path
                // comes back under CARD_REQUEST_CODE_CHOOSE and goes on to uploadCardImg.
                Matisse.from(this@ClockActivity)
                    .choose(MimeType.ofImage())
                    .capture(true)
                    .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .forResult(CARD_REQUEST_CODE_CHOOSE)
            }

            override fun onAudioFinishRecord(seconds: Int, filePath: String, text: String) {
                // Starts the voice upload chain with the recorded file, its length in seconds and
                // its text.
                uploadVoice(File(filePath), seconds, text)
            }
        })
        adapter.setImageCallback(object : ClockCardRecordAdapter.ImageCallback {
            override fun onStartGallery(selUrl: String) {
                // Collects the card URL of every card entry across all records, in list order, so
                // the gallery can page through all of them starting at selUrl.
                val imgList = ArrayList<Any>()
                adapter.getDataSource().forEach {
                    it.cardList.forEach {
                        imgList.add(it.card)
                    }
                }
                ActivityUtils.startActivity(Bundle().apply {
                    putSerializable("imgList", imgList)
                    putString("selUrl", selUrl)
                }, GalleryActivity::class.java)
            }
        })
        adapter.setVoiceCallback(object : ClockVoiceRecordAdapter.VoiceCallback {
            override fun onDownloadVoice(url: String) {
                // Downloads to the voice cache path named after the last segment of the URL, the
                // same name uploadVoice gives a freshly uploaded recording.
                binder?.startDownLoad(
                    "",
                    "",
                    url,
                    FileTools.getVoiceFileCachePath(FileUtils.getFileName(url))
                )
            }

            override fun onUpdateVoiceText(ckinvoiceid: String, text: String) {
                updateClockVoiceText(ckinvoiceid, text)
            }
        })
        rvContent.isNestedScrollingEnabled = false
        val fullyLinearLayoutManager = LinearLayoutManager(this)
        rvContent.layoutManager = fullyLinearLayoutManager
        rvContent.adapter = adapter
        //软键盘监听
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height <= 0) {
                // A soft-input height of zero or less means the keyboard has closed, so whatever
                // view still holds focus gives it up.
                if (currentFocus != null) {
                    currentFocus!!.clearFocus()
                }
            }
        }
        //初始化今天
        val calendar = Calendar.getInstance()
        // The first load shows today for the logged-in user.
        setCurrentDateData(calendar)
    }

    /**
     * Keeps every non-null fix, but only a fix with errorCode 0 updates the address label;
     * runOnUiThread moves that label write onto the main thread.
     */
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null) {
            this.location = location
            if (location.errorCode == 0) {
                runOnUiThread {
                    tvLocation.text = location.address
                }
            }
        }
    }

    /**
     * Sets up a sign-in purpose, high-accuracy client with mock locations disabled, a 2000 ms
     * interval and an 8000 ms HTTP timeout, then starts it; results arrive in onLocationChanged.
     */
    private fun initLocation() {
        locationClient = AMapLocationClient(applicationContext)
        if (locationClient != null) {
            locationClient?.setLocationListener(this)
            val option = AMapLocationClientOption()
            option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
            option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            option.isOnceLocationLatest = true
            option.isMockEnable = false
            option.interval = 2000
            option.setHttpTimeOut(8000)
            locationClient?.setLocationOption(option)
            locationClient?.startLocation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    CALENDAR_REQUEST_CODE_CHOOSE -> {
                        // The picker returns a 1-based month, hence the minus one: month 3 becomes
                        // Calendar.MONTH 2. The new Calendar keeps the current time of day.
                        val calendar = data?.getSerializableExtra("calendar") as com.haibin.calendarview.Calendar?
                        if (calendar != null) {
                            val seledCal = Calendar.getInstance()
                            seledCal.set(calendar.year, calendar.month - 1, calendar.day)
                            setCurrentDateData(seledCal)
                        }
                    }
                    CARD_REQUEST_CODE_CHOOSE -> {
                        // Only the first selected path is used, which matches maxSelectable(1).
                        val paths = Matisse.obtainPathResult(data)
                        if (paths.isNotEmpty()) {
                            uploadCardImg(File(paths[0]))
                        }
                    }
                    // Switches whose records are shown and titles the bar with the chosen name,
                    // while the date stays the same; missing extras become empty strings. The
                    // fetch then runs refreshBottomState, which hides clocking for anyone other
                    // than the logged-in user.
                    SEL_USER_CODE_CHOOSE -> {
                        if (data != null) {
                            val userName = data.getStringExtra("selUserName") ?: ""
                            selUserId = data.getStringExtra("selUserId") ?: ""
                            topBar.setTitle(userName)
                            this.getClockRecordData()
                        }
                    }
                }
            }
        }
    }

    /**
     * Adopts newCal itself rather than a copy, then derives the labels and reloads.
     */
    private fun setCurrentDateData(newCal: Calendar) {
        selCalendar = newCal
        isToday = TimeUtils.isToday(selCalendar.timeInMillis)
        val tempCal = Calendar.getInstance()
        tempCal.time = selCalendar.time
        // If the day after the selected one is today, the selected day is yesterday, and the
        // header gets the 昨天 prefix.
        tempCal.add(Calendar.DAY_OF_MONTH, 1)
        val tomorrow = TimeUtils.isToday(tempCal.time)
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        flNext.visibility = if (isToday) View.INVISIBLE else View.VISIBLE
        val weekDayLbl = when (selCalendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> "星期日"
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            else -> ""
        }
        // Builds the prefix, then month, day and weekday; a Calendar.MONTH of 4 with day 9 gives
        // 5月9日 in the middle.
        val dateText =
            (if (isToday) "今天 " else if (tomorrow) "昨天 " else "") + "${selCalendar.get(Calendar.MONTH) + 1}月${selCalendar.get(
                Calendar.DAY_OF_MONTH
            )}日 $weekDayLbl"
        tvSelData.text = dateText
        emptyView.show(true)
        //重置底部按钮的显示/隐藏
        refreshBottomState()
        // The fetch reads the selCalendar and selUserId just set, so these steps must stay after
        // the assignments above.
        getClockRecordData()
    }

    /**
     * Clocking and editing are allowed only when the day is today and the records belong to the
     * logged-in user; every other case hides llClock and makes the adapter read-only.
     */
    private fun refreshBottomState() {
        if (isToday) {
            if (UserManager.ins.userInfo.userid == selUserId) {
                llClock.visibility = View.VISIBLE
                adapter.setEdit(true)
            } else {
                adapter.setEdit(false)
                llClock.visibility = View.GONE
            }
        } else {
            adapter.setEdit(false)
            llClock.visibility = View.GONE
        }
    }

    /**
     * Public entry point that always scrolls to the newest record after loading.
     */
    fun getClockRecordData() {
        getClockRecordData(true)
    }

    /**
     * refresh only decides whether the list scrolls to its last item on success;
     * updateClockVoiceText passes false to keep the current position.
     */
    private fun getClockRecordData(refresh: Boolean) {
        Retrofits.api().clockRecord(timeFormat.format(selCalendar.time), selUserId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<List<ClockRecordBean>>() {
                override fun onSuccess(result: ResultBean<List<ClockRecordBean>>?) {
                    val dataSource = result?.data
                    if (dataSource != null) {
                        adapter.setDataSource(dataSource)
                        refreshBottomState()
                        // With no records for the day the button offers clocking in through
                        // clockCore(2); otherwise the last record's ckintype decides, and a 1
                        // gives the clock-out button.
                        if (dataSource.isEmpty()) {
                            clockCore(2)
                            emptyView.show("", R.drawable.empty_not_clock)
                        } else {
                            clockCore(dataSource.last().ckintype)
                            if (refresh) {
                                // itemCount - 1 is the index of the newest record.
                                rvContent.scrollToPosition(adapter.itemCount - 1)
                            }
                            emptyView.hide()
                        }
                    } else {
                        // A null data field is treated the same as an empty day.
                        adapter.setDataSource(emptyList<ClockRecordBean>())
                        refreshBottomState()
                        emptyView.show("", R.drawable.empty_not_clock)
                    }
                }

                override fun onFailure(e: ApiException) {
                    // Failures also clear the list, so records from the previously shown day do
                    // not stay visible.
                    adapter.setDataSource(emptyList<ClockRecordBean>())
                    refreshBottomState()
                    emptyView.show("", R.drawable.empty_not_clock)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * ckinType:1-签退,2-签到
     */
    private fun clock(ckinType: Int) {
        // Refuses to clock until a fix with a non-empty address has arrived, and toasts which of
        // the two conditions failed.
        if (locationClient != null && location != null) {
            if (location!!.address == null || location!!.address.isEmpty()) {
                Toast.makeText(this, "无法获取位置信息", Toast.LENGTH_SHORT).show()
                return
            }
        } else {
            Toast.makeText(this, "正在定位中", Toast.LENGTH_SHORT).show()
            return
        }
        // The sent ckintype is flipped from the parameter: the clock-out path (ckinType 1) sends 2
        // and the clock-in path sends 1, together with coordinates, address, device model, Android
        // ID and SDK level.
        Retrofits.api().clock(
            mapOf(
                "ckintype" to (if (ckinType == 1) 2 else 1),
                "lng" to location!!.longitude,
                "lat" to location!!.latitude,
                "address" to location!!.address,
                "phonemodel" to DeviceUtils.getModel(),
                "equipmentcode" to DeviceUtils.getAndroidID(),
                "phoneversion" to DeviceUtils.getSDKVersionCode()
            )
        ).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog(if (ckinType == 1) "正在签退" else "正在签到")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    this@ClockActivity.showXTipDialog(
                        if (ckinType == 1) "签退成功" else "签到成功",
                        if (ckinType == 1) 1 else 0
                    )
                    // Reloading lets clockCore switch the button to the next action.
                    getClockRecordData()
                }

                override fun onFailure(e: ApiException) {
                    // Status 201 shows the server's own message; any other failure shows a generic
                    // failure text for the action.
                    if (e.status == 201) {
                        this@ClockActivity.showTipDialog(e.msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    } else {
                        this@ClockActivity.showTipDialog(
                            if (ckinType == 1) "签退失败" else "签到失败",
                            QMUITipDialog.Builder.ICON_TYPE_FAIL
                        )
                    }
                }

                override fun onTokenInvalid() {
                    this@ClockActivity.logout()
                }
            })
    }

    private fun clockCard(cardUrl: String) {
        // Links the uploaded photo URL to the last record's ckininfoid, so at least one record
        // must be loaded; last() throws NoSuchElementException on an empty list.
        Retrofits.api().clockCard(mapOf("ckininfoid" to adapter.getDataSource().last().ckininfoid, "card" to cardUrl))
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(uploadCardDialog) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    getClockRecordData()
                }

                override fun onFailure(e: ApiException) {
                    showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    private fun uploadCardImg(file: File) {
        // Shown before the request; it is dismissed here only on a failed or URL-less upload,
        // otherwise clockCard's subscriber carries on with the same dialog.
        uploadCardDialog.show()
        MultipartBody.Builder().apply {
            addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("image/*"), file))
            setType(MultipartBody.FORM)
        }.build().run {
            Retrofits.api().uploadImg(this)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<FileBean>() {
                    override fun onSuccess(result: ResultBean<FileBean>?) {
                        // An upload that returns no non-empty URL ends the chain without a
                        // message.
                        if (result?.data?.url != null && result?.data?.url!!.isNotEmpty()) {
                            clockCard(result?.data?.url!!)
                        } else {
                            uploadCardDialog.dismiss()
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        uploadCardDialog.dismiss()
                        showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
        }
    }

    private fun clockVoice(voiceUrl: String, voiceTime: Int, voiceText: String) {
        // Same precondition as clockCard: the voice note goes onto the last loaded record.
        Retrofits.api().clockVoice(
            mapOf(
                "ckininfoid" to adapter.getDataSource().last().ckininfoid,
                "voice" to voiceUrl,
                "voicetime" to (if (voiceTime <= 0) 1 else voiceTime),
                "voicetext" to voiceText
            )
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(uploadVoiceDialog) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    getClockRecordData()
                }

                override fun onFailure(e: ApiException) {
                    showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    private fun uploadVoice(file: File, voiceTime: Int, voiceText: String) {
        uploadVoiceDialog.show()
        MultipartBody.Builder().apply {
            addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("audio/*"), file))
            setType(MultipartBody.FORM)
        }.build().run {
            Retrofits.api().uploadFile(this)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<FileBean>() {
                    override fun onSuccess(result: ResultBean<FileBean>?) {
                        if (result?.data?.url != null && result?.data?.url!!.isNotEmpty()) {
                            // Renames the local recording to the file name at the end of the
                            // returned URL, matching the name onDownloadVoice would derive for
                            // that URL.
                            FileUtils.rename(file, FileUtils.getFileName(result?.data?.url!!))
                            clockVoice(result?.data?.url!!, voiceTime, voiceText)
                        } else {
                            uploadVoiceDialog.dismiss()
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        uploadVoiceDialog.dismiss()
                        showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
        }
    }

    /**
     * Sends the edited text for one voice entry by its ckinvoiceid, then reloads without
     * scrolling.
     */
    private fun updateClockVoiceText(ckinvoiceid: String, voiceText: String) {
        Retrofits.api().updateClockVoiceText(
            mapOf(
                "ckinvoiceid" to ckinvoiceid,
                "voicetext" to voiceText
            )
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在提交")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    uploadVoiceDialog.dismiss()
                    getClockRecordData(false)
                }

                override fun onFailure(e: ApiException) {
                    uploadVoiceDialog.dismiss()
                    showTipDialog("提交失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * Paints the button for the next action and rebinds its click to clock with the same ckinType;
     * any value other than 1 is treated as clock-in.
     */
    private fun clockCore(ckinType: Int) {
        if (ckinType == 1) {
            btnClock.setBackgroundResource(R.drawable.selector_clock_out_bg)
            btnClock.text = "签退"
        } else {
            btnClock.setBackgroundResource(R.drawable.selector_clock_in_bg)
            btnClock.text = "签到"
        }
        btnClock.setOnClickListener { clock(ckinType) }
    }

    private fun isToday(targetDay: Calendar, currentDay: Calendar): Boolean {
        return targetDay.get(Calendar.YEAR) == currentDay.get(Calendar.YEAR) &&
                targetDay.get(Calendar.MONTH) == currentDay.get(Calendar.MONTH) &&
                targetDay.get(Calendar.DAY_OF_MONTH) == currentDay.get(Calendar.DAY_OF_MONTH)
    }

    private fun isFuture(targetDay: Calendar, currentDay: Calendar): Boolean {
        return targetDay.get(Calendar.YEAR) >= currentDay.get(Calendar.YEAR) &&
                targetDay.get(Calendar.MONTH) >= currentDay.get(Calendar.MONTH) &&
                targetDay.get(Calendar.DAY_OF_MONTH) >= currentDay.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * 软键盘外层收起
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On each touch-down, hides the keyboard when a focused EditText exists and the touch
        // lands outside it; the event is always passed on to super afterwards.
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    val v = currentFocus
                    if (isShouldHideKeyboard(v, ev)) {
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判断点击位置是否在当前输入框之外
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Clears the EditText's focus on every check, even when the touch is inside it. It then
        // tests the touch against the view's window rectangle: a field at left 40, top 300, 200
        // wide and 50 tall covers 40 < x < 240 and 300 < y < 350, so a touch at (100, 400) returns
        // true.
        if (v != null && v is EditText) {
            v.clearFocus()
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // The bounds are strict, so a touch exactly on an edge counts as outside.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // With no focus, or focus on something other than an EditText, the keyboard is never
        // hidden here.
        return false
    }

    fun changeToReceiver() {//转为听筒模式播放
        // Routes audio to the earpiece by turning speakerphone off and entering communication
        // mode.
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun changeToSpeaker() {//转为外放
        // Restores normal mode with the loudspeaker on; onDestroy calls this so the device is not
        // left in communication mode.
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
    }

    override fun onDestroy() {
        // Audio routing is reset first, then the service is unbound and the location client is
        // stopped and destroyed before the base teardown.
        changeToSpeaker()
        ServiceUtils.unbindService(loadServiceConnection)
        if (locationClient != null) {
            locationClient?.stopLocation()
            locationClient?.onDestroy()
        }
        super.onDestroy()
    }
}
