/*
 * An ImageView used as a two-state button that swaps among four drawables: resting and pressed,
 * each for the on and off states. The state comes from the buttonState XML attribute and
 * afterwards changes only through setButtonOn and setButtonOff. Touches show the pressed look, and
 * setEnabled decides whether touches reach the view at all.
 */
package com.mobile.testDemo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobile.R;

public class SwitchButton extends ImageView implements View.OnTouchListener {

    /**
     * Values of the buttonState XML attribute; off is the default.
     */
    private final static int BUTTON_ON = 0;
    private final static int BUTTON_OFF = 1;

    private Drawable mOnBgDrawable = null;
    private Drawable mOnStayBgDrawable = null;

    private Drawable mOffBgDrawable = null;
    private Drawable mOffStayBgDrawable = null;

    private int mButtonState = BUTTON_OFF;
    /**
     * Gates touches only; this is not View's enabled flag.
     */
    private boolean mIsEnable = true;

    public SwitchButton(Context context) {
        super(context);
    }

    /**
     * Reads the four drawables and the initial state from the MyButton attributes. An attribute
     * left out yields a null drawable, and any exception is logged while the view is still built.
     * Only this constructor installs the touch listener.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray;
        try {
            typeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.MyButton);

            if (typeArray != null) {
                mOnBgDrawable = typeArray.getDrawable(R.styleable.MyButton_onDrawable);
                mOnStayBgDrawable = typeArray
                        .getDrawable(R.styleable.MyButton_onPressedDrawable);

                mOffBgDrawable = typeArray
                        .getDrawable(R.styleable.MyButton_offDrawable);
                mOffStayBgDrawable = typeArray
                        .getDrawable(R.styleable.MyButton_offPressedDrawable);

                mButtonState = typeArray.getInteger(R.styleable.MyButton_buttonState,
                        BUTTON_OFF);

                if (mButtonState == BUTTON_ON) {
                    this.setBackgroundDrawable(mOnBgDrawable);
                } else {
                    this.setBackgroundDrawable(mOffBgDrawable);
                }
                typeArray.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();

    }

    private void init() {
        this.setOnTouchListener(this);

    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When enabled, it updates the drawable and returns false, so the view's normal click
        // handling still runs. When disabled, it returns true, which consumes the event so no
        // click fires.
        if (mIsEnable) {
            handleTouch(v, event);
            return false;
        } else {
            return true;
        }

    }

    private void handleTouch(View v, MotionEvent event) {
        // A press shows the pressed drawable of the current state, and release or cancel shows the
        // resting one. Touches never change mButtonState; only setButtonOn and setButtonOff do.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (mButtonState == BUTTON_ON) {
                this.setBackgroundDrawable(mOnStayBgDrawable);
                break;
            } else {
                this.setBackgroundDrawable(mOffStayBgDrawable);
                break;
            }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (mButtonState == BUTTON_ON) {
                this.setBackgroundDrawable(mOnBgDrawable);
                break;
            } else {
                this.setBackgroundDrawable(mOffBgDrawable);
                break;
            }

        default:
            break;
        }

    }

    public void setButtonOn() {
        this.setBackgroundDrawable(mOnBgDrawable);
        mButtonState = BUTTON_ON;
    }

    public void setButtonOff() {
        this.setBackgroundDrawable(mOffBgDrawable);
        mButtonState = BUTTON_OFF;
    }

    /**
     * Overrides View.setEnabled without calling it, so Android still treats the view as enabled
     * and only onTouch blocks presses.
     */
    public void setEnabled(boolean isEnable) {
        this.mIsEnable = isEnable;
    }

}
