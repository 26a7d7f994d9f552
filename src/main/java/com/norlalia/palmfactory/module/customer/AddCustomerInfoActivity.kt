/*
 * Edits one text value of a customer form and hands it back to the caller. The intent supplies the
 * field name, hint, starting text and an optional "id". Saving returns the text as the "data"
 * extra with RESULT_OK. The title is the field name with one prefix when "id" is empty and another
 * when it is set. Leaving through the back button asks for confirmation first, and a clear icon
 * empties the field.
 */
package com.norlalia.palmfactory.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.widget.DialogView

import kotlinx.android.synthetic.main.activity_add_customer_info.*

/**
 * 新增客户时的选择信息页面
 * intent 中应传递的数据
 *  1、"title" 栏目名称
 *  2、"hintStr" editText提示信息
 *  3、"data" editText初始内容
 */
class AddCustomerInfoActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_add_customer_info
    }

    override fun initView() {
        // A missing or empty "id" extra picks the first prefix; any non-empty id picks the second.
        topBar.setTitle((if (TextUtils.isEmpty(intent.getStringExtra("id"))) "新增" else "修改") + intent.getStringExtra("title"))
        topBar.addLeftBackImageButton().setOnClickListener {
            // Only the dialog's confirm leaves the screen; dismissing it keeps the edit in place.
            DialogView.getInstance().commonDialog(this, "确定放弃此次编辑？", object : DialogView.IDialogListener {
                override fun confirm() {
                    onBackPressed()
                }

            })
        }
        topBar.addRightTextButton(R.string.add_customer_save, R.layout.include_right_text_button).setOnClickListener {
            // Only a fully empty field is refused; whitespace is accepted and returned as is.
            if (TextUtils.isEmpty(et_follow_input_text.text.toString())) {
                ToastUtils.showShort(intent.getStringExtra("title") + "不能为空")
                return@setOnClickListener
            }
            // This local Intent shadows the activity's intent and carries only the result.
            val intent = Intent()
            intent.putExtra("data",et_follow_input_text.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }


    override fun initData(bundle: Bundle?) {
        iv_clear_content.setOnClickListener {
            et_follow_input_text.setText("")
        }

        // The text is filled in before the watcher is attached, so the clear icon's starting
        // visibility comes from the layout rather than from this text.
        et_follow_input_text.setText(intent.getStringExtra("data"))
        et_follow_input_text.setHint(intent.getStringExtra("hintStr"))
        et_follow_input_text.setSelection(et_follow_input_text.text.toString().length)
        et_follow_input_text.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(et_follow_input_text.text.toString())) {
                    iv_clear_content.visibility = View.GONE
                } else {
                    iv_clear_content.visibility = View.VISIBLE
                }
            }
        })

    }


}
