/*
 * Shows the details of one gift and lets the user redeem points for it. initData reads the "id"
 * extra and passes it to getGiftDetail, which fetches the gift off the main thread, fills the
 * views on the main thread and keeps the result in gift. Any load failure shows a retry view that
 * calls getGiftDetail again with the same id. getExchange sends a request only once gift is set,
 * so pressing the button before the details arrive does nothing. Both requests are tied to the
 * activity lifecycle and log the user out when the token is invalid.
 */
package com.norlalia.palmfactory.module.integral.activities

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.widget.Toast
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.integral.bean.IntegralGiftBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_integral_exchange.*

class IntegralExchangeActivity: BaseActivity() {
    // Null until a detail response with data arrives; getExchange uses it both as its guard and as
    // the source of giftid.
    private var gift: IntegralGiftBean? = null
    override fun initView() {
        topBar.setTitle("兑换详情")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        btnExchange.setOnClickListener { getExchange() }

        wbContent.settings.defaultTextEncodingName = "utf-8"
        // TEXT_AUTOSIZING exists only from API 19, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }else {
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val id = intent.getStringExtra("id")
        // A missing extra turns into an empty id, so the request is still sent rather than
        // skipped.
        getGiftDetail(id?:"")
    }

    override fun layoutId(): Int{
        return R.layout.activity_integral_exchange
    }


    fun getGiftDetail(id: String) {
        // Covers the screen while loading; every path below either hides it or turns it into an
        // error view with retry.
        emptyView.show(true)
        Retrofits.api().getGiftDetail(id).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<IntegralGiftBean>() {
            override fun onSuccess(result: ResultBean<IntegralGiftBean>) {
                if (result.data != null) {
                    try {
                        // Assigned before the views are bound, so if binding later throws, gift
                        // stays set and the exchange button still works.
                        gift = result.data
                        Glide.with(this@IntegralExchangeActivity).load(result.data!!.cover).into(imgExchange)
                        // For example, inte 500 shows "500积分" here and "500积分兑换" on the button.
                        tvIntegral.text = result.data!!.inte.toString() + "积分"
                        tvExchangeNum.text = "已兑换" + result.data!!.exchnum + "件"
                        tvTitle.text = result.data!!.title
                        btnExchange.text = result.data!!.inte.toString() + "积分兑换"
                        tvHint.text = "近30天已兑换" + result.data!!.exchnum30 + "件"
                        tvStartEndTime.text = result.data!!.startdate + " 至 " + result.data!!.enddate

                        // The intro fragment is wrapped into a full page first so its images fit
                        // the WebView width.
                        wbContent.loadDataWithBaseURL(null, getHtmlData(result.data!!.intro), "text/html", "utf-8", null)

                        emptyView.hide()
                    }catch (e: Exception) {
                        // Any exception while binding leads to the same retry view as a null
                        // payload.
                        showErrorEmptyView(
                                emptyView,
                                "数据错误"
                        ) { v -> getGiftDetail(id) }
                    }
                }else {
                    showErrorEmptyView(
                            emptyView,
                            "数据错误"
                    ) { v -> getGiftDetail(id) }
                }
            }

            override fun onFailure(e: ApiException) {
                showErrorEmptyView(
                        emptyView,
                        e.msg
                ) { v -> getGiftDetail(id) }
            }

            // An invalid token ends the session instead of showing an error view.
            override fun onTokenInvalid() {
                logout()
            }
        })
    }

    private fun getExchange() {
        if (gift == null ) {
            return
        }
        Retrofits.api().getExchange(gift?.giftid).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<Any?>(loadingDialog("正在兑换")) {
            // Any non-null result counts as success; its contents are not checked.
            override fun onSuccess(result: ResultBean<Any?>?) {
                if (result == null) {
                    Toast.makeText(this@IntegralExchangeActivity, "兑换失败", Toast.LENGTH_SHORT).show()
                }else {
                    Toast.makeText(this@IntegralExchangeActivity, "兑换成功", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(e: ApiException) {
                // Status 997, 998 and 999 get their own messages (out of stock, daily gift limit,
                // not enough points); all other statuses show the generic failure text.
                when {
                    e.status == 997 -> {
                        Toast.makeText(this@IntegralExchangeActivity, "库存不足", Toast.LENGTH_SHORT).show()
                    }
                    e.status == 998 -> {
                        Toast.makeText(this@IntegralExchangeActivity, "超过礼品当日上限", Toast.LENGTH_SHORT).show()
                    }
                    e.status == 999 -> {
                        Toast.makeText(this@IntegralExchangeActivity, "积分不足", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        Toast.makeText(this@IntegralExchangeActivity, "兑换失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onTokenInvalid() {
                logout()
            }
        })
    }

    // For example, "<p>a</p>" becomes "<html><head>…</head><body><p>a</p></body></html>", where
    // the head adds a viewport meta tag and limits images to the page width.
    fun getHtmlData(bodyHTML: String): String {
        val head =
                "<html>" + "<head>" + "<meta name=\"viewport\" content=\"width=device-width, " + "initial-scale=1.0, user-scalable=no\"> " + "<style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head>"
        return "$head<body>$bodyHTML</body></html>"
    }
}
