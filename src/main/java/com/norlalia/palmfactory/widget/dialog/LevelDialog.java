/*
 * Builds a level-up dialog in code. Builder holds the context and the level, and create() puts the
 * badge, the message and a dismiss text in a white, rounded vertical panel and sets it as the
 * dialog's content. The badge and the name come from two parallel arrays read at the same index,
 * so the two arrays must stay in step.
 */
package com.norlalia.palmfactory.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlalia.palmfactory.R;

/**
 * Announces a new points level: the level badge, "恭喜升级为<name>" and a button that closes it.
 * Build it through Builder.
 */
public class LevelDialog extends Dialog {

    public LevelDialog(Context context) {
        super(context, R.style.XTipDialog);
    }

    public static class Builder {
        /** Indexed by level, 1 to 5, as on the points screen. */
        private static final String[] NAMES = {"", "初学者", "菜鸟", "平民", "精英", "大咖"};
        /**
         * Parallel to NAMES. Entry 0 is a placeholder, so level n maps straight to index n:
         * setType(3) picks ic_level_3 and NAMES[3].
         */
        private static final int[] BADGES = {0, R.drawable.ic_level_1, R.drawable.ic_level_2,
                R.drawable.ic_level_3, R.drawable.ic_level_4, R.drawable.ic_level_5};

        private final Context mContext;
        private int type;

        public Builder(Context context) {
            this.mContext = context;
        }

        /** The level reached, 1 to 5. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public LevelDialog create() {
            // Created before its content so the button's listener below can capture it as a final
            // reference and dismiss it.
            final LevelDialog dialog = new LevelDialog(mContext);
            int padding = dp(20);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(8));
            content.setBackground(background);

            ImageView badge = new ImageView(mContext);
            // type indexes both arrays. create() reads it here, so setType must be called before
            // create().
            badge.setImageResource(BADGES[type]);
            content.addView(badge);

            TextView message = new TextView(mContext);
            message.setText("恭喜升级为" + NAMES[type]);
            message.setTextSize(16);
            message.setTextColor(Color.parseColor("#08132D"));
            message.setPadding(0, padding, 0, padding);
            content.addView(message);

            TextView ok = new TextView(mContext);
            ok.setText("知道了");
            ok.setTextSize(16);
            ok.setTextColor(Color.parseColor("#3D7EFF"));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            content.addView(ok);

            dialog.setContentView(content);
            return dialog;
        }

        private int dp(float value) {
            // Converts dp to px using the screen density and truncates the result, so 20 dp at
            // density 2.0 gives 40 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
        }
    }
}
