/*
 * Shows a simple dialog built from the dd__dialog_bze layout. Its overrides give BaseDialogDD the
 * layout id, a 0.8 width scale and null enter and exit animations, and init wires the two buttons.
 * A caller can register one OnBZClickLisenter, which runs before the dialog closes when the set
 * text is tapped.
 */
package com.wx.scan.light.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.scan.light.R;

public class BZeDialogDD extends BaseDialogDD {

    /**
     * May stay null. The set button then only dismisses, because of the null check in its click
     * handler.
     */
    public OnBZClickLisenter onBZClickLisenter;

    public BZeDialogDD(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The cancel icon only dismisses the dialog; the set text calls the stored listener first.
        setCanceledOnTouchOutside(true);
        ((ImageView) findViewById(R.id.iv_pre_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_pre_set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (onBZClickLisenter != null) {
                    onBZClickLisenter.onBzClick();
                }
                dismiss();
            }
        });

    }


    public void setOnBZClickLisenter(OnBZClickLisenter onBZClickLisenter) {
        this.onBZClickLisenter = onBZClickLisenter;
    }

    @Override
    public int getContentViewId() {
        return R.layout.dd__dialog_bze;
    }

    @Override
    public AnimatorSet setEnterAnim() {
        // Returning null supplies no AnimatorSet, so the dialog gets no enter animation from this
        // class.
        return null;
    }

    @Override
    public AnimatorSet setExitAnim() {
        return null;
    }

    @Override
    public float setWidthScale() {
        return 0.8f;
    }

    public interface OnBZClickLisenter{
        void onBzClick();
    }
}
