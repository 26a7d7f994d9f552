/*
 * Collects option-picker settings into one PickerOptions object and then hands that object to a
 * new OptionsPickerView. The constructor creates the options and stores the context and the
 * confirm listener. Every setter writes one or more fields on that same object and returns the
 * builder, so calls can be chained in any order before build. Nothing is checked or copied here: a
 * setter called twice keeps only its last value, and build passes the builder's own PickerOptions
 * instance to the view.
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;

/**
 * 主要用于条件选择器构造器，将条件选择器的参数映射到实际开发的业务中
 */
public class OptionsSinglePickerBuilder {
    /**
     * Single options instance written by all setters and passed as-is to every view that build
     * creates.
     */
    private PickerOptions mPickerOptions;

    /**
     * Context and select listener are stored without null checks; the number passed to
     * PickerOptions is the same for every builder, and no setter here changes it.
     */
    public OptionsSinglePickerBuilder(Context context, OnOptionsSelectListener listener) {
        mPickerOptions = new PickerOptions(3);
        mPickerOptions.context = context;
        mPickerOptions.optionsSelectListener = listener;
    }

    /**
     * 确认按钮文字
     *
     * @param textContentConfirm
     * @return
     */
    public OptionsSinglePickerBuilder setSubmitText(String textContentConfirm) {
        mPickerOptions.textContentConfirm = textContentConfirm;
        return this;
    }

    /**
     * 取消按钮文字
     *
     * @param textContentCancel
     * @return
     */
    public OptionsSinglePickerBuilder setCancelText(String textContentCancel) {
        mPickerOptions.textContentCancel = textContentCancel;
        return this;
    }

    /**
     * 标题
     *
     * @param textContentTitle
     * @return
     */
    public OptionsSinglePickerBuilder setTitleText(String textContentTitle) {
        mPickerOptions.textContentTitle = textContentTitle;
        return this;
    }

    /**
     * 是否以对话框模式显示
     *
     * @param dialog
     * @return
     */
    public OptionsSinglePickerBuilder isDialog(boolean dialog) {
        // Only records the flag; this builder creates nothing until build is called.
        mPickerOptions.isDialog = dialog;
        return this;
    }


    /**
     * Writes only the title-visibility flag; the title text, color, size and background are stored
     * independently, so they stay set whatever this flag holds.
     */
    public OptionsSinglePickerBuilder isShowTitle(boolean isShowTitle) {
        mPickerOptions.isShowTitle = isShowTitle;
        return this;
    }

    /**
     * Stores the cancel button's click listener in its own field, apart from the confirm listener
     * given to the constructor, so setting one never replaces the other.
     */
    public OptionsSinglePickerBuilder setOnCancelClickListener(View.OnClickListener cancelListener) {
        mPickerOptions.cancelListener = cancelListener;
        return this;
    }

    /**
     * 确定按钮文字颜色
     *
     * @param textColorConfirm
     * @return
     */
    public OptionsSinglePickerBuilder setSubmitColor(int textColorConfirm) {
        mPickerOptions.textColorConfirm = textColorConfirm;
        return this;
    }

    /**
     * 取消按钮文字颜色
     *
     * @param textColorCancel
     * @return
     */
    public OptionsSinglePickerBuilder setCancelColor(int textColorCancel) {
        mPickerOptions.textColorCancel = textColorCancel;
        return this;
    }

    /**
     * 设置显示时的外部背景色
     *
     * @deprecated Use {@link #setOutSideColor(int)} isntead
     */
    @Deprecated
    public OptionsSinglePickerBuilder setBackgroundId(int outSideColor) {
        // Writes the same outSideColor field as setOutSideColor, so whichever of the two runs last
        // decides the color; for example setBackgroundId(A) then setOutSideColor(B) leaves B.
        mPickerOptions.outSideColor = outSideColor;
        return this;
    }

    /**
     * 显示时的外部背景色颜色，默认是灰色
     *
     * @param outSideColor
     * @return
     */
    public OptionsSinglePickerBuilder setOutSideColor(int outSideColor) {
        mPickerOptions.outSideColor = outSideColor;
        return this;
    }

