// Stand-in for the 3-D Secure SDK (com.dalrivan.threedsecure.sdk.android), which cannot be had here.
// It holds only what the library calls or ThreeDsTransactionHandler needs, and behaves plainly.
package com.dalrivan.threedsecure.sdk.android.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivan.threedsecure.sdk.android.emvco.ChallengeStatusReceiver;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.ButtonCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.Customization;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.LabelCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.TextBoxCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.ToolbarCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.customization.UiCustomization;
import com.dalrivan.threedsecure.sdk.android.emvco.event.CompletionEvent;

/**
 * A challenge screen built in code: a toolbar (title and cancel button), a heading, a text box and a
 * submit button, styled by the service's UiCustomization. Submit reports completed with transStatus
 * "Y"; cancel, or the screen finishing any other way, reports cancelled. Views carry the TAG_ tags.
 */
public abstract class ChallengeActivity extends Activity {

    public static final String EXTRA_TRANSACTION_ID = "com.dalrivan.threedsecure.sdk.android.SDK_TRANSACTION_ID";
    public static final String TAG_TOOLBAR = "threeds_toolbar";
    public static final String TAG_TITLE = "threeds_title";
    public static final String TAG_CANCEL = "threeds_cancel";
    public static final String TAG_HEADING = "threeds_heading";
    public static final String TAG_INPUT = "threeds_input";
    public static final String TAG_SUBMIT = "threeds_submit";

    private ChallengeSession session;

    /** The screen for an ACS UI type: empty means text; null for an unknown type. */
    public static Class<? extends ChallengeActivity> screenFor(String acsUiType) {
        String type = acsUiType == null ? "" : acsUiType.trim().toUpperCase(java.util.Locale.ROOT);
        switch (type) {
            case "": case "01": case "TEXT": return TextChallengeActivity.class;
            case "02": case "SINGLE_SELECT": return SingleSelectChallengeActivity.class;
            case "03": case "MULTI_SELECT": return MultiSelectChallengeActivity.class;
            case "04": case "OOB": return OOBChallengeActivity.class;
            case "05": case "HTML": return WebChallengeActivity.class;
            default: return null;
        }
    }

    /** The heading shown above the text box. */
    protected abstract String heading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ChallengeSession.get(getIntent().getStringExtra(EXTRA_TRANSACTION_ID));
        if (session == null) {
            // The challenge already ended (or never existed): nothing to show.
            finish();
            return;
        }
        session.attach(this);
        setContentView(buildContent(session.getUiCustomization()));
    }

    /** The SDK transaction id of this screen's challenge, or null. */
    public String getTransactionId() {
        return session == null ? null : session.getTransactionId();
    }

    /** What the submit button does. */
    public void submit() {
        if (session != null) {
            String id = session.getTransactionId();
            session.end(r -> r.completed(new CompletionEvent(id, "Y")));
        }
    }

    /** What the cancel button does. */
    public void cancel() {
        if (session != null) session.end(ChallengeStatusReceiver::cancelled);
    }

    @Override
    protected void onDestroy() {
        if (session != null) {
            // Back or any other finish counts as cancel; a configuration change does not.
            if (isFinishing()) session.end(ChallengeStatusReceiver::cancelled);
            session.detach(this);
        }
        super.onDestroy();
    }

    private View buildContent(UiCustomization ui) {
        float dp = getResources().getDisplayMetrics().density;
        ToolbarCustomization toolbarStyle = ui.getToolbarCustomization();
        LabelCustomization labelStyle = ui.getLabelCustomization();
        TextBoxCustomization boxStyle = ui.getTextBoxCustomization();
        ButtonCustomization submitStyle = ui.getButtonCustomization(UiCustomization.ButtonType.SUBMIT);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setTag(TAG_TOOLBAR);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setPadding((int) (16 * dp), 0, (int) (8 * dp), 0);
        toolbar.setBackgroundColor(color(toolbarStyle == null ? null : toolbarStyle.getBackgroundColor(), 0xFF303F9F));
        TextView title = new TextView(this);
        title.setTag(TAG_TITLE);
        title.setText(text(toolbarStyle == null ? null : toolbarStyle.getHeaderText(), "Secure Checkout"));
        style(title, toolbarStyle, Color.WHITE, 18);
        toolbar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button cancel = new Button(this);
        cancel.setTag(TAG_CANCEL);
        cancel.setAllCaps(false);
        cancel.setText(text(toolbarStyle == null ? null : toolbarStyle.getButtonText(), "Cancel"));
        style(cancel, toolbarStyle, Color.WHITE, 16);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> cancel());
        toolbar.addView(cancel);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * dp)));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * dp);
        content.setPadding(pad, pad, pad, pad);
        TextView heading = new TextView(this);
        heading.setTag(TAG_HEADING);
        heading.setText(heading());
        heading.setTextColor(color(labelStyle == null ? null : labelStyle.getHeadingTextColor(), 0xFF1A1A1A));
        int headingSize = labelStyle == null ? 0 : labelStyle.getHeadingTextFontSize();
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, headingSize > 0 ? headingSize : 18);
        content.addView(heading);

        EditText input = new EditText(this);
        input.setTag(TAG_INPUT);
        style(input, boxStyle, 0xFF1A1A1A, 16);
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setCornerRadius((boxStyle == null || boxStyle.getCornerRadius() <= 0 ? 4 : boxStyle.getCornerRadius()) * dp);
        box.setStroke((int) ((boxStyle == null || boxStyle.getBorderWidth() <= 0 ? 1 : boxStyle.getBorderWidth()) * dp),
                color(boxStyle == null ? null : boxStyle.getBorderColor(), 0xFFCCCCCC));
        input.setBackground(box);
        content.addView(input);

        Button submit = new Button(this);
        submit.setTag(TAG_SUBMIT);
        submit.setAllCaps(false);
        submit.setText("Submit");
        style(submit, submitStyle, Color.WHITE, 16);
        GradientDrawable submitBackground = new GradientDrawable();
        submitBackground.setColor(color(submitStyle == null ? null : submitStyle.getBackgroundColor(), 0xFF303F9F));
        submitBackground.setCornerRadius((submitStyle == null || submitStyle.getCornerRadius() <= 0 ? 4 : submitStyle.getCornerRadius()) * dp);
        submit.setBackground(submitBackground);
        submit.setOnClickListener(v -> submit());
        content.addView(submit);

        // The label customization's text colour and size also apply to this body text.
        TextView note = new TextView(this);
        note.setText("Confirm this payment with the code your bank sent you.");
        style(note, labelStyle, 0xFF555555, 14);
        content.addView(note);

        root.addView(content);
        return root;
    }

    private static void style(TextView view, Customization customization, int defaultColor, int defaultSize) {
        view.setTextColor(color(customization == null ? null : customization.getTextColor(), defaultColor));
        int size = customization == null ? 0 : customization.getTextFontSize();
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size > 0 ? size : defaultSize);
    }

    private static String text(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int color(String hex, int fallback) {
        if (hex == null || hex.isEmpty()) return fallback;
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
