/*
 * Lets the user write or edit a remark and hands it back to the screen that opened this one.
 * initData prefills the field from the "remark" extra and keeps a live character count that turns
 * red above 140. The save button rejects empty or over-140 text with a toast and otherwise returns
 * the text as the "remark" extra with RESULT_OK. The back button asks for confirmation before
 * leaving.
 */
package com.norlalia.palmfactory.module.customer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.widget.DialogView
import kotlinx.android.synthetic.main.activity_add_customer_remark.*

class AddCustomerRemarkActivity : BaseActivity() {
    override fun initView() {
        topBar.setTitle("添加备注")
        topBar.addLeftBackImageButton().setOnClickListener {
            // Leaving happens only if the dialog is confirmed, and no result is set on that path,
            // so the caller gets the default RESULT_CANCELED.
            DialogView.getInstance().commonDialog(this,"确定放弃此次编辑？",object : DialogView.IDialogListener{
                override fun confirm() {
                    onBackPressed()
                }
            })
        }
        topBar.addRightTextButton(R.string.add_customer_save, R.layout.include_right_text_button)
            .setOnClickListener{

                if(TextUtils.isEmpty(et_follow_input_text.text.toString())){
                    ToastUtils.showShort("备注不能为空")
                    return@setOnClickListener
                }

                // This uses the same String.length measure as the counter, so a 141-character
                // remark is both shown in red and refused here.
                if(et_follow_input_text.text.toString().length > 140){
                    ToastUtils.showShort("备注不能超过140个字符")
                    return@setOnClickListener
                }


                val intent = Intent()
                intent.putExtra("remark",et_follow_input_text.text.toString())
                // setResult must come before finish so the caller receives the remark extra.
                setResult(RESULT_OK, intent)
                finish()


            }

    }

    override fun initData(savedInstanceState: Bundle?) {

        et_follow_input_text.setText(intent.getStringExtra("remark"))
        // Puts the cursor after any prefilled text.
        et_follow_input_text.setSelection(et_follow_input_text.text.toString().length)
        // The original color list is captured before any red is applied, so it can be restored
        // when the length drops back to 140 or below.
        val normalColors = tv_max_limit_hint.textColors
        et_follow_input_text.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

                val length = et_follow_input_text.text.toString().length
                tv_max_limit_hint.text = "${length}"
                if(length > 140){
                    tv_max_limit_hint.setTextColor(Color.parseColor("#FF5840"))
                }else{
                    tv_max_limit_hint.setTextColor(normalColors)
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun layoutId(): Int {
        return R.layout.activity_add_customer_remark
    }
}
