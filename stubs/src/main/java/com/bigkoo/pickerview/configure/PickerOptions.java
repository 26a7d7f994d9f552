// Stand-in for Android-PickerView (com.bigkoo.pickerview): every setting of a picker, written by the
// builders and read by the picker view. The stand-in OptionsPickerView uses the texts, colours, text
// sizes, listeners, start positions, cyclic flags and cancelable; the custom layout, decor view,
// dialog mode, labels, font, line spacing, offsets and restore flags are kept but not used.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

public class PickerOptions {

    /** The kind of picker these options build, as the builder passes it. */
    public final int buildType;

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public View.OnClickListener cancelListener;
    public CustomListener customListener;
    public int layoutRes;
    public ViewGroup decorView;

    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public String textContentTitle = "";
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCancel = 0xFF057DFF;
    public int textColorTitle = 0xFF000000;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = 0xFFFFFFFF;
    public int outSideColor = -1;
    /** Text sizes in sp. */
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textSizeContent = 18;

    public boolean isDialog;
    public boolean isShowTitle = true;
    public boolean cancelable = true;

    public String label1;
    public String label2;
    public String label3;
    public float lineSpacingMultiplier = 1.6f;
    public int dividerColor = 0xFFD5D5D5;
    public WheelView.DividerType dividerType = WheelView.DividerType.FILL;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public Typeface font = Typeface.MONOSPACE;
    public boolean cyclic1;
    public boolean cyclic2;
    public boolean cyclic3;
    public int option1;
    public int option2;
    public int option3;
    public int x_offset_one;
    public int x_offset_two;
    public int x_offset_three;
    public boolean isCenterLabel = true;
    public boolean isRestoreItem;

    public PickerOptions(int buildType) {
        this.buildType = buildType;
    }
}
