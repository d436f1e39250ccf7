/*
 * Shows the bind-account guide as a full-screen dialog with a transparent window and a dimmed
 * background. onCreateView inflates the layout and wires the buttons by resource name through
 * ResourcesUtils, using the Application held by MiGameSdk, so MiGameSdk.init must have run first.
 * Clicks, resume and dismissal are all forwarded to the IGuideFragment given to setGuideFragment.
 * With none set, they do nothing beyond the dialog's own behaviour.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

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

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

/**
 * Dialog that guides a visitor to bind an account. Its three buttons (close, stay a visitor,
 * bind) pass their view id to the IGuideFragment callback, which decides what happens.
 */
public class GuideFragment extends DialogFragment implements View.OnClickListener {

    private MIContact.IGuideFragment guideFragment;

    @Override
    public void onClick(View view) {
        // Without a callback a click does nothing, and nothing here closes the dialog.
        if (guideFragment != null) {
            guideFragment.onGuideFragmentClicked(view.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_guide"), container, false);
        // A name the layout lacks gives id 0, findViewById then returns null and
        // setOnClickListener throws, so the layout must hold all three ids.
        for (String button : new String[]{"btn_close_guide", "btn_visitor_back", "btn_guide_bind"}) {
            view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), button)).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class runs first, so the dialog's own dismissal is complete before the callback
        // hears of it.
        super.onDismiss(dialog);
        if (guideFragment != null) {
            guideFragment.onGuideFragmentDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not just the first, so the callback may run several times in the
        // dialog's life.
        if (guideFragment != null) {
            guideFragment.onGuideFragmentResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window is only sized here, after super.onStart has shown the dialog, rather
        // than in onCreateView.
        Window window = getDialog().getWindow();
        if (window != null) {
            // The transparent window background lets the layout draw its own frame, and
            // MATCH_PARENT in both directions makes the dialog fill the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = Constants.DIMAMOUNT; // 背景昏暗值
            window.setAttributes(params);
        }
    }

    public void setGuideFragment(MIContact.IGuideFragment guideFragment) {
        this.guideFragment = guideFragment;
    }
}
