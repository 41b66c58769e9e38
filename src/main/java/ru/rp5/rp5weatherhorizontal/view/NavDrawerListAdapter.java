package ru.rp5.rp5weatherhorizontal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.NavDrawerItemHolder;

public class NavDrawerListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference; changes to the list appear after notifyDataSetChanged.
     */
    private final ArrayList<NavDrawerItemHolder> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItemHolder> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * An empty description is hidden, so the title row stays one line high.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every field below is set on each call, even to empty values.
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_drawer_item, parent, false);
        }
        NavDrawerItemHolder item = navDrawerItems.get(position);
        ImageView icon = convertView.findViewById(R.id.nav_icon);
        // Zero or less clears the icon rather than leaving a recycled row's image.
        if (item.icon > 0) {
            icon.setImageResource(item.icon);
        } else {
            icon.setImageDrawable(null);
        }
        TextView title = convertView.findViewById(R.id.nav_title);
        title.setText(item.title);
        TextView desc = convertView.findViewById(R.id.nav_desc);
        desc.setText(item.desc);
        desc.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
