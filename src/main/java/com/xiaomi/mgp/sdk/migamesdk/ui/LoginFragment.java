/*
 * Shows a full-screen login dialog with one row per login channel that the SDK's user plugin
 * settings enable. onCreate turns the plugin map's keys into Channel rows. onCreateView hands that
 * same list to a horizontal RecyclerView adapter. A tap on a row, the close button, dismissal and
 * each resume are all forwarded to one MIContact.ILoginFragment callback. That callback must be
 * set through setLoginFragment before the user acts, because every forward is skipped while it is
 * null.
 */
package com.xiaomi.mgp.sdk.migamesdk.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.migamesdk.code.MIContact;
import com.xiaomi.mgp.sdk.migamesdk.code.MIUser;
import com.xiaomi.mgp.sdk.migamesdk.constant.Constants;
import com.xiaomi.mgp.sdk.migamesdk.util.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens for the close button only; the channel rows get their own listeners in the adapter.
 */
public class LoginFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Filled once in onCreate, which always runs before onCreateView, and then shared by reference
     * with the adapter rather than copied.
     */
    private List<Channel> channels = new ArrayList<>();
    private Map<Integer, MIUser> userMap;
    /**
     * Single receiver for every event from this dialog; while it is null, each event is dropped
     * without notice.
     */
    private MIContact.ILoginFragment loginFragment;

    @Override
    public void onClick(View view) {
        if (loginFragment!=null){
            loginFragment.onLoginFragmentClose();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the keys of this map decide which channels appear and in what order (the map's own
        // key order); the plugin values are never read here.
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        if (userMap!=null){
            // Example: keys {USER_VISITOR, 99} add one channel; 99 falls to default, where
            // continue skips the add below, so no unassigned channel ever reaches the list.
            for (int userId:userMap.keySet()){
                Channel channel;
                switch (userId){
                    case Constants.USER_VISITOR:
                        channel = new Channel(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_channel_visitor")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_visitor"), Constants.USER_VISITOR);
                        break;
                    case Constants.USER_FACEBOOK:
                        channel = new Channel(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_channel_facebook")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_facebook"), Constants.USER_FACEBOOK);
                        break;
                    case Constants.USER_GOOGLE:
                        // Unlike the other cases, this one resolves its text and icon through the
                        // activity instead of the SDK application.
                        channel = new Channel(ResourcesUtils.getString(getActivity(), "migame_channel_google"), ResourcesUtils.getDrawableId(getActivity(), "migame_login_google"), Constants.USER_GOOGLE);
                        break;
                    case Constants.USER_TENCENTQQ:
                        channel = new Channel(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_channel_qq")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_qq"), Constants.USER_TENCENTQQ);
                        break;
                    case Constants.USER_WECHAT:
                        channel = new Channel(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_channel_weixin")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_weixin"), Constants.USER_WECHAT);
                        break;
                    case Constants.USER_XIAOMI:
                        channel = new Channel(getActivity().getString(ResourcesUtils.getStringId(MiGameSdk.getInstance().getApplication(), "migame_channel_xiaomi")), ResourcesUtils.getDrawableId(MiGameSdk.getInstance().getApplication(), "migame_login_xiaomi"), Constants.USER_XIAOMI);
                        break;
                    default:
                        continue;
                }
                channels.add(channel);
            }

        }else {
            // A null map leaves the list empty, and the dialog still opens after this notice,
            // showing no rows.
            Toast.makeText(getActivity(), "please init login first", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_login"), container, false);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Horizontal orientation places the channels side by side in one scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        Button closeLogin = (Button) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "btn_close_login"));
        closeLogin.setOnClickListener(this);
        // The adapter keeps this exact list object, so any later change to channels would only
        // appear after the adapter is notified.
        ChannelsAdapter adapter = new ChannelsAdapter(channels);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "recycle_login"));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the dismissal after the base class has handled it, no matter what closed the
        // dialog.
        super.onDismiss(dialog);
        if (loginFragment!=null){
            loginFragment.onLoginFragmentDissmiss();
        }
    }

    @Override
    public void onResume() {
        // Fires on every return to the foreground, not only the first one.
        super.onResume();
        if (loginFragment!=null){
            loginFragment.onLoginFragmentResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by now; it gets a transparent background and a full-screen size, so
        // only the inflated layout shows over a 0.8 dim of what lies behind.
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
     * Immutable row model holding the display text, the drawable resource id, and the id sent back
     * when the row is tapped.
     */
    private class Channel {
        private final String name;
        private final int imageId;
        private final int channelId;

        public Channel(String name, int imageId, int channelId) {
            this.name = name;
            this.imageId = imageId;
            this.channelId = channelId;
        }

        public int getChannelId() {
            return channelId;
        }

        public int getImageId() {
            return imageId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Set this before showing the dialog; the field is not saved to any bundle, so a fragment that
     * the system re-creates comes back without it.
     */
    public void setLoginFragment(MIContact.ILoginFragment loginFragment){
        this.loginFragment = loginFragment;
    }

    /**
     * Raw adapter type, so binding casts each holder to this ViewHolder; the cast holds because
     * onCreateViewHolder only ever creates that type.
     */
    private class ChannelsAdapter extends RecyclerView.Adapter {

        private List<Channel> channels;

        public ChannelsAdapter(List<Channel> channels) {
            this.channels = channels;
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ViewHolder) holder, position);
        }

        /**
         * Sets only the icon and text for the row; the click listener is attached once, when the
         * holder is created.
         */
        public void bindViewHolder(ViewHolder holder, int position) {
            Channel channel = channels.get(position);

            holder.imageView.setImageResource(channel.getImageId());
            holder.textView.setText(channel.getName());
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourcesUtils.getLayoutId(MiGameSdk.getInstance().getApplication(), "migame_fragment_login_channel"), parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of capturing it at bind time, so a
                    // recycled holder reports the item it currently shows.
                    int position = holder.getAdapterPosition();
                    Channel channel = channels.get(position);
                    // Sends the tapped row's channel id, for example USER_VISITOR, together with a
                    // fixed true flag.
                    if (loginFragment!=null){
                        //获取选择的渠道 channel id
                        loginFragment.onLoginFragmentClicked(channel.getChannelId(), true);
                    }
                }
            });
            return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView textView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Both views are looked up once per holder by resource name through the SDK
                // application, so the row layout must define item_channel_image and
                // item_channel_name.
                imageView = (ImageView) itemView.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "item_channel_image"));
                textView = (TextView) itemView.findViewById(ResourcesUtils.getViewId(MiGameSdk.getInstance().getApplication(), "item_channel_name"));
            }
        }
    }



}
