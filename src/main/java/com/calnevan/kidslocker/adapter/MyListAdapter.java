/*
 * Shows the app list as rows of icon, label and lock switch. Flipping a switch writes Included
 * into the shared AppItem and calls onApplicationChanged with the whole list and the row's
 * position. addItem and removeItem set Included from code and redraw the row without calling the
 * listener.
 */
package com.calnevan.kidslocker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevan.kidslocker.R;
import com.calnevan.kidslocker.model.AppItem;
import com.calnevan.kidslocker.utils.InterfaceApplication;

import java.util.ArrayList;

/** One row per app: icon, name and a lock switch that sets Included and reports the change. */
public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.ViewHolder> {

    private final Context context;
    /**
     * This is the same list object the caller passed, so Included changes made here are seen by
     * the caller.
     */
    private final ArrayList<AppItem> appItems;
    private final InterfaceApplication interfaceApplication;

    public MyListAdapter(Context context, ArrayList<AppItem> appItems,
                         InterfaceApplication interfaceApplication) {
        this.context = context;
        this.appItems = appItems;
        this.interfaceApplication = interfaceApplication;
    }

    public void addItem(int position) {
        appItems.get(position).Included = true;
        // Redraws through onBindViewHolder, which sets the switch while its listener is detached,
        // so no change is reported back.
        notifyItemChanged(position);
    }

    public void removeItem(int position) {
        appItems.get(position).Included = false;
        notifyItemChanged(position);
    }

    public AppItem getItemSelected(int position) {
        return appItems.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AppItem item = appItems.get(position);
        holder.imgIcon.setImageDrawable(item.Icon);
        holder.txtName.setText(item.Label);
        // The listener is removed before setChecked; otherwise a recycled row's old listener would
        // fire with this item's state and write it into the previous item.
        holder.switchLock.setOnCheckedChangeListener(null);
        holder.switchLock.setChecked(item.Included);
        holder.switchLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The holder's current adapter position is used rather than the bound one, so the
                // right item changes after rows move.
                int adapterPosition = holder.getAdapterPosition();
                appItems.get(adapterPosition).Included = isChecked;
                // Called on every user toggle, both on and off.
                interfaceApplication.onApplicationChanged(appItems, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView txtName;
        final Switch switchLock;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.img_app_icon);
            txtName = itemView.findViewById(R.id.txt_app_name);
            switchLock = itemView.findViewById(R.id.switch_lock);
        }
    }
}
