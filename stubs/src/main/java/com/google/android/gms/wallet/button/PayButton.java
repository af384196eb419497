// Stand-in for Google Pay (com.google.android.gms.wallet), which is not served here.
// A placeholder button: after initialize(options) it is one solid rounded shape (black with
// white text for the dark theme 1, white with a grey outline and black text for the light
// theme 2) carrying the word "Pay". It is clickable; setOnClickListener works as on any View.
package com.google.android.gms.wallet.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PayButton extends FrameLayout {
    private ButtonOptions options;

    public PayButton(Context context) {
        this(context, null);
    }

    public PayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(ButtonOptions buttonOptions) {
        options = buttonOptions;
        boolean light = buttonOptions.getButtonTheme() == 2;
        float density = getResources().getDisplayMetrics().density;
        int radiusDp = buttonOptions.getCornerRadius() >= 0 ? buttonOptions.getCornerRadius() : 4;

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radiusDp * density);
        shape.setColor(light ? Color.WHITE : Color.BLACK);
        if (light) shape.setStroke(Math.max(1, (int) density), Color.rgb(0x74, 0x77, 0x75));
        setBackground(shape);
        setMinimumHeight((int) (48 * density));

        TextView label = new TextView(getContext());
        label.setText("Pay");
        label.setTag("pay_button_label");
        label.setTextColor(light ? Color.BLACK : Color.WHITE);
        label.setTextSize(18);
        label.setGravity(Gravity.CENTER);
        label.setClickable(false);
        label.setFocusable(false);
        removeAllViews();
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        setClickable(true);
        setFocusable(true);
        setContentDescription("Pay");
    }

    /** The options given to initialize, or null before it (not part of the real API; for tests). */
    public ButtonOptions getButtonOptions() {
        return options;
    }
}
