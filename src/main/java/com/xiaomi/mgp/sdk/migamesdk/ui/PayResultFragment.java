/*
 * Shows a full-screen dialog with the outcome of a payment, read from the "code" and "desc"
 * entries of its arguments. Code 6 shows the success icon and text, code 7 shows the failure ones,
 * and either way the detail text is shown as well. The confirm and close buttons, along with
 * dismissal, are reported to a MIContact.IResultFragment set through setResultFragment. The
 * instance is retained across activity re-creation, which onDestroyView handles so that a rotation
 * does not end the dialog.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

public class PayResultFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receiver for confirm, close and dismiss; each of these is skipped while it is null.
     */
    private MIContact.IResultFragment resultFragment;
    private Activity mContext;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onClick(View v) {
        // Confirm and close are separate callbacks, and neither of them dismisses the dialog here.
        if (v.getId() == ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_pay_result")){
            if (resultFragment!=null){
                resultFragment.onResultConfirm();
            }
        }

        if (v.getId() == ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_result")){
            if (resultFragment!=null){
                resultFragment.onResultClose();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the callback set on it, when the activity is re-created; the
        // check in onDestroyView depends on this.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing code reads as 0 and a missing desc reads as null, but a missing arguments
        // bundle makes this line throw.
        int result = bundle.getInt("code");
        String detail = bundle.getString("desc");
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_result"), container, false);
        ImageView imageView = (ImageView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "image_pay_result_icon"));
        TextView tvStatus = (TextView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_result_status"));
        TextView tvDetail = (TextView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_result_details"));

        // Only 6 and 7 change the views. Any other code, for example 0, leaves the icon and status
        // as the layout defines them and never shows the detail text.
        switch (result){
            case 6:
                imageView.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_result_success"));
                tvStatus.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "mi_text_result_success"));
                tvDetail.setText(detail);
                break;
            case 7:
                imageView.setImageResource(ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_result_failed"));
                tvStatus.setText(ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "mi_text_result_failed"));
                tvDetail.setText(detail);
                break;
        }
        Button btnConfirm = (Button) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_pay_result"));
        btnConfirm.setOnClickListener(this);
        Button btnClose = (Button) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_result"));
        btnClose.setOnClickListener(this);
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
        if (resultFragment!=null){
            resultFragment.onResultDismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by now; it gets a transparent background and a full-screen size, so
        // only the inflated layout shows over a 0.8 dim.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.8f;
            window.setAttributes(params);
        }
    }

    /**
     * Because the instance is retained, this callback survives a rotation, but it is not restored
     * if the system re-creates the fragment from scratch.
     */
    public void setResultFragment(MIContact.IResultFragment resultFragment){
        this.resultFragment = resultFragment;
    }
}