    /**
     * 设置选择器挂载的父容器
     *
     * @param decorView
     * @return
     */
    public OptionsSinglePickerBuilder setDecorView(ViewGroup decorView) {
        // The parent container is stored by reference with no null check.
        mPickerOptions.decorView = decorView;
        return this;
    }

    /**
     * 设置自定义布局
     *
     * @param layoutRes       布局layout xml
     * @param customListener  实现监听
     */
    public OptionsSinglePickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        // Stores the layout resource and its listener in one call, so the listener always matches
        // the layout given with it; calling again replaces both.
        mPickerOptions.layoutRes = layoutRes;
        mPickerOptions.customListener = customListener;
        return this;
    }

    /**
     * 设置中间滚轮的背景色
     *
     * @param bgColorWheel
     * @return
     */
    public OptionsSinglePickerBuilder setBgColor(int bgColorWheel) {
        mPickerOptions.bgColorWheel = bgColorWheel;
        return this;
    }

    /**
     * 设置标题栏的背景色
     *
     * @param bgColorTitle
     * @return
     */
    public OptionsSinglePickerBuilder setTitleBgColor(int bgColorTitle) {
        mPickerOptions.bgColorTitle = bgColorTitle;
        return this;
    }

    /**
     * 标题字体颜色
     *
     * @param textColorTitle
     * @return
     */
    public OptionsSinglePickerBuilder setTitleColor(int textColorTitle) {
        mPickerOptions.textColorTitle = textColorTitle;
        return this;
    }

    /**
     * 确定和取消文字大小
     *
     * @param textSizeSubmitCancel
     * @return
     */
    public OptionsSinglePickerBuilder setSubCalSize(int textSizeSubmitCancel) {
        mPickerOptions.textSizeSubmitCancel = textSizeSubmitCancel;
        return this;
    }

    /**
     * 标题文字大小
     *
     * @param textSizeTitle
     * @return
     */
    public OptionsSinglePickerBuilder setTitleSize(int textSizeTitle) {
        mPickerOptions.textSizeTitle = textSizeTitle;
        return this;
    }

    /**
     * 设置选择器文字大小
     *
     * @param textSizeContent
     * @return
     */
    public OptionsSinglePickerBuilder setContentTextSize(int textSizeContent) {
        mPickerOptions.textSizeContent = textSizeContent;
        return this;
    }

    /**
     * 设置是否能取消
     *
     * @param cancelable
     * @return
     */
    public OptionsSinglePickerBuilder setOutSideCancelable(boolean cancelable) {
        mPickerOptions.cancelable = cancelable;
        return this;
    }

    /**
     * 设置单位 单位，如果设置了会显示在每项选项之后
     *
     * @param label1
     * @param label2
     * @param label3
     * @return
     */
    public OptionsSinglePickerBuilder setLabels(String label1, String label2, String label3) {
        // All three labels are written on every call, so passing null for a level overwrites any
        // label set earlier for it.
        mPickerOptions.label1 = label1;
        mPickerOptions.label2 = label2;
        mPickerOptions.label3 = label3;
        return this;
    }

    /**
     * 设置滚轮行间距倍数
     *
     * @param lineSpacingMultiplier
     * @return
     */
    public OptionsSinglePickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        mPickerOptions.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /**
     * 设置分割线的颜色
     *
     * @param dividerColor
     * @return
     */
    public OptionsSinglePickerBuilder setDividerColor(int dividerColor) {
        mPickerOptions.dividerColor = dividerColor;
        return this;
    }

    /**
     * 设置分割线的类型
     *
     * @param dividerType
     * @return
     */
    public OptionsSinglePickerBuilder setDividerType(WheelView.DividerType dividerType) {
        mPickerOptions.dividerType = dividerType;
        return this;
    }

    /**
     * 设置分割线之间的文字的颜色,建议和setTextColorOut一起使用才有明显的效果
     *
     * @param textColorCenter
     * @return
     */
    public OptionsSinglePickerBuilder setTextColorCenter(int textColorCenter) {
        mPickerOptions.textColorCenter = textColorCenter;
        return this;
    }

    /**
     * 设置分割线以外文字的颜色
     *
     * @param textColorOut
     * @return
     */
    public OptionsSinglePickerBuilder setTextColorOut(int textColorOut) {
        mPickerOptions.textColorOut = textColorOut;
        return this;
    }

    /**
     * 设置滚轮的字体
     *
     * @param font
     * @return
     */
    public OptionsSinglePickerBuilder setTypeface(Typeface font) {
        mPickerOptions.font = font;
        return this;
    }

    /**
     * 滚轮循环
     *
     * @param cyclic1 第一级
     * @param cyclic2 第二级
     * @param cyclic3 第三级
     * @return
     */
    public OptionsSinglePickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // Like setLabels, this sets all three levels at once; there is no overload for fewer
        // levels.
        mPickerOptions.cyclic1 = cyclic1;
        mPickerOptions.cyclic2 = cyclic2;
        mPickerOptions.cyclic3 = cyclic3;
        return this;
    }

    /**
     * 设置默认选中项
     *
     * @param option1
     * @return
     */
    public OptionsSinglePickerBuilder setSelectOptions(int option1) {
        // Only option1 changes and option2 and option3 keep their previous values, so
        // setSelectOptions(1, 2, 3) followed by setSelectOptions(4) leaves 4, 2, 3.
        mPickerOptions.option1 = option1;
        return this;
    }

    /**
     * 设置默认选中项
     *
     * @param option1
     * @param option2
     * @return
     */
    public OptionsSinglePickerBuilder setSelectOptions(int option1, int option2) {
        // Leaves option3 untouched, following the same rule as the one-argument overload.
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        return this;
    }

    /**
     * 设置默认选中项
     *
     * @param option1
     * @param option2
     * @param option3
     * @return
     */
    public OptionsSinglePickerBuilder setSelectOptions(int option1, int option2, int option3) {
        // Across the three overloads, a later call overwrites only the levels it names.
        mPickerOptions.option1 = option1;
        mPickerOptions.option2 = option2;
        mPickerOptions.option3 = option3;
        return this;
    }

    /**
     * 设置文字X轴偏移量
     *
     * @param x_offset_one 第一级偏移量
     * @param x_offset_two 第二级偏移量
     * @param x_offset_three 第三级偏移量
     * @return
     */
    public OptionsSinglePickerBuilder setTextXOffset(int x_offset_one,int x_offset_two,int x_offset_three) {
        // Offsets go to the first, second and third levels in argument order.
        mPickerOptions.x_offset_one = x_offset_one;
        mPickerOptions.x_offset_two = x_offset_two;
        mPickerOptions.x_offset_three = x_offset_three;
        return this;
    }

    /**
     * 是否centerLabel
     *
     * @param isCenterLabel
     * @return
     */
    public OptionsSinglePickerBuilder isCenterLabel(boolean isCenterLabel) {
        mPickerOptions.isCenterLabel = isCenterLabel;
        return this;
    }

    /**
     * 是否恢复上次选择
     *
     * @param isRestoreItem
     * @return
     */
    public OptionsSinglePickerBuilder isRestoreItem(boolean isRestoreItem) {
        mPickerOptions.isRestoreItem = isRestoreItem;
        return this;
    }

    /**
     * 上下滚轮选中监听事件
     */
    public OptionsSinglePickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener optionsSelectChangeListener) {
        // Kept in a separate field from the constructor's select listener, so setting this one
        // leaves the other in place.
        mPickerOptions.optionsSelectChangeListener = optionsSelectChangeListener;
        return this;
    }

    /**
     * The item type T is chosen by the caller at build time, since the builder holds no item type;
     * each call creates a new view, and all such views are given the same PickerOptions object.
     */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mPickerOptions);
    }
}
