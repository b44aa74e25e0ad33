// Stand-in for the wuhenzhizao titlebar's CommonTitleBar (com.wuhenzhizao.titlebar.widget): a bar
// with a left (back) button, a centre title or custom view, a right button or text and a bottom
// line, reporting taps to one listener. Layout attributes, declared in res/values/attrs.xml:
// centerText, centerCustomView (a layout), leftImageResource, rightImageResource, rightText.
// Own code written from the app's callers; the library is not served.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds a left button, a right image button with a right text to its left, a centre title with an
 * optional inflated custom view over it, and a thin bottom line, takes their content from five
 * layout attributes looked up by name, and sends each tap's action code to one listener.
 */
public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_RIGHT_BUTTON = 4;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageButton leftImageButton;
    private final ImageButton rightImageButton;
    private final TextView rightTextView;
    private final TextView centerTextView;
    private View centerCustomView;
    private final View buttomLine;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dp(48));
        int padding = dp(12);

        leftImageButton = new ImageButton(context);
        leftImageButton.setBackground(null);
        leftImageButton.setPadding(padding, padding, padding, padding);
        int leftImage = resourceAttr(attrs, "leftImageResource");
        if (leftImage != 0) leftImageButton.setImageResource(leftImage);
        leftImageButton.setOnClickListener(actionListener(ACTION_LEFT_BUTTON));
        addView(leftImageButton, rule(ALIGN_PARENT_LEFT));

        rightImageButton = new ImageButton(context) {
            // Shown only with an image, so that an empty one takes no room beside the right text.
            @Override
            public void setImageDrawable(Drawable drawable) {
                super.setImageDrawable(drawable);
                setVisibility(drawable == null ? GONE : VISIBLE);
            }

            @Override
            public void setImageResource(int resId) {
                super.setImageResource(resId);
                setVisibility(resId == 0 ? GONE : VISIBLE);
            }
        };
        rightImageButton.setId(generateViewId());
        rightImageButton.setBackground(null);
        rightImageButton.setPadding(padding, padding, padding, padding);
        rightImageButton.setImageResource(resourceAttr(attrs, "rightImageResource"));
        rightImageButton.setOnClickListener(actionListener(ACTION_RIGHT_BUTTON));
        addView(rightImageButton, rule(ALIGN_PARENT_RIGHT));

        rightTextView = new TextView(context);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setText(textAttr(attrs, "rightText"));
        rightTextView.setOnClickListener(actionListener(ACTION_RIGHT_TEXT));
        LayoutParams rightTextParams = rule(CENTER_VERTICAL);
        rightTextParams.addRule(LEFT_OF, rightImageButton.getId());
        rightTextParams.alignWithParent = true;
        addView(rightTextView, rightTextParams);

        centerTextView = new TextView(context);
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTextView.setSingleLine();
        centerTextView.setEllipsize(TextUtils.TruncateAt.END);
        centerTextView.setText(textAttr(attrs, "centerText"));
        addView(centerTextView, rule(CENTER_IN_PARENT));
        int customLayout = resourceAttr(attrs, "centerCustomView");
        if (customLayout != 0) {
            centerCustomView = LayoutInflater.from(context).inflate(customLayout, this, false);
            addView(centerCustomView, rule(CENTER_IN_PARENT));
        }

        buttomLine = new View(context);
        buttomLine.setBackgroundColor(0xFFDDDDDD);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2));
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(buttomLine, lineParams);
    }

    /** Its minimum height unless the layout fixes one: wrap_content would stretch to its bottom line's parent bottom. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMinimumHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private LayoutParams rule(int verb) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(verb);
        params.addRule(CENTER_VERTICAL);
        return params;
    }

    private OnClickListener actionListener(final int action) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClicked(v, action, null);
            }
        };
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** The app's attribute of that name, looked up by name since this file has no R of its own. */
    private TypedArray attr(AttributeSet attrs, String name) {
        // Only the five attributes named in this class are read; other titlebar attributes the
        // library supports, such as colours, are ignored here.
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        return attrs == null || id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    private String textAttr(AttributeSet attrs, String name) {
        TypedArray array = attr(attrs, name);
        if (array == null) return null;
        String text = array.getString(0);
        array.recycle();
        return text;
    }

    private int resourceAttr(AttributeSet attrs, String name) {
        TypedArray array = attr(attrs, name);
        if (array == null) return 0;
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public ImageButton getRightImageButton() {
        return rightImageButton;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public View getCenterCustomView() {
        return centerCustomView;
    }

    public View getButtomLine() {
        return buttomLine;
    }
}
