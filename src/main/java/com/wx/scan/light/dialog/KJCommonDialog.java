package com.wx.scan.light.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialog fragments: inflates getLayoutId() and hands the view to viewCreated.
 */
public abstract class KJCommonDialog extends DialogFragment {

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated(view, savedInstanceState);
    }

    public void viewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Shows the dialog unless it is already added.
     */
    public void showDialog(FragmentManager fm) {
        if (!isAdded()) {
            show(fm, getClass().getSimpleName());
        }
    }
}
