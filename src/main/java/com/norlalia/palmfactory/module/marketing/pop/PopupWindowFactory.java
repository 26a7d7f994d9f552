/*
 * Builds the app's popups and a bottom picker dialog from layouts, wiring each clickable view
 * either to dismiss or to dismiss and then pass the click to the caller's listener. Several
 * builders share setScreenAlpha, dimming the activity window to 0.5 and restoring 1.0, so each dim
 * must be paired with a restore by whoever shows and dismisses the popup. The filter popups change
 * the checked flags on the caller's own beans and tag the content view so a confirming dismissal
 * can be told apart from any other. Some builders show their popup; others only return it.
 */
package com.norlalia.palmfactory.module.marketing.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.marketing.bean.FilterBean;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerFilterBean;
import com.norlalia.palmfactory.widget.pickview.PickValueView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class PopupWindowFactory {


    /**
     * AI 时间筛选
     */
    public static PopupWindow genAiTimePopupWindow(final Activity context,
                                                   final View.OnClickListener listener) {
        // Builds a two-option popup without showing it. Each option dismisses first and then hands
        // its own view to the listener, which can branch on the view id. Any dismissal restores
        // alpha 1.0, although this method never dims the window.
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_ai_time, null);

        final PopupWindow popup = new PopupWindow(pop, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pop.findViewById(com.emfg.dddsales.R.id.tv_7_day).setOnClickListener(v -> {
            popup.dismiss();
            listener.onClick(v);
        });

        pop.findViewById(R.id.tv_15_day).setOnClickListener(v -> {
            popup.dismiss();
            listener.onClick(v);
        });

        popup.setOnDismissListener(() -> setScreenAlpha(context, 1.0f));
        return popup;
    }

    /**
     * 智能客户筛选
     */
    public static PopupWindow showCustomerFilterPopupWindow(Activity activity, View anchor,
                                                            List<CustomerFilterBean.FilterPhone> filterPhones,
                                                            List<CustomerFilterBean.FilterSource> sources,
                                                            List<CustomerFilterBean.FilterUser> users,
                                                            View.OnClickListener listener) {
        // Builds a right-side filter panel, dims the window behind it and shows it; its three
        // grids draw from the caller's lists. Taps flip the checked flags on those same bean
        // objects, so after dismissal the caller reads the selection straight from its own lists.
        // No dismiss listener is set here, so restoring the alpha falls to the caller.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_customer_filter, null);

        GridView gvPhone = rootView.findViewById(R.id.gv_phone);
        GridView gvSource = rootView.findViewById(R.id.gv_source);
        GridView gvStaff = rootView.findViewById(R.id.gv_staff);

        // All three adapters draw checked cells with the checked background and blue text and
        // other cells with the normal background and dark text; they differ only in which field
        // supplies the label.
        gvPhone.setAdapter(new CommonAdapter<CustomerFilterBean.FilterPhone>(activity, R.layout.item_customer_filter, filterPhones) {
            @Override
            protected void convert(ViewHolder holder, CustomerFilterBean.FilterPhone filterPhone, int position) {
                holder.setText(R.id.tv_filter_name, filterPhone.name);
                if (filterPhone.checked) {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_checked);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#3D7EFF"));
                } else {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_normal);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#08132d"));
                }
            }
        });

        gvSource.setAdapter(new CommonAdapter<CustomerFilterBean.FilterSource>(activity, R.layout.item_customer_filter, sources) {
            @Override
            protected void convert(ViewHolder holder, CustomerFilterBean.FilterSource filterSource, int position) {
                holder.setText(R.id.tv_filter_name, filterSource.source);
                if (filterSource.checked) {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_checked);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#3D7EFF"));
                } else {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_normal);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#08132d"));
                }
            }
        });

        gvStaff.setAdapter(new CommonAdapter<CustomerFilterBean.FilterUser>(activity, R.layout.item_customer_filter, users) {
            @Override
            protected void convert(ViewHolder holder, CustomerFilterBean.FilterUser filterUser, int position) {
                holder.setText(R.id.tv_filter_name, filterUser.username);
                if (filterUser.checked) {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_checked);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#3D7EFF"));
                } else {
                    holder.setBackgroundRes(R.id.tv_filter_name, R.drawable.shape_customer_filter_normal);
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#08132d"));
                }
            }
        });

        // Phone filters are a single choice that can be cleared: the tapped cell flips and every
        // other cell is forced off. With [on, off, off], tapping cell 1 gives [off, on, off];
        // tapping cell 0 gives [off, off, off].
        gvPhone.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < filterPhones.size(); i++) {
                if (position == i) filterPhones.get(i).checked = !filterPhones.get(i).checked;
                else filterPhones.get(i).checked = false;
            }
            ((BaseAdapter) gvPhone.getAdapter()).notifyDataSetChanged();
        });

        // Source and staff filters are multi-choice: a tap flips only the tapped bean.
        gvSource.setOnItemClickListener((parent, view, position, id) -> {
            sources.get(position).checked = !sources.get(position).checked;
            ((BaseAdapter) gvSource.getAdapter()).notifyDataSetChanged();
        });

        gvStaff.setOnItemClickListener((parent, view, position, id) -> {
            users.get(position).checked = !users.get(position).checked;
            ((BaseAdapter) gvStaff.getAdapter()).notifyDataSetChanged();
        });

        // The width is 320 dp converted to pixels for the device's density and the height fills
        // the parent; true makes the popup focusable.
        PopupWindow window = new PopupWindow(rootView, QMUIDisplayHelper.dp2px(activity, 320), ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Reset clears every flag in all three lists and refreshes the grids, but leaves the panel
        // open.
        rootView.findViewById(R.id.tv_reset).setOnClickListener(v -> {
            for (CustomerFilterBean.FilterPhone filterPhone : filterPhones) filterPhone.checked = false;
            for (CustomerFilterBean.FilterSource source : sources) source.checked = false;
            for (CustomerFilterBean.FilterUser user : users) user.checked = false;
            ((BaseAdapter) gvPhone.getAdapter()).notifyDataSetChanged();
            ((BaseAdapter) gvSource.getAdapter()).notifyDataSetChanged();
            ((BaseAdapter) gvStaff.getAdapter()).notifyDataSetChanged();
        });

        rootView.findViewById(com.emfg.dddsales.R.id.tv_ok).setOnClickListener(v -> {
            // The tag lets a dismiss handler tell a confirmed close from any other kind, since
            // this freshly inflated view otherwise has no tag.
            window.getContentView().setTag("ClickOk");
            window.dismiss();
        });

        setScreenAlpha(activity, 0.5f);

        // showAsDropDown with a gravity argument exists only from API 19, so older devices fall
        // back to the default drop-down under the anchor.
        if (Build.VERSION.SDK_INT >= 19) {
            window.showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
        } else {
            window.showAsDropDown(anchor);
        }
        return window;
    }

    /**
     * 客户管理 添加框类型 扫一扫 新建 导入
     */
    public static PopupWindow showAddPopupWindow(Activity activity, View anchor, View.OnClickListener listener) {
        // Dims the window and shows a three-option menu below the anchor. Each option highlights
        // its own row, dismisses, then forwards its view so the listener can branch on the id.
        // Restoring the alpha is left to the caller.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_customer_add, null);

        PopupWindow window = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        rootView.findViewById(R.id.view_scan).setOnClickListener(v -> {
            v.setBackgroundColor(Color.parseColor("#F0F2FA"));
            window.dismiss();
            listener.onClick(v);
        });

        rootView.findViewById(R.id.view_add).setOnClickListener(v -> {
            v.setBackgroundColor(Color.parseColor("#F0F2FA"));
            window.dismiss();
            listener.onClick(v);
        });

        rootView.findViewById(R.id.view_import).setOnClickListener(v -> {
            v.setBackgroundColor(Color.parseColor("#F0F2FA"));
            window.dismiss();
            listener.onClick(v);
        });

        setScreenAlpha(activity, 0.5f);
        window.showAsDropDown(anchor);

        return window;
    }

    /**
     * 分享文章
     */
    public static PopupWindow genSharePopupWindow(final Activity context, final View.OnClickListener listener) {
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_share, null);

        // The popup fills the window, so the empty area around the options belongs to it and is
        // wired to dismiss it. The two share targets forward to the listener; the empty area and
        // cancel only dismiss, so the listener never hears about a cancel.
        final PopupWindow popup = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        pop.findViewById(R.id.view_wx_friend).setOnClickListener(v -> {

            popup.dismiss();
            listener.onClick(v);
        });
        pop.findViewById(R.id.view_wx_circle).setOnClickListener(v -> {

            popup.dismiss();
            listener.onClick(v);
        });

        pop.findViewById(R.id.view_empty).setOnClickListener(v -> {

            popup.dismiss();
        });
        pop.findViewById(R.id.tv_share_cancel).setOnClickListener(v -> {

            popup.dismiss();
        });

        // Each dismissal restores alpha 1.0; dimming and showing the popup are up to the caller.
        popup.setOnDismissListener(() -> {
            setScreenAlpha(context, 1.0f);
        });
        return popup;
    }

    /**
     * 文章类型选择
     */
    public static PopupWindow genFilterPopupWindow(final Activity context, final List<FilterBean> filters,
                                                   final View anchorView) {
        // Builds, but does not show, a full-width single-choice list over the caller's FilterBean
        // list. A tap leaves only the tapped bean checked, tags the content view "Manual" and
        // dismisses. A tap on the background dismisses without that tag, so a dismiss handler can
        // tell a pick apart from a cancel.
        View pop = LayoutInflater.from(context).inflate(R.layout.pop_single_choose, null);

        ListView lvFilter = pop.findViewById(R.id.lv_filter);

        CommonAdapter<FilterBean> adapter = new CommonAdapter<FilterBean>(context, R.layout.item_filter_pop, filters) {
            @Override
            protected void convert(ViewHolder holder, FilterBean filterBean, int position) {

                holder.setText(R.id.tv_filter_name, filterBean.filterName);
                if (filterBean.checked) {
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#3D7EFF"));
                    holder.setChecked(R.id.cb_check, true);
                } else {
                    holder.setTextColor(R.id.tv_filter_name, Color.parseColor("#606165"));
                    holder.setChecked(R.id.cb_check, false);
                }
            }
        };

        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation);
        lvFilter.setAdapter(adapter);
        final PopupWindow popup = new PopupWindow(pop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        lvFilter.setOnItemClickListener((parent, view, position, id) -> {
            // Every flag is cleared before the toggle, so the toggle always turns the tapped bean
            // on. With [A on, B off], tapping A keeps [A on, B off] and tapping B gives [A off, B
            // on], so the list is never left with nothing checked.
            for (FilterBean bean : filters) {
                bean.checked = false;
            }
            filters.get(position).checked = !filters.get(position).checked;
            adapter.notifyDataSetChanged();
            pop.setTag("Manual");
            popup.dismiss();
        });

        pop.findViewById(R.id.view_choose_bg).setOnClickListener(v -> popup.dismiss());

        return popup;
    }


    /**
     * Changes the alpha of the activity's whole window, content included, by writing the value
     * back through setAttributes: 0.5 fades it behind a popup and 1.0 restores it.
     */
    public static void setScreenAlpha(final Activity context, final float alpha) {
        final WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = alpha;
        context.getWindow().setAttributes(params);
    }


    /**
     * Receives the index, in the picker's fixed label array, of the value the user confirmed.
     */
    public interface ValueDialogPickListener {
        void chooseIndex(int index);
    }

    /**
     * Shows a screen-wide bottom dialog that picks one of four fixed labels; confirm reports the
     * chosen index, and cancel closes without a callback.
     */
    public static void showValuePick(Context context, ValueDialogPickListener listener) {

        //定义Dialog
        final Dialog actionSheetDialog = new Dialog(context, R.style.ActionSheetDialogStyle);

        // A one-element array lets the anonymous listeners update the index, since captured locals
        // must be effectively final. It starts at 0 to match the picker's initial value, so
        // confirming without scrolling reports 0.
        final int[] selectStrIndex = {0};
        //取得布局视图
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_choose_value_sheet, null);

        PickValueView pickString = (PickValueView) dialogView.findViewById(R.id.pickString);

        dialogView.findViewById(com.emfg.dddsales.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消弹出框
                actionSheetDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; confirm then only closes the dialog.
                if (listener != null) {
                    listener.chooseIndex(selectStrIndex[0]);
                }
                //弹窗消失
                actionSheetDialog.dismiss();
            }
        });

        final String[] valueStr = new String[]{"新增浏览(人)", "访问次数", "平均浏览(秒)", "分享次数"};

        pickString.setValueData(valueStr, valueStr[0]);

        pickString.setOnSelectedChangeListener(new PickValueView.onSelectedChangeListener() {
            @Override
            public void onSelected(PickValueView pickValueView, Object selectText, Object selectVal, Object selectId) {

                // Maps the selected text back to its index by exact match; choosing the second
                // label sets 1. If nothing matches, the previous index stays.
                for (int i = 0; i < valueStr.length; i++) {
                    if (valueStr[i].equals(selectText)) {
                        selectStrIndex[0] = i;
                        break;
                    }
                }

            }

        });

        //设置弹出框底部的布局
        actionSheetDialog.setContentView(dialogView);

        // The params are read after setContentView because only then has the view been added to
        // the dialog and given layout params.
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        //设置控件的宽度为屏幕宽度
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;

        dialogView.setLayoutParams(layoutParams);

        Window dialogWindow = actionSheetDialog.getWindow();

        //设置居底
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置弹窗进入和退出的动画
        dialogWindow.setWindowAnimations(R.style.ActionSheetDialogStyle);
        //显示弹窗
        actionSheetDialog.show();
    }


}
