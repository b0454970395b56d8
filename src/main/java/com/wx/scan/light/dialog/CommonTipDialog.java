/*
 * A tip dialog built on BaseDialogDD. init wires both buttons and shows the stored title and
 * message, and the setters store a new text and redraw it at once. Confirm and cancel each close
 * the dialog first, then call their optional listener.
 */
package com.wx.scan.light.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wx.scan.light.R;

/**
 * A tip with a title, a message (type) and a confirm button; showCancel adds a cancel button.
 * Title and message may be changed while the dialog shows.
 */
public class CommonTipDialog extends BaseDialogDD {

    private String title;
    /**
     * Shown as the message; named type, but it holds the content text.
     */
    private String type;
    private final boolean showCancel;
    private final String confirmText;
    private OnClickListen confirmListen;
    private OnCancleClickListen cancleListen;

    /**
     * Two-text form: the cancel button is shown and the confirm label is the default.
     */
    public CommonTipDialog(Context context, String title, String content) {
        this(context, title, content, true);
    }

    public CommonTipDialog(Context context, String title, String content, boolean showCancel) {
        this(context, title, content, showCancel, null);
    }

    public CommonTipDialog(Context context, String title, String content, boolean showCancel, String confirmText) {
        super(context);
        this.title = title;
        this.type = content;
        this.showCancel = showCancel;
        this.confirmText = confirmText;
    }

    @Override
    public int getContentViewId() {
        return R.layout.dd_dialog_common_tip;
    }

    @Override
    public void init() {
        // A null or empty confirmText keeps the layout's own confirm label.
        if (!TextUtils.isEmpty(confirmText)) {
            ((TextView) findViewById(R.id.tv_confirm)).setText(confirmText);
        }
        findViewById(R.id.tv_cancle).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // Each button closes the dialog before calling its listener, which may be null.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            if (confirmListen != null) {
                confirmListen.onClickConfrim();
            }
        });
        findViewById(R.id.tv_cancle).setOnClickListener(v -> {
            dismiss();
            if (cancleListen != null) {
                cancleListen.onClickCancle();
            }
        });
        // Shows the texts stored by the constructor or set before the layout existed.
        showTexts();
    }

    private void showTexts() {
        TextView titleView = findViewById(R.id.tv_title);
        // Without a title view, the texts are only stored; init calls this again once the layout
        // is set.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // An empty or null title hides its row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_content)).setText(type);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Updates the shown text at once when the dialog is already laid out.
        showTexts();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        showTexts();
    }

    public OnClickListen getConfirmListen() {
        return confirmListen;
    }

    public void setConfirmListen(OnClickListen confirmListen) {
        this.confirmListen = confirmListen;
    }

    public void setCancleListen(OnCancleClickListen cancleListen) {
        this.cancleListen = cancleListen;
    }

    @Override
    public float setWidthScale() {
        return 0.8f;
    }

    @Override
    public Object setEnterAnim() {
        // Returning null here and from setExitAnim means no animation, so dismiss closes at once.
        return null;
    }

    @Override
    public Object setExitAnim() {
        return null;
    }

    public interface OnClickListen {
        void onClickConfrim();
    }

    public interface OnCancleClickListen {
        void onClickCancle();
    }
}
