/*
 * Shows a full-width share dialog built through Builder.create. create inflates the layout and
 * starts an asynchronous Glide load of imgUrl. When the image arrives, it is shown and the
 * llShareImg container is handed to the callback. The close button calls onShare and then
 * dismisses. The title, remark and initiator text come from the bean, so setBean must be called
 * before create. The callback is read from the Builder when the image loads or the button is
 * clicked, not copied at create time.
 */
package com.norlalia.palmfactory.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean;

public class ShareImgDialog extends Dialog {

    public ShareImgDialog(Context context) {
        this(context, R.style.XTipDialog);
    }

    public ShareImgDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Touches outside the dialog never close it. create's cancelable flag only affects the
        // back key.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is applied after super.onCreate. If there is no window, the step is skipped.
        initDialogWidth();
    }

    /**
     * 设置dialog宽度
     */
    private void initDialogWidth() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width changes; the height keeps the window's existing value.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }

    public static class Builder {
        private Context mContext;
        private String imgUrl;
        private CallBack callBack;
        private CardGroupDetailResultBean bean;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        /**
         * Returns void, unlike setImgUrl, so this call cannot be chained.
         */
        public void setBean(CardGroupDetailResultBean bean) {
            this.bean = bean;
        }

        public void setCallBack(CallBack callBack) {
            this.callBack = callBack;
        }

        public ShareImgDialog create() {
            // Defaults to cancelable, which lets the back key close the dialog.
            return create(true);
        }

        public ShareImgDialog create(boolean cancelable) {
            final ShareImgDialog dialog = new ShareImgDialog(mContext);
            //是否可取消
            dialog.setCancelable(cancelable);
            //设置布局
            dialog.setContentView(R.layout.dialog_share_img_layout);
            // Views are looked up right after setContentView, so the layout must contain every id
            // used below.
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.imgShare);
            // SimpleTarget only reacts to success. If loading fails, the image stays empty and
            // onLoadImgComplete is never called.
            Glide.with(mContext).load(imgUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // 图片加载完成之后回调
                    imageView.setImageDrawable(resource);
                    if (callBack != null) {
                        // The whole share container is passed only after its image is set, so the
                        // view the callback receives already shows the picture.
                        callBack.onLoadImgComplete(dialog.findViewById(R.id.llShareImg));
                    }
                }
            });

            dialog.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // onShare runs before dismiss, while the dialog's views are still
                        // attached.
                        callBack.onShare();
                    }
                    dialog.dismiss();
                }
            });

            TextView tvTitle = (TextView) dialog.findViewById(com.emfg.dddsales.R.id.tvTitle);
            // Throws if the bean, its card group detail or its member card group is null.
            tvTitle.setText(bean.getCardGroupDetail().getCgname());
            TextView tvRemark = (TextView) dialog.findViewById(com.emfg.dddsales.R.id.tvRemark);
            tvRemark.setText(String.format("介绍：%s", bean.getCardGroupDetail().getRemark()));
            TextView tvUserName = (TextView) dialog.findViewById(com.emfg.dddsales.R.id.tvUserName);
            tvUserName.setText(String.format("发起人：%s", bean.getMemberCardGroup().getRealname()));

            return dialog;
        }

        public interface CallBack {
            void onLoadImgComplete(View view);

            void onShare();
        }

    }
}
