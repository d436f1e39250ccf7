/*
 * Shows a full-screen dialog that lists the login channels an account can be bound to, as a
 * horizontal row of buttons. In onCreate it reads the configured user plugins from MiGameSdk and
 * turns each known login code into a label, icon and red-dot flag. onCreateView hands that list to
 * a RecyclerView adapter. Taps on a channel, taps on the close button, resume and dismiss are all
 * reported to an optional MIContact.IBindFragment listener, which callers install with
 * setBindFragment.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BindFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the adapter's view holders use it to resolve view and layout ids.
     */
    private Activity mContext;

    /**
     * Login plugins keyed by the login type codes in Constants; only the keys are read.
     */
    private Map<Integer, MIUser> userMap;
    /**
     * Filled only in onCreate and shared by reference with the adapter, so it must be complete
     * before onCreateView builds the adapter.
     */
    private List<BindingChannel> bindings = new ArrayList<>();
    /**
     * Optional listener; every call to it is guarded against null, so the dialog still works when
     * none is set.
     */
    private MIContact.IBindFragment bindFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onClick(View view) {
        // 绑定页面，点击关闭
        if (bindFragment != null) {
            bindFragment.onBindFragmentClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance means onCreate does not run again when the activity is
        // re-created. That matters because bindings is appended to and never cleared, so a second
        // onCreate would list every channel twice.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();


        // 绑定页面展示哪些登录方式,由外部用户传入
        if (userMap != null) {
            // Buttons appear in the key iteration order of the plugin map.
            Iterator<Integer> iterator = userMap.keySet().iterator();
            while (iterator.hasNext()) {

                switch (iterator.next()) {
                    // Only the Google and Xiaomi entries pass true for showIndicator, which shows
                    // the red dot.
                    case Constants.USER_GOOGLE:    // 谷歌
                        bindings.add(new BindingChannel(ResourcesUtils.getString(getActivity(), Constants.CHANNEL_GOOGLE), ResourcesUtils.getDrawableId(getActivity(),Constants.LOGO_GOOGLE), Constants.USER_GOOGLE, true));
                        break;
                    case Constants.USER_WECHAT:    // 微信
                        bindings.add(new BindingChannel(ResourcesUtils.getString(getActivity(), Constants.CHANNEL_WEIXIN), ResourcesUtils.getDrawableId(getActivity(), Constants.LOGO_WEIXIN), Constants.USER_WECHAT, false));
                        break;

                    case Constants.USER_TENCENTQQ: // QQ
                        bindings.add(new BindingChannel(ResourcesUtils.getString(getActivity(), Constants.CHANNEL_QQ), ResourcesUtils.getDrawableId(getActivity(), Constants.LOGO_QQ), Constants.USER_TENCENTQQ, false));
                        break;

                    case Constants.USER_FACEBOOK:  // facebook
                        bindings.add(new BindingChannel(ResourcesUtils.getString(getActivity(), Constants.CHANNEL_FACEBOOK), ResourcesUtils.getDrawableId(getActivity(),Constants.LOGO_FACEBOOK), Constants.USER_FACEBOOK, false));
                        break;

                    case Constants.USER_XIAOMI:    // 小米
                        bindings.add(new BindingChannel(ResourcesUtils.getString(getActivity(), Constants.CHANNEL_XIAOMI), ResourcesUtils.getDrawableId(getActivity(), Constants.LOGO_XIAOMI), Constants.USER_XIAOMI, true));
                        break;

                    // Codes with no case here, such as USER_VISITOR (0) and USER_LATIN (12), get
                    // no button.
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at run time, so the layout must contain
        // views called btn_close_binding and recycle_login_binding.
        View view = inflater.inflate(ResourcesUtils.getLayoutId(getActivity(), "migame_fragment_binding"), container, false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);  // 横向布局
        Button closeButton = (Button) view.findViewById(ResourcesUtils.getViewId(getActivity(), "btn_close_binding"));
        // A tap on the close button runs this fragment's onClick, which only notifies the
        // listener; the dialog itself is not dismissed here.
        closeButton.setOnClickListener(this);

        BindingsAdapter adapter = new BindingsAdapter(bindings);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourcesUtils.getViewId(getActivity(), "recycle_login_binding"));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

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
        // The base class dismisses the fragment first, and only then is the listener told.
        super.onDismiss(dialog);
        if (bindFragment != null) {
            bindFragment.onBindFragmentDissmiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bindFragment != null) {
            bindFragment.onBindFragmentResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window is styled in onStart because that is when it has been created and
        // shown.
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent background lets the inflated layout control everything that is drawn,
            // and MATCH_PARENT makes the window fill the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.8f; // 背景昏暗值
            window.setAttributes(params);
        }
    }

    public void setBindFragment(MIContact.IBindFragment iBindFragment) {
        this.bindFragment = iBindFragment;
    }

    /**
     * Adapter for the channel row; a tap on an item passes that item's login code to the listener.
     */
    private class BindingsAdapter extends RecyclerView.Adapter<BindingsAdapter.ViewHolder> {

        private List<BindingChannel> items;

        public BindingsAdapter(List<BindingChannel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // When the plugin map was null or held no known codes the count is 0, and the row is
            // empty.
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindChannel(holder, position);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView indicator, imageView;
            private final TextView textView;

            public ViewHolder(View view) {
                super(view);
                // Uses mContext, so the fragment must be attached before any view holder is
                // created.
                indicator = (ImageView) view.findViewById(ResourcesUtils.getViewId(mContext, "item_binding_indicator"));
                imageView = (ImageView) view.findViewById(ResourcesUtils.getViewId(mContext, "item_binding_image"));
                textView = (TextView) view.findViewById(ResourcesUtils.getViewId(mContext, "item_binding_name"));
            }
        }


        public void bindChannel(ViewHolder holder, int position) {
            BindingChannel channel = items.get(position);

            holder.imageView.setImageResource(channel.getImageResId());
            holder.textView.setText(channel.getLabel());
            // INVISIBLE rather than GONE keeps the dot's space, so items line up whether or not
            // they show the dot.
            holder.indicator.setVisibility(channel.showIndicator ? View.VISIBLE : View.INVISIBLE);
        }


        /**
         * Sets the click listener once per holder rather than on each bind; the clicked position
         * is read when the tap happens.
         */
        public ViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            final ViewHolder holder = new ViewHolder(LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(ResourcesUtils.getLayoutId(mContext, "migame_fragment_binding_channel"), viewGroup, false));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the holder's current position, so a recycled holder
                    // resolves to the item it shows now. It returns NO_POSITION (-1) while the
                    // holder is not bound, and items.get(-1) would throw.
                    BindingChannel item = items.get(holder.getAdapterPosition());
                    if (bindFragment != null) {
                        bindFragment.onBindFragmentClicked(item.getChannelId());
                    }
                }
            });
            return holder;
        }
    }

    /**
     * Immutable description of one button: label text, drawable id, login code, and whether to
     * show the red dot.
     */
    private class BindingChannel {
        private final String label;
        private final int imageResId;
        private final int channelId;
        private final boolean showIndicator; // 小红点

        public BindingChannel(String label, int imageResId, int channelId, boolean showIndicator) {
            this.label = label;
            this.imageResId = imageResId;
            this.channelId = channelId;
            this.showIndicator = showIndicator;
        }

        public String getLabel() {
            return label;
        }

        public int getImageResId() {
            return imageResId;
        }

        public int getChannelId() {
            return channelId;
        }
    }
}
