/*
 * Binds AppListItem rows into a list view, and each row shows the app's icon, its name and an
 * optional upgrade badge. When iconPath is not blank, the icon is decoded from that file on every
 * bind; otherwise a bundled default logo is used. The badge shows only when PackageHelper reports
 * the app installed and a newer version available. In every other case it stays hidden.
 */
package com.evtemex.chinapost.app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtemex.chinapost.app.util.PackageHelper;
import com.evtemex.chinapost.app.util.StringUtils;
import com.wisentsoft.chinapost.cpmas.android.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    /**
     * Public and mutable: callers fill it directly, and positions index it as they are.
     */
    public final List<AppListItem> apps = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public AppListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A recycled row is reused as it stands, so each view in it is set again on every bind.
        if (view == null) {
            view = this.inflater.inflate(R.layout.applist_ui_listitem, null);
        }

        AppListItem item = this.apps.get(position);
        ImageView logoV = (ImageView) view.findViewById(R.id.applist_ui_listitem_logo_imageview);
        TextView nameV = (TextView) view.findViewById(R.id.applist_ui_listitem_name_imageview);
        ImageView stateV = (ImageView) view.findViewById(R.id.applist_ui_listitem_appstate);
        // Hiding the badge first matters for recycled rows. Without it, a badge left from a
        // previous app would stay visible when this app is not installed.
        stateV.setVisibility(View.GONE);

        if (StringUtils.isNotBlank(item.iconPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(item.iconPath);
            logoV.setImageBitmap(bitmap);
        } else {
            logoV.setImageResource(R.drawable.logo_sjyj);
        }

        nameV.setText(item.app.appName);

        boolean installed = PackageHelper.isInstalled(item.app, this.context);
        if (installed) {
            boolean hasUpdate = PackageHelper.hasNewVersion(item.app, this.context);
            if (hasUpdate) {
                stateV.setImageResource(R.drawable.app_logo_upgrade2);
                stateV.setVisibility(View.VISIBLE);
            } else {
                //已经安装，不需要图标
                stateV.setVisibility(View.GONE);
            }
        }

        return view;
    }
}
