/*
 * A BottomSheetDialog filled in code. The builder creates each item view when it is added and
 * files it in one of two lists. build() turns each non-empty list into a horizontal row of
 * fixed-width cells, with the first line above the second. Click listeners are attached at build
 * time and report the dialog and the clicked view, which carries the tag set in addItem.
 */
package com.qmuiteam.qmui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom sheet with a grid of icon-and-text items in two lines. Build it through
 * BottomGridSheetBuilder.
 */
public class XQMUIBottomSheet extends BottomSheetDialog {

    public XQMUIBottomSheet(Context context) {
        super(context);
    }

    public static class BottomGridSheetBuilder {
        public static final int FIRST_LINE = 0;
        public static final int SECOND_LINE = 1;

        public interface OnSheetItemClickListener {
            void onClick(XQMUIBottomSheet dialog, View itemView);
        }

        private final Activity activity;
        /**
         * Items are kept in the order they were added, and build() lays each list out left to
         * right in that order.
         */
        private final List<View> firstLine = new ArrayList<>();
        private final List<View> secondLine = new ArrayList<>();
        private OnSheetItemClickListener listener;

        public BottomGridSheetBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Adds an item on the line style names (FIRST_LINE or SECOND_LINE); its view carries tag,
         * so a click listener can tell the items apart.
         */
        public BottomGridSheetBuilder addItem(int imageRes, String text, Object tag, int style) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, dp(12), 0, dp(12));
            ImageView icon = new ImageView(activity);
            icon.setImageResource(imageRes);
            item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView label = new TextView(activity);
            label.setText(text);
            label.setTextSize(12);
            label.setTextColor(Color.parseColor("#666666"));
            label.setPadding(0, dp(6), 0, 0);
            item.addView(label);
            // The next line files the item: any style other than SECOND_LINE, unknown values
            // included, goes to the first line.
            item.setTag(tag);
            (style == SECOND_LINE ? secondLine : firstLine).add(item);
            return this;
        }

        public BottomGridSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public XQMUIBottomSheet build() {
            // Made first so each item's click listener can hand this same dialog to the sheet
            // listener.
            final XQMUIBottomSheet dialog = new XQMUIBottomSheet(activity);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            // Four items fit across the screen.
            int itemWidth = activity.getResources().getDisplayMetrics().widthPixels / 4;
            for (List<View> line : Arrays.asList(firstLine, secondLine)) {
                // An empty line adds no row, so a sheet with only second-line items shows a single
                // row.
                if (line.isEmpty()) {
                    continue;
                }
                LinearLayout row = new LinearLayout(activity);
                for (final View item : line) {
                    // listener is read at click time, so a listener set after build() still takes
                    // effect for this dialog.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(dialog, v);
                            }
                        }
                    });
                    // Each cell is a quarter of the screen width, for example 270 px on a screen
                    // 1080 px wide.
                    row.addView(item, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                content.addView(row);
            }
            dialog.setContentView(content);
            return dialog;
        }

        private int dp(float value) {
            // Converts dp to px by screen density and truncates toward zero, so 12 dp at density
            // 3.0 is 36 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
