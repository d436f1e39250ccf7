/*
 * Shows a full-screen "logging in" progress dialog whose icon and text callers can change while it
 * is showing. Taps on the progress layout are forwarded to an MIContact.ILoadingFragment listener
 * while canTouchAble is true, and a dismissal is always forwarded. The listener must be set with
 * setLoadingFragment before a tap or a dismissal can happen, because both calls are made without a
 * null check.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

public class LoadingFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Starts as true, so taps are forwarded until setCanTouchAble(false) is called.
     */
    private boolean canTouchAble = true;

    private Activity mContext;
    private MIContact.ILoadingFragment loadingFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onClick(View v) {

        // When the flag is false the tap is consumed by the clickable layout and ignored.
        if (canTouchAble) {
            loadingFragment.onLoadingFragmentTouched();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps the listener and the flag across an activity re-creation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(),
                "migame_fragment_progress"), container, false);

        TextView descText = (TextView) view.findViewById(
                ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_progress_desc"));
        // The label text is fixed here; refreshLoadingText can replace it later.
        descText.setText("正在登录");

        ImageView imageView = (ImageView) view.findViewById(
                ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_progress_icon"));
        // The visitor login logo is the first icon shown; refreshLoadingAvatar can replace it.
        imageView.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(),
                Constants.LOGO_VISITOR));
        final LinearLayout layout = (LinearLayout) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "layout_progress"));
        // A clickable layout receives the taps, so they reach onClick instead of falling through
        // to the dialog.
        layout.setClickable(true);
        layout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // When the activity is re-created for a configuration change, the retained fragment shows
        // a new dialog there, so the old dialog's dismissal must neither remove it nor report.
        if (getDialog() != null && getActivity().isChangingConfigurations()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class has dismissed the fragment.
        loadingFragment.onLoadingFragmentDissmiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = Constants.DIMAMOUNT; // 背景昏暗值
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog returns null when the fragment is not shown as a dialog, so the window
        // animation is set only when a dialog exists.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setWindowAnimations(
                    ResourcesUtils.getStyleId(MiGameSdk.getInstance().getApplication(), "migame_progress_animation")
            );
        }
    }

    /**
     * 更新加载页面图标
     */
    public void refreshLoadingAvatar(int view, int resId) {
        // Works only after onCreateView has returned a view; the id must belong to an ImageView in
        // that layout, or the cast or the lookup fails.
        ImageView imageView = (ImageView) getView().findViewById(view);
        imageView.setImageResource(resId);
    }

    /**
     * 更新加载页面ui text
     */
    public void refreshLoadingText(int view, String text) {
        // Needs the same things as refreshLoadingAvatar: a created view and the id of a TextView
        // inside it.
        TextView textView = (TextView) getView().findViewById(view);
        textView.setText(text);
    }

    public void setLoadingFragment(MIContact.ILoadingFragment ILoadingFragment) {
        this.loadingFragment = ILoadingFragment;
    }

    /**
     * Switches tap forwarding on or off; the change applies to the next tap.
     */
    public void setCanTouchAble(boolean canTouchAble) {
        this.canTouchAble = canTouchAble;
    }
}
