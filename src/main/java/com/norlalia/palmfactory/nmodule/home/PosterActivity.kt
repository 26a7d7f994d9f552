/*
 * Shows a share poster built from a paged list of materials: each request fetches one page, then
 * the response sets the background from that page's first entry and loads a code image on top.
 * totalPage and currentPage are taken from the latest response. The switch button steps to the
 * next page and wraps back to page 1 after the last one. The save button asks for storage
 * permission and, once it is granted, captures the poster layout into an image file.
 */
package com.norlalia.palmfactory.nmodule.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.CommonSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.nmodule.home.entity.GetMetarialListResp
import com.norlalia.palmfactory.utils.BitmapUtils
import com.norlalia.palmfactory.utils.DialogHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smartrefresh.layout.util.DensityUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PosterActivity : BaseActivity() {

    /**
     * Both start at 1 and are overwritten in bindView from each response; the switch button reads
     * them to pick the next page.
     */
    var totalPage = 1
    var currentPage = 1


    override fun layoutId(): Int {
        return R.layout.ativity_poster
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {

        findViewById<QMUITopBar>(R.id.topBar).setTitle("获客海报")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Loads page 1 when the screen opens.
        getMaterialList(currentPage)

        findViewById<TextView>(R.id.tv_save_image).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {


                // A rationale dialog appears when the permission library asks for one. Saving
                // happens only on grant, and the settings dialog appears only when some permission
                // was denied permanently; a plain denial does nothing.
                PermissionUtils.permission("android.permission-group.STORAGE")
                        .rationale(object : PermissionUtils.OnRationaleListener {
                            override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                                DialogHelper.showRationaleDialog(shouldRequest)
                            }
                        })
                        .callback(object : PermissionUtils.FullCallback {
                            override fun onGranted(permissionsGranted: List<String>) {
                                ToastUtils.showShort("保存成功")
                                // screenShot receives the poster RelativeLayout and a new path
                                // from createImagePath, and its result is passed to saveFile with
                                // this activity as context.
                                BitmapUtils.saveFile(this@PosterActivity,BitmapUtils.screenShot(findViewById<RelativeLayout>(R.id.view_poster),BitmapUtils.createImagePath()))


                            }

                            override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                                if (!permissionsDeniedForever.isEmpty()) {
                                    DialogHelper.showOpenAppSettingDialog()
                                }
                            }
                        })


                        .request()

            }
        })

        findViewById<TextView>(R.id.tv_switch_poster).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // currentPage is not advanced here; it changes only when bindView reads the
                // response. For example, with totalPage 3, currentPage 2 requests page 3, and
                // currentPage 3 resets to 1 and requests page 1.
                if (currentPage<totalPage){
                getMaterialList(currentPage+1)
                }else{
                    currentPage = 1
                    getMaterialList(currentPage)
                }

            }
        })

    }

    private fun getMaterialList(page:Int) {
        // The page number is sent as a string along with the fixed second argument "1", and the
        // loading dialog handed to CommonSubscriber covers the request.
        Retrofits.api().getMaterialList(page.toString(),"1").
                compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :CommonSubscriber<GetMetarialListResp>(loadingDialog("") ){
                    override fun onSuccess(result: ResultBean<GetMetarialListResp>) {
                       bindView(result.data)
                    }

                    override fun onFailure(exception: ApiException) {
                        // On failure the paging state and images stay as they were, and only the
                        // message is shown.
                        Toast.makeText(this@PosterActivity,exception.msg,Toast.LENGTH_SHORT).show()
                    }

                })
    }

    fun bindView(data: GetMetarialListResp) {
        // Paging state comes from the server's reply, not from the page number that was requested.
        this.totalPage = data.material.totalPage
        this.currentPage = data.material.currentPage
        // The code image falls back to a flat colour on error, and its size comes from passing 750
        // and 1334 through px2dp.
        Glide.with(this).load(data.codeImg)
                .error(R.color.color_F7F7F7)
                .override(DensityUtil.px2dp(750f).toInt(),DensityUtil.px2dp(1334f).toInt())
                .into(findViewById<ImageView>(R.id.iv_share_bar_code_image))


        // The safe-call chain turns an empty or missing list into a null model instead of throwing
        // an exception.
        Glide.with(this)
                .load(data.material?.list?.firstOrNull()?.img)
                .error(R.color.color_F7F7F7)
                .into(findViewById<ImageView>(R.id.iv_poster_image_bg))

    }
}
