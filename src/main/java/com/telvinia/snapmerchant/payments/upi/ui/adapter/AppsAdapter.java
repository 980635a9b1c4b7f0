/*
 * Lists the apps resolved for an intent in a RecyclerView, showing each app's label and icon, and
 * launches the one tapped. All rows share a single Intent. A tap sets that Intent's target package
 * to the tapped app and starts it for result from the hosting Activity, so the outcome arrives in
 * that Activity's onActivityResult with request code 4400.
 */
package com.telvinia.snapmerchant.payments.upi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvinia.snapmerchant.R;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {

    private List<ResolveInfo> mList;
    /**
     * Shared by every row; each tap overwrites its package, so only the most recent choice is
     * kept.
     */
    private Intent mIntent;
    private Context mContext;

    /**
     * The context must be an Activity, because the click handler casts it in order to start the
     * chosen app.
     */
    public AppsAdapter(Context context, List<ResolveInfo> list, Intent intent) {
        mContext = context;
        mList = list;
        mIntent = intent;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.upi_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        ResolveInfo info = mList.get(position);
        holder.bind(String.valueOf(info.loadLabel(mContext.getPackageManager())), info.loadIcon(mContext.getPackageManager()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIntent.setPackage(info.activityInfo.packageName);
                ((Activity) mContext).startActivityForResult(mIntent, 4400);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the icon and name views so findViewById runs once per created row, not on every
     * rebind.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appIconView);
            nameView = itemView.findViewById(R.id.appNameView);
        }

        void bind(String appName, Drawable icon) {
            nameView.setText(appName);
            iconView.setImageDrawable(icon);
        }
    }
}
