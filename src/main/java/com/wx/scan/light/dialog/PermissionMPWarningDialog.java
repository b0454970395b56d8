/*
 * Shows a centered, cancelable dialog telling the user to turn on the app's permissions in system
 * settings, with the app name placed into the message. Its confirm button opens this package's
 * system app-details screen and then closes the dialog.
 */
package com.wx.scan.light.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.scan.light.R;
import com.wx.scan.light.util.SpanUtils;

public class PermissionMPWarningDialog extends Dialog implements View.OnClickListener{

    public Activity activity;

    public PermissionMPWarningDialog(Activity activity) {
        super(activity, R.style.UpdateDialog);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_dialog_permission_warn);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.CENTER;
        // A transparent window background lets the layout's own shape show, instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_sure).setOnClickListener(this);
        TextView textView = findViewById(R.id.tv_content);

        // Builds the message from three appended pieces, with the app name from resources in the
        // middle. create() then applies the result to textView.
        SpanUtils.with(textView)
                .append("请前往设置->应用->").append(activity.getString(R.string.app_name))
                .append("->权限中打开相关权限，否则功能无法正常运行！")
                .create();
    }

    @Override
    public void onClick(View v) {

        // Only tv_sure is registered, so every click here comes from that button. The data URI has
        // the form "package:<this app's package name>", which points the settings screen at this
        // app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);

        // The dialog closes only after the settings activity has been started.
        dismiss();
    }
}
