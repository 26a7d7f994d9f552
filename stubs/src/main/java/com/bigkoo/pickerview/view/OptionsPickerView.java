// Stand-in for Android-PickerView (com.bigkoo.pickerview): a dialog at the bottom of the screen with
// a title bar (cancel, title, confirm) and one to three linked wheels. Each wheel shows its items'
// toString; the second and third wheels show the children of the items chosen before them. Confirm
// reports the chosen positions to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    private final PickerOptions options;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[3];
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
        // Always a Dialog here, whereas the library's picker uses a Dialog only when isDialog is
        // set and otherwise adds itself to the activity's decor view.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(options.cancelable);
        dialog.setCanceledOnTouchOutside(options.cancelable);

        LinearLayout panel = new LinearLayout(options.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(options.bgColorWheel);

        LinearLayout titleBar = new LinearLayout(options.context);
        titleBar.setBackgroundColor(options.bgColorTitle);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text(options.textContentCancel, options.textColorCancel, options.textSizeSubmitCancel);
        TextView title = text(options.textContentTitle, options.textColorTitle, options.textSizeTitle);
        TextView confirm = text(options.textContentConfirm, options.textColorConfirm, options.textSizeSubmitCancel);
        title.setGravity(Gravity.CENTER);
        title.setVisibility(options.isShowTitle ? View.VISIBLE : View.INVISIBLE);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(confirm);
        panel.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheelRow = new LinearLayout(options.context);
        boolean[] cyclic = {options.cyclic1, options.cyclic2, options.cyclic3};
        for (int i = 0; i < 3; i++) {
            WheelView wheel = new WheelView(options.context);
            wheel.setCyclic(cyclic[i]);
            wheel.setTextSize(options.textSizeContent);
            wheel.setTextColorCenter(options.textColorCenter);
            wheel.setTextColorOut(options.textColorOut);
            wheel.setDividerColor(options.dividerColor);
            final int level = i;
            wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    onWheelChanged(level);
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        panel.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (OptionsPickerView.this.options.cancelListener != null) {
                    OptionsPickerView.this.options.cancelListener.onClick(v);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (OptionsPickerView.this.options.optionsSelectListener != null) {
                    OptionsPickerView.this.options.optionsSelectListener.onOptionsSelect(
                            wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
                }
            }
        });

        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView text(String text, int color, int sizeSp) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        int padding = (int) (16 * options.context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    /** One level of items. */
    public void setPicker(List<? extends T> items) {
        setPicker(items, null, null);
    }

    /** Up to three levels: items2.get(i) are the children of items1.get(i), and so on. */
    public void setPicker(List<? extends T> items1, List<? extends List<? extends T>> items2,
            List<? extends List<? extends List<? extends T>>> items3) {
        this.items2 = items2;
        this.items3 = items3;
        wheels[0].setAdapter(new ArrayWheelAdapter<>(items1));
        wheels[1].setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        setSelectOptions(options.option1, options.option2, options.option3);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setCurrentItem(option1);
        fillChildren();
        wheels[1].setCurrentItem(option2);
        fillChildren();
        wheels[2].setCurrentItem(option3);
    }

    public void show() {
        dialog.show();
    }

    private void onWheelChanged(int level) {
        // A new parent starts its children at their first item.
        for (int i = level + 1; i < 3; i++) {
            // This always happens, whereas the library resets the children only when isRestoreItem
            // is set and otherwise keeps the child position, clamped to the new list.
            wheels[i].setCurrentItem(0);
        }
        fillChildren();
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(
                    wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem());
        }
    }

    /** Gives the second and third wheels the children of the current first and second items. */
    private void fillChildren() {
        int i1 = wheels[0].getCurrentItem();
        keepPosition(wheels[1], items2 != null && i1 < items2.size() ? items2.get(i1) : Collections.emptyList());
        int i2 = wheels[1].getCurrentItem();
        keepPosition(wheels[2], items3 != null && i1 < items3.size() && i2 < items3.get(i1).size()
                ? items3.get(i1).get(i2) : Collections.emptyList());
    }

    private static void keepPosition(WheelView wheel, List<?> items) {
        int current = wheel.getCurrentItem();
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(current);
    }
}
