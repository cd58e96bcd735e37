/*
 * Shows each AccountItem of the caller's list as one row, and turns a tap on the row's action into
 * onBind or onUnbind on the listener, chosen by the item's bound state. Rows are inflated from the
 * given layout, and each holder looks up its three views once. The adapter keeps the caller's list
 * itself, not a copy, so the caller must notify the adapter after changing it.
 */
package com.netease.mpay.oversea.ui.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ui.AccountItem;
import com.netease.mpay.oversea.widget.SimpleClickListener;

import java.util.ArrayList;
import java.util.Locale;

/** Rows of the bind centre (layout: icon, name, action); a bound row's action unbinds, another's binds. */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.Holder> {
    public interface AccountAdapterListener {
        void onBind(AccountItem<AccountItem.AccountItemView> accountItem);

        void onUnbind(AccountItem<AccountItem.AccountItemView> accountItem);
    }

    private final Activity activity;
    private final int layout;
    private final ArrayList<AccountItem<AccountItem.AccountItemView>> items;
    private final AccountAdapterListener listener;

    public AccountAdapter(Activity activity, int layout, ArrayList<AccountItem<AccountItem.AccountItemView>> items,
                          AccountAdapterListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AccountItem<AccountItem.AccountItemView> item = items.get(position);
        // Lower-casing with Locale.US keeps the type label the same on every device locale. The
        // label reads "type: value" only when bindValue is non-empty, and just the type otherwise.
        String type = item.accountType.name().toLowerCase(Locale.US);
        holder.icon.setImageDrawable(item.view.icon);
        holder.name.setText(TextUtils.isEmpty(item.view.bindValue) ? type : type + ": " + item.view.bindValue);
        holder.action.setText(item.view.isBound ? R.string.netease_mpay_oversea__unbind : R.string.netease_mpay_oversea__bind);
        holder.action.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onViewClick(View v) {
                // isBound is read at tap time, not when the row was bound, so a tap acts on the
                // item's current state even if the row was not redrawn.
                if (item.view.isBound) {
                    listener.onUnbind(item);
                } else {
                    listener.onBind(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView action;

        Holder(View view) {
            super(view);
            // The layout must contain all three ids; a missing one leaves its field null, and
            // onBindViewHolder then throws on it.
            icon = view.findViewById(R.id.netease_mpay_oversea__account_icon);
            name = view.findViewById(R.id.netease_mpay_oversea__account_name);
            action = view.findViewById(R.id.netease_mpay_oversea__account_action);
        }
    }
}
