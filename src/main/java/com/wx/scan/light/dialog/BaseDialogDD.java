/*
 * Sets up every subclass dialog in one fixed order in onCreate: layout, window width, enter
 * animation, then the subclass's init. dismiss either closes at once or, when setExitAnim returns
 * an Animator, starts it and closes when it ends.
 */
package com.wx.scan.light.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.wx.scan.light.R;

/**
 * Base of the app's plain dialogs: the layout of getContentViewId() on a transparent window as
 * wide as setWidthScale() of the screen, then init(). setEnterAnim/setExitAnim may give an
 * Animator (or null for none).
 */
public abstract class BaseDialogDD extends Dialog {

    public BaseDialogDD(Context context) {
        super(context, R.style.UpdateDialog);
    }

    public abstract int getContentViewId();

    public abstract void init();

    public abstract float setWidthScale();

    public abstract Object setEnterAnim();

    public abstract Object setExitAnim();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first, so the window setup and init can find its views.
        setContentView(getContentViewId());
        Window window = getWindow();
        if (window != null) {
            // Transparent window background, so only the layout itself is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // E.g. a screen 1080 pixels wide with scale 0.8 gives 864 pixels.
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * setWidthScale());
            window.setAttributes(params);
        }
        Object enter = setEnterAnim();
        // Anything that is not an Animator, null included, means no animation.
        if (enter instanceof Animator) {
            ((Animator) enter).start();
        }
        init();
    }

    @Override
    public void dismiss() {
        Object exit = setExitAnim();
        if (exit instanceof Animator) {
            ((Animator) exit).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // BaseDialogDD.super skips this override, so the real dismiss runs once the
                    // exit animation ends, without looping back here.
                    BaseDialogDD.super.dismiss();
                }
            });
            ((Animator) exit).start();
        } else {
            super.dismiss();
        }
    }
}
