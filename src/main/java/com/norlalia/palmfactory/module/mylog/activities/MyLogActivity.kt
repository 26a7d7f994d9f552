/*
 * Shows one day's log records for the signed-in user or for a chosen colleague, lets the user step
 * between days or pick a date and a person, and adds voice clips and card images as new entries.
 * Every date change goes through setCurrentDateData, which stores selCalendar, recomputes isToday
 * and isYesterday, redraws the header and fetches the list; a person change sets selUserId and
 * fetches again. Each upload takes two requests: the file goes to an upload endpoint, and the
 * returned url is then posted as a log entry whose success refetches the list. A bound LoadService
 * supplies the binder for voice downloads, and touch dispatch hides the keyboard when a tap lands
 * outside the focused EditText.
 */
package com.norlalia.palmfactory.module.mylog.activities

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
import com.blankj.utilcode.util.ActivityUtils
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
import com.norlalia.palmfactory.module.approval.bean.ApprovalUserBean
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.gallery.activities.GalleryActivity
import com.norlalia.palmfactory.module.mylog.adapter.MyLogRecordAdapter
import com.norlalia.palmfactory.module.mylog.adapter.MyLogVoiceImgRecordAdapter
import com.norlalia.palmfactory.module.mylog.bean.MyLogRecordBean
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_log.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MyLogActivity : BaseActivity() {
    /**
     * Request codes for startActivityForResult. The values are 0x200 = 512, then 513 and 514, so
     * each is distinct and onActivityResult can route every result by its code alone.
     */
    private val CALENDAR_REQUEST_CODE_CHOOSE = 0x200
    private val CARD_REQUEST_CODE_CHOOSE = CALENDAR_REQUEST_CODE_CHOOSE + 1
    private val SEL_REQUEST_CODE_CHOOSE = CARD_REQUEST_CODE_CHOOSE + 1

    /**
     * Receives the binder of LoadService, which is bound in initData with this connection and
     * unbound with it in onDestroy.
     */
    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // binder stays null until this callback runs, so onDownloadVoice does nothing while
            // the service is not yet connected.
            binder = service as LoadService.LoadBinder
        }
    }

    private var binder: LoadService.LoadBinder? = null
    private lateinit var uploadCardDialog: QMUITipDialog
    private lateinit var uploadVoiceDialog: QMUITipDialog
    private lateinit var timeFormat: SimpleDateFormat
    private lateinit var adapter: MyLogRecordAdapter
    /**
     * Id of the person whose log is shown. initData sets it to the signed-in user, and a pick from
     * MyLogUserListActivity replaces it. Comparing it with the signed-in user's id decides edit
     * mode, the bottom bar, the title and the empty-view text.
     */
    private var selUserId = ""
    /**
     * Both flags are recomputed in setCurrentDateData for each selected day. isToday hides the
     * next arrow, enables editing and makes a loaded list scroll to its last entry.
     */
    private var isToday: Boolean = false
    private var isYesterday: Boolean = false
    /**
     * The selected day. It must be set by setCurrentDateData before any handler reads it, and
     * flBack and flNext change this same instance in place.
     */
    private lateinit var selCalendar: Calendar
    private lateinit var audioManager: AudioManager
    override fun layoutId(): Int {
        return R.layout.activity_my_log
    }

    override fun initView() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        topBar.setTitle("我的日志").run {
            // Only user types "2" through "5" get the dropdown arrow and a clickable title that
            // opens the user list; other users keep a plain title and see only their own log.
            if(UserManager.ins.userInfo.type == "2"|| UserManager.ins.userInfo.type == "3"||UserManager.ins.userInfo.type == "4"||UserManager.ins.userInfo.type == "5"){
                val drawable = resources.getDrawable(R.drawable.xiala)
                // setCompoundDrawables uses the bounds already set on the drawable, so it is sized
                // to its minimum width and height before it is placed to the right of the title.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
                setCompoundDrawables(null, null, drawable, null)
                setOnClickListener {
                    // The current selUserId is sent as an extra, and the chosen user comes back in
                    // onActivityResult under SEL_REQUEST_CODE_CHOOSE.
                    this@MyLogActivity.startActivityForResult(Intent(this@MyLogActivity, MyLogUserListActivity::class.java).putExtra("selUserId", selUserId), SEL_REQUEST_CODE_CHOOSE)
                }
            }
        }
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        topBar.addRightImageButton(R.drawable.ic_calendar, R.id.qmui_right_img_more).setOnClickListener {
            // Converts to the calendar view's type. java.util.Calendar months start at 0 and this
            // type's months start at 1, so MONTH 2 becomes month 3. onActivityResult reverses this
            // with month - 1.
            val cal = com.haibin.calendarview.Calendar()
            cal.year = selCalendar.get(Calendar.YEAR)
            cal.month = selCalendar.get(Calendar.MONTH) + 1
            cal.day = selCalendar.get(Calendar.DAY_OF_MONTH)
            startActivityForResult(Intent(this, CalendarMyLogActivity::class.java).putExtra("selCalendar", cal), CALENDAR_REQUEST_CODE_CHOOSE)
        }
        uploadCardDialog = loadingDialog("图片上传中")
        uploadVoiceDialog = loadingDialog("语音上传中")
        emptyView.show("", R.drawable.empty_not_clock)
        // Steps one day back by changing selCalendar in place and then reloads. There is no lower
        // limit on how far back this goes.
        flBack.setOnClickListener {
            selCalendar.add(Calendar.DAY_OF_MONTH, -1)
            setCurrentDateData(selCalendar)
        }
        flNext.setOnClickListener {
            val curr = Calendar.getInstance()
            // isFuture compares the selected day with now, and the step forward happens only when
            // it returns false. setCurrentDateData also makes flNext invisible when the selected
            // day is today.
            if (!isFuture(selCalendar, curr)) {
                selCalendar.add(Calendar.DAY_OF_MONTH, 1)
                setCurrentDateData(selCalendar)
            }
        }
        // A finished recording from the bottom bar is uploaded at once, with its length in seconds
        // and its text.
        imgVoice.setAudioFinishRecordListener(object : AudioRecorderButton.AudioFinishRecordListener {
            override fun onFinish(seconds: Int, filePath: String, text: String) {
                uploadVoice(File(filePath), seconds, text)
            }
        })
        // Opens the Matisse picker for a single image with camera capture allowed. The chosen path
        // comes back under CARD_REQUEST_CODE_CHOOSE and goes to uploadCardImg.
        imgCard.setOnClickListener {
            Matisse.from(this)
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
    }

    override fun initData(bundle: Bundle?) {
        selUserId = UserManager.ins.userInfo.userid
        // BIND_AUTO_CREATE creates the service if it is not running. The binder arrives later
        // through loadServiceConnection, not during this call.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        // The same formatter builds the request date and re-checks it when the response arrives,
        // so both uses stay consistent as long as this single instance is used.
        timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The row callbacks send recordings and image picks made inside list items down the same
        // upload paths that the bottom bar uses.
        adapter = MyLogRecordAdapter().apply {
            setCallback(object : MyLogRecordAdapter.ClockRecordCallback {
                override fun onAudioFinishRecord(seconds: Int, filePath: String, text: String) {
                    uploadVoice(File(filePath), seconds, text)
                }

                override fun onClickCardButton() {
                    Matisse.from(this@MyLogActivity)
                            .choose(MimeType.ofImage())
                            .capture(true)
                            .captureStrategy(CaptureStrategy(true, "com.emfg.dddsales.fileprovider"))//存储到哪里
                            .countable(true)//true:选中后显示数字;false:选中后显示对号
                            .maxSelectable(1)//可选的最大数
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)//缩放比例
                            .imageEngine(GlideEngine())//使用的图片加载引擎
                            .forResult(CARD_REQUEST_CODE_CHOOSE)//设置作为标记的请求码
                }
            })
            setVoiceCallback(object : MyLogVoiceImgRecordAdapter.VoiceCallback {
                override fun onStartGallery(selUrl: String) {
                    // Collects the card of every entry whose vctype is 2, across all records in
                    // list order. The gallery can then page through all of the day's images,
                    // starting at selUrl.
                    val list = ArrayList<Any>()
                    for (myLogRecordBean in adapter.getDataSource()) {
                        for (voiceBean in myLogRecordBean.vcList) {
                            if (voiceBean.vctype == 2) {
                                list.add(voiceBean.card)
                            }
                        }
                    }
                    val bundle = Bundle()
                    bundle.putSerializable("imgList", list)
                    bundle.putString("selUrl", selUrl)
                    ActivityUtils.startActivity(bundle, GalleryActivity::class.java)
                }

                override fun onDownloadVoice(url: String) {
                    binder?.apply {
                        // The cache file takes its name from the url's file name. uploadVoice
                        // gives a local recording that same name after its upload.
                        val fileName = FileUtils.getFileName(url)
                        val savePath = FileTools.getVoiceFileCachePath(fileName)
                        startDownLoad("", "", url, savePath)
                    }
                }

                override fun onUpdateVoiceText(jourvoiceid: String, ckinvoiceid: String, text: String) {
                    updateClockVoiceText(jourvoiceid, ckinvoiceid, text)
                }
            })
        }

        val linearLayoutManager = LinearLayoutManager(this)
        rvContent.setNestedScrollingEnabled(false)
        rvContent.setLayoutManager(linearLayoutManager)
        rvContent.setAdapter(adapter)

        // When the reported keyboard height drops to 0 or below, the focused view loses focus,
        // which ends editing inside list rows.
        KeyboardUtils.registerSoftInputChangedListener(this) { height ->
            if (height <= 0)
                if (currentFocus != null)
                    currentFocus!!.clearFocus()
        }
        val curr = Calendar.getInstance()
        // Starts on the current day. This sets selCalendar for the first time and triggers the
        // first fetch.
        setCurrentDateData(curr)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other code, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CALENDAR_REQUEST_CODE_CHOOSE -> {
                    if (data?.getSerializableExtra("calendar") != null) {
                        val cal = data.getSerializableExtra("calendar") as com.haibin.calendarview.Calendar
                        val curr = Calendar.getInstance()
                        // The new Calendar keeps the current time of day and takes the picked
                        // year, month - 1 and day. It replaces selCalendar instead of changing the
                        // old instance.
                        curr.set(cal.year, cal.month - 1, cal.day)
                        setCurrentDateData(curr)
                    }
                }
                CARD_REQUEST_CODE_CHOOSE -> {
                    // The picker allows one selection, so only the first returned path is
                    // uploaded, and an empty result does nothing.
                    val path = Matisse.obtainPathResult(data)
                    if (path.isNotEmpty()) {
                        uploadCardImg(File(path[0]))
                    }
                }
                SEL_REQUEST_CODE_CHOOSE -> {
                    if (data?.getSerializableExtra("selUser") != null) {
                        val user = data.getSerializableExtra("selUser") as ApprovalUserBean

                        selUserId = user.userid
                        // The title names the chosen user unless that user is the signed-in one.
                        // The selected day stays the same, and records are fetched again for the
                        // new person.
                        if(UserManager.ins.userInfo.userid == selUserId){
                            topBar.setTitle("我的日志")
                        }else{
                            topBar.setTitle("${user.username}的日志")
                        }
                        getMyLogRecordData()
                    }
                }
            }

        }
    }

    private fun setCurrentDateData(selCalendar: Calendar) {
        // The instance itself is stored, not a copy, so the in-place add calls from flBack and
        // flNext act on it directly.
        this.selCalendar = selCalendar
        isToday = TimeUtils.isToday(this.selCalendar.timeInMillis)
        val yesterday = Calendar.getInstance()
        // isYesterday is found by shifting a copy forward one day. If the copy lands on today, the
        // selected day was yesterday: a selected day of 17 with today on the 18th gives a copy on
        // the 18th, so the flag is true.
        yesterday.time = this.selCalendar.time
        yesterday.add(Calendar.DAY_OF_MONTH, 1)
        isYesterday = TimeUtils.isToday(yesterday.time)
        // INVISIBLE keeps the arrow's space in the layout while hiding it, so it cannot be tapped
        // on the current day.
        flNext.visibility = if (isToday) View.INVISIBLE else View.VISIBLE
        var weekString = ""
        when (this.selCalendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> weekString = "星期日"
            Calendar.MONDAY -> weekString = "星期一"
            Calendar.TUESDAY -> weekString = "星期二"
            Calendar.WEDNESDAY -> weekString = "星期三"
            Calendar.THURSDAY -> weekString = "星期四"
            Calendar.FRIDAY -> weekString = "星期五"
            Calendar.SATURDAY -> weekString = "星期六"
        }
        // Header text is an optional today or yesterday prefix, then the month counted from 1, the
        // day and the weekday name. For example, MONTH 2 and day 9 give the third month and the
        // 9th, followed by the weekday.
        tvSelData.text = StringBuilder().apply {
            when {
                isToday -> append("今天 ")
                isYesterday -> append("昨天 ")
            }
        }.append(this.selCalendar.get(Calendar.MONTH) + 1)
                .append("月")
                .append(this.selCalendar.get(Calendar.DAY_OF_MONTH))
                .append("日 ")
                .append(weekString)
                .toString()
        // The empty view and the bottom bar are reset for the new day before the request. The
        // response then hides or refills them.
        emptyView.show(true)
        refreshBottomState()

        getMyLogRecordData()
    }


    /**
     * Uses the isToday field, so a loaded list for the current day scrolls to its newest entry.
     */
    private fun getMyLogRecordData() {
        getMyLogRecordData(isToday)
    }

    /**
     * The parameter shadows the field. Passing false, as updateClockVoiceText does, refreshes the
     * list without jumping to the end.
     */
    private fun getMyLogRecordData(isToday: Boolean) {
        // Date and user are captured at request time, so the response can be checked against
        // whatever is selected when it arrives.
        val reqDate = timeFormat.format(selCalendar.time)
        val reqUserId = selUserId
        Retrofits.api().myLogRecord(reqDate, reqUserId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<MyLogRecordBean>>() {
                    override fun onSuccess(result: ResultBean<List<MyLogRecordBean>>?) {
                        // Drops the response if the selected day or person changed while it was in
                        // flight. An older, slower reply therefore cannot overwrite the list now
                        // shown.
                        if (reqDate != timeFormat.format(selCalendar.time) || reqUserId != selUserId) return
                        if (result?.data != null) {
                            adapter.setDataSource(result.data)
                            refreshBottomState()
                            // An empty list shows the empty view, and a non-empty one hides it.
                            // Null data is handled below as an empty list.
                            if (result.data.isEmpty()) {
                                showEmptyView()
                            } else {
                                if (isToday) {
                                    rvContent.scrollToPosition(adapter.itemCount - 1)
                                }
                                emptyView.hide()
                            }
                        } else {
                            adapter.setDataSource(emptyList())
                            refreshBottomState()
                            showEmptyView()
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (reqDate != timeFormat.format(selCalendar.time) || reqUserId != selUserId) return
                        showEmptyView()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun showEmptyView() {
        // Only the signed-in user's own log on the current day gets the prompt to add an entry;
        // past days and other people's logs get the plain message.
        val msg: String = if (UserManager.ins.userInfo.userid == selUserId) {
            if (TimeUtils.isToday(selCalendar.timeInMillis)) {
                "暂无日志信息，快点填写吧"
            } else {
                "暂无日志信息"
            }
        } else {
            "暂无日志信息"
        }
        emptyView.show(msg, R.drawable.empty_not_msg)
    }

    /**
     * 动态修改布局
     */
    private fun refreshBottomState() {
        // Editing is allowed only for your own log on the current day. Within that case the bottom
        // bar llClockMore shows only while there are no records, and the adapter stays editable
        // after records exist.
        if (isToday) {
            if (UserManager.ins.userInfo.userid == selUserId) {
                llClockMore.visibility = if (adapter.getDataSource().isEmpty()) View.VISIBLE else View.GONE
                adapter.setEdit(true)
            } else {
                adapter.setEdit(false)
                llClockMore.visibility = View.GONE
            }
        } else {
            adapter.setEdit(false)
            llClockMore.visibility = View.GONE
        }
    }

    /**
     * 提交后台地址
     */
    private fun myLogImg(cardUrl: String) {
        // Second step of the image flow: the url returned by uploadCardImg is posted as a new log
        // entry, and success refetches the list.
        val params = HashMap<String, Any>().apply {
            put("card", cardUrl)
        }
        Retrofits.api().myLogCard(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(uploadCardDialog) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        getMyLogRecordData()
                    }

                    override fun onFailure(e: ApiException) {
                        showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * 上传图片
     */
    private fun uploadCardImg(file: File) {
        uploadCardDialog.show()
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api().uploadImg(builder.build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<FileBean>() {
                    override fun onSuccess(result: ResultBean<FileBean>?) {
                        // With no url returned, the dialog is closed here. Otherwise it stays open
                        // into myLogImg, whose subscriber is given uploadCardDialog.
                        if (result?.data?.url.isNullOrEmpty()) {
                            uploadCardDialog.dismiss()
                        }
                        result?.data?.run {
                            if (url.isNotEmpty()) {
                                myLogImg(url)
                            }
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

    /**
     * 提交后台地址
     */
    private fun myLogVoice(voiceUrl: String, voiceTime: Int, voiceText: String) {
        // A length of zero or less is sent as 1, so 0 becomes 1 and 7 stays 7; a stored clip never
        // has a length below one second.
        val time : Int
        if(voiceTime <=0){
            time = 1
        }else{
            time = voiceTime
        }
        val params = HashMap<String, Any>().apply {
            put("voice", voiceUrl)
            put("voicetime", time)
            put("voicetext", voiceText)
        }
        Retrofits.api().myLogVoice(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(uploadVoiceDialog) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        getMyLogRecordData()
                    }

                    override fun onFailure(e: ApiException) {
                        showTipDialog("上传失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * 上传语音
     */
    private fun uploadVoice(file: File, voiceTime: Int, voiceText: String) {
        uploadVoiceDialog.show()
        val builder = MultipartBody.Builder()
        builder.addFormDataPart("myfiles", file.name, RequestBody.create(MediaType.parse("audio/*"), file))
        builder.setType(MultipartBody.FORM)
        Retrofits.api().uploadFile(builder.build())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<FileBean>() {
                    override fun onSuccess(result: ResultBean<FileBean>?) {
                        // With no url returned, the dialog is closed here. Otherwise it stays open
                        // into myLogVoice, whose subscriber is given uploadVoiceDialog.
                        if (result?.data?.url.isNullOrEmpty()) {
                            uploadVoiceDialog.dismiss()
                        }
                        result?.data?.run {
                            if (url.isNotEmpty()) {
                                // Renames the local recording to the url's file name, the name
                                // onDownloadVoice derives for the same url, before the entry is
                                // posted.
                                FileUtils.rename(file, FileUtils.getFileName(url))
                                myLogVoice(url, voiceTime, voiceText)
                            }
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

    /**
     * Saves edited text for an existing voice entry, identified by the adapter's jourvoiceid and
     * the id it passes as sourceid. The subscriber gets its own new loading dialog.
     */
    private fun updateClockVoiceText(jourvoiceid: String, sourceid: String, voiceText: String) {
        val params = HashMap<String, Any>().apply {
            put("jourvoiceid", jourvoiceid)
            put("sourceid", sourceid)
            put("voicetext", voiceText)
        }
        Retrofits.api().updateMyLogVoiceText(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在提交")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        uploadVoiceDialog.dismiss()
                        // Passes false so the refreshed list keeps its scroll position after the
                        // edit.
                        getMyLogRecordData(false)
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
     * 年、月、日分别不小于当前日期时视为未来日期
     */
    private fun isFuture(d1: Calendar, d2: Calendar): Boolean {
        // Each field is compared on its own, and the result is true only when year, month and day
        // are each at least those of d2. In the same month, day 20 against 18 gives true, while
        // day 17 against 18 gives false, so flNext may step forward.
        return d1[Calendar.YEAR] >= d2[Calendar.YEAR]
                && d1[Calendar.MONTH] >= d2[Calendar.MONTH]
                && d1[Calendar.DAY_OF_MONTH] >= d2[Calendar.DAY_OF_MONTH]
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is inspected. Every event still goes to super afterwards, so taps reach
        // their views either way.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    private fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        // Clears the focused EditText's focus, then tests the touch against its window bounds from
        // getLocationInWindow. The comparisons are strict, so a touch exactly on an edge counts as
        // outside. A null or non-EditText focus returns false.
        if (v != null && v is EditText) {
            v.clearFocus()
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 关闭扬声器
     */
     fun changeToReceiver() {
        // Routes playback to the earpiece: the speakerphone is turned off and the mode is set to
        // MODE_IN_COMMUNICATION.
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * 开启扬声器
     */
     fun changeToSpeaker() {
        // Undoes changeToReceiver: normal mode is restored first, then the speakerphone is turned
        // on.
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = true
    }

    override fun onDestroy() {
        // Puts audio back on the speaker and releases the service binding made in initData before
        // the base class tears down.
        changeToSpeaker()
        ServiceUtils.unbindService(loadServiceConnection)
        super.onDestroy()
    }
}
