/*
 * Backs a drop-down list of saved accounts shown in a PopupWindow. Each row shows an email icon
 * and address when the account's tag is 0, and otherwise a phone icon with area code plus number.
 * setUsers drops the selected user from the list it is given, so the selection must be set first.
 * Tapping a row's delete icon removes that account from the AccountStore lists chosen by type,
 * notifies AccountListNotifier, refreshes the list and dismisses the popup.
 */
package com.melretec.ossdk.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.event.AccountListNotifier;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.List;

public class UserAccountAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserInfo> users;
    private PopupWindow popupWindow;
    private UserInfo selectUser;
    /**
     * Selects which AccountStore lists a delete touches: 0 the saved list and 3 the recent list,
     * each along with deleteAccount. Any other value deletes nothing but still notifies, refreshes
     * and dismisses.
     */
    private final int type;

    public UserAccountAdapter(Context context, int type) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
    }

    public UserAccountAdapter(Context context, UserInfo user, int type) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.selectUser = user;
    }

    public void setSelectUser(UserInfo user) {
        selectUser = user;
    }

    /**
     * Removes selectUser from the caller's own list, matched by List.remove through equals, so
     * setSelectUser must be called before setUsers for the selection to be hidden.
     */
    public void setUsers(List<UserInfo> users) {
        if (selectUser != null)
            users.remove(selectUser);   //将已选用户从下拉列表中移除
        this.users = users;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setUsers is called.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final UserInfo info = users.get(position);
        ViewHolder holder = null;
        // Rows are recycled: a new view gets a ViewHolder that stores itself as the view's tag,
        // and a recycled view reuses that tag.
        if (view == null) {
            view = inflater.inflate(ResourceLib.getLayoutId("fyos_item_user"), null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.icon.setBackgroundResource(info.getTag() == 0 ? ResourceLib.getDrawableId("fyos_icon_email") : ResourceLib.getDrawableId("fyos_phone"));
        holder.accountText.setText(info.getTag() == 0 ? info.getEmail() : info.getAreaCode() + info.getPhoneNum());
        // The click listener is replaced on every bind, so a recycled row deletes the account it
        // currently shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 0) {
                    AccountStore.removeSaved(info);
                    AccountStore.deleteAccount(info);
                } else if (type == 3) {
                    AccountStore.deleteAccount(info);
                    AccountStore.removeRecent(info);

                }
                AccountListNotifier.getInstance().notifyChanged();
                notifyDataSetChanged();
                // setPopupWindow must have been called before any delete icon is tapped.
                popupWindow.dismiss();
            }
        });
        return view;
    }

    /**
     * Looks up the row's child views once, by resource name through ResourceLib, and caches them
     * on the row view's tag.
     */
    class ViewHolder {
        RelativeLayout rootLayout;
        ImageView icon;
        TextView accountText;
        ImageView deleteButton;

        public ViewHolder(View view) {
            rootLayout = view.findViewById(ResourceLib.getViewID("rela_item"));
            icon = view.findViewById(ResourceLib.getViewID("iv_head"));
            accountText = view.findViewById(ResourceLib.getViewID("tv_account"));
            deleteButton = view.findViewById(ResourceLib.getViewID("iv_delete"));
            view.setTag(this);
        }
    }
}
