/*
 * Shows a full-screen waiting dialog during payment, with the goods name and price taken from the
 * fragment's arguments. The price argument is a string in hundredths of the currency unit, and it
 * is shown divided by 100 with a ¥ prefix. onStart makes the window transparent, full screen and
 * dimmed.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

public class FetchingFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment must be created with an arguments Bundle; getString returns null for a
        // missing key, and such fields are then left unchanged.
        Bundle b = getArguments();
        final String goods = b.getString("goods");

        final String price = b.getString("price");

        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(),
                "migame_fragment_request"), container, false);
        TextView textGoods = (TextView) view.findViewById(
                ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_waiting_goods"));
        if (!TextUtils.isEmpty(goods)) {
            textGoods.setText("" + goods);
        }
        TextView textPrice = (TextView) view.findViewById(
                ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_waiting_price"));
        if (!TextUtils.isEmpty(price)) {
            // Float division converts hundredths to units, e.g. "600" becomes 6.0 and is shown as
            // "¥6.0", and "199" is shown as "¥1.99". A string that is not a number makes
            // parseFloat throw NumberFormatException.
            textPrice.setText("¥" + Float.parseFloat(price) / (float) 100);
        }
        return view;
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
            // Same styling as the other dialogs: transparent, full screen, dimmed by
            // Constants.DIMAMOUNT.
            params.dimAmount = Constants.DIMAMOUNT; // 背景昏暗值
            window.setAttributes(params);
        }
    }
}
