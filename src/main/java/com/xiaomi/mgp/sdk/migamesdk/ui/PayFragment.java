/*
 * Shows a full-screen payment dialog that lists the payment methods enabled by the SDK's pay
 * plugin settings, above the product and price of the order passed in its arguments. onCreate
 * builds Cashier rows from the plugin map's keys, and onCreateView fills the order text and hands
 * the list to a vertical RecyclerView adapter. A tap on a row goes straight to the MIPayPresenter
 * singleton with that row's id; it does not go through the fragment callback. Close, dismissal and
 * resume go to the MIContact.IPayFragment set through setPayFragment, and each is skipped while
 * that callback is null. The arguments must contain a bundle before the view is created.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameOrder;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPay;
import com.xiaomi.mgp.sdk.migamesdk.code.MIPayPresenter;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Built once in onCreate, before onCreateView runs, and shared by reference with the adapter.
     */
    private List<Cashier> cashiers = new ArrayList<>();
    private MIContact.IPayFragment payFragment;
    private Map<Integer, MIPay> payMap;
    /**
     * Set from the attaching activity first; onCreate then replaces it with the context held by
     * the SDK.
     */
    private Activity mContext;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }


    /**
     * Immutable row model holding the label, the drawable resource id, and the id passed to the
     * presenter when the row is tapped.
     */
    public class Cashier {
        private final String cashierName;
        private final int cashierImage;
        private final int cashierId;

        public Cashier(String cashierName, int cashierImage, int cashierId) {
            this.cashierName = cashierName;
            this.cashierImage = cashierImage;
            this.cashierId = cashierId;
        }

        public int getCashierId() {
            return cashierId;
        }

        public int getCashierImage() {
            return cashierImage;
        }

        public String getCashierName() {
            return cashierName;
        }
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent, and both ids are looked up by name on every click; the
        // "more" row hides itself when tapped, and nothing in this file shows it again.
        if (v.getId() == ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "layout_pay_more")){
            v.setVisibility(View.GONE);
        }

        // The close is only reported to the callback; this code does not dismiss the dialog.
        if (v.getId() == ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_pay")){
            if (payFragment!=null){
                payFragment.onPayFragmentClose();
            }
        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = MiGameSdk.getInstance().getContext();
        // Only the keys of this map choose the rows; an unknown id skips the add through continue,
        // and a null map leaves the list empty after the notice below.
        payMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        if (payMap!=null){
            for (int payId: payMap.keySet()){
                Cashier cashier;
                switch (payId){
                    case Constants.PAY_WEPAY:
                        cashier = new Cashier(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_pay_wepay")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_pay_wepay"), Constants.PAY_WEPAY);
                        break;
                    case Constants.PAY_GOOGLEPAY:
                        cashier = new Cashier(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_pay_googlepay")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_pay_googlepay"), Constants.PAY_GOOGLEPAY);
                        break;
                    case Constants.PAY_MIPAY:
                        cashier = new Cashier(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_pay_mipay")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_pay_mipay"), Constants.PAY_MIPAY);
                        break;
                    case Constants.PAY_ALIPAY:
                        cashier = new Cashier(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_pay_alipay")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_pay_alipay"), Constants.PAY_ALIPAY);
                        break;
                    // Matched as a bare literal with no constant; the row keeps 12 as its id and
                    // uses the resources named migame_pay_latin.
                    case 12:
                        cashier = new Cashier(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_pay_latin")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_pay_latin"), 12);
                        break;
                    default:
                        continue;
                }
                cashiers.add(cashier);
            }
        }else{
            Toast.makeText(getActivity(), "please init pay first", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("MiGameSDK", "PayFragment onCreateView");
        // Needs an arguments bundle; without one, getArguments() returns null and this line
        // throws. A missing "order" entry only skips the goods and price block below.
        MiGameOrder order = (MiGameOrder) getArguments().getParcelable("order");
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_pay"), container, false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        Button closePay = (Button) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_pay"));
        closePay.setOnClickListener(this);
        LinearLayout payMore = (LinearLayout) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "layout_pay_more"));
        // The "more" row shows only when there are four or more cashiers: 4 gives visible and 3
        // gives gone.
        payMore.setVisibility(cashiers.size() > 3 ? View.VISIBLE : View.GONE);
        payMore.setClickable(true);
        payMore.setOnClickListener(this);
        if (order!=null){
            // An empty product name gives null, which leaves the goods text blank. Otherwise "x1"
            // is appended with no space, so "Gem pack" becomes "Gem packx1".
            String goodsTag = TextUtils.isEmpty(order.getProductName()) ? null : order.getProductName() + "x1";
            TextView goodsText = (TextView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_goods"));
            goodsText.setText(goodsTag);
            // The money string is parsed as a float and divided by 100: "1999" shows "¥19.99",
            // "100" shows "¥1.0" and an empty value shows "¥0.0". Text that is not a number makes
            // parseFloat throw.
            float price = TextUtils.isEmpty(order.getMoney()) ? 0.00f : Float.parseFloat(order.getMoney())/100;
            TextView priceText = (TextView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "text_pay_price"));
            priceText.setText("¥" + price);

        }

        // The adapter holds the same list object that onCreate filled.
        CashiersAdapter adapter = new CashiersAdapter(cashiers);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "recycle_pay"));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (payFragment!=null){
            // Reported on every dismissal after the base class has handled it.
            payFragment.onPayFragmentDissmiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (payFragment!=null) {
            // Fires on every return to the foreground, not only the first one.
            payFragment.onPayFragmentResume();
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
     * Set this before the user can close or dismiss the dialog; the field is not saved to any
     * bundle, so a fragment that the system re-creates loses it.
     */
    public void setPayFragment(MIContact.IPayFragment payFragment){
        this.payFragment = payFragment;
    }

    /**
     * Raw adapter type, so binding casts each holder to this ViewHolder; the cast holds because
     * onCreateViewHolder only ever creates that type.
     */
    private class CashiersAdapter extends RecyclerView.Adapter {

        private List<Cashier> cashiers;

        public CashiersAdapter(List<Cashier> cashiers) {
            this.cashiers = cashiers;
        }

        @Override
        public int getItemCount() {
            return cashiers.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        public void bindViewHolder(ViewHolder holder, int position) {
            Cashier cashier = cashiers.get(position);

            holder.imageView.setImageResource(cashier.getCashierImage());
            holder.textView.setText(cashier.getCashierName());
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_pay_channel"), parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so a recycled holder maps to the row it
                    // currently shows.
                    int position = holder.getAdapterPosition();
                    Cashier cashier = cashiers.get(position);
                    //获取选择的支付 channel id
                    MIPayPresenter.getInstance().refreshContext(MiGameSdk.getInstance().getContext());
                    MIPayPresenter.getInstance().onPayClicked(cashier.getCashierId());
                }
            });
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Looked up once per holder by resource name, so the row layout must define
                // item_cashier_image and item_cashier_name.
                imageView = (ImageView) itemView.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "item_cashier_image"));
                textView = (TextView) itemView.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "item_cashier_name"));
            }
        }
    }


}
