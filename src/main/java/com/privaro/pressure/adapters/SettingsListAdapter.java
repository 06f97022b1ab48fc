/*
 * Shows each primary string with a secondary string below it in a two-line row. Each primary
 * starts with an empty secondary value, and setSecondaryItems fills the value for a matching
 * primary and redraws the list.
 */
package com.privaro.pressure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privaro.pressure.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mPrimaryItems;
    private final List<String> mSecondaryItems;

    public SettingsListAdapter(Context context, List<String> menuDataHeaders) {
        mContext = context;
        mPrimaryItems = menuDataHeaders;
        // The secondary list gets one empty string per primary, so index i is valid in both lists.
        // Its size is fixed here, so the two lists stay aligned only while the primary list keeps
        // its size.
        mSecondaryItems = new ArrayList<>(Collections.nCopies(mPrimaryItems.size(), ""));
    }

    @Override
    public int getCount() {
        return mPrimaryItems.size();
    }

    @Override
    public String getItem(int i) {
        return mPrimaryItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final String primary = mPrimaryItems.get(i);
        final String secondary = mSecondaryItems.get(i);

        // A recycled row is reused as is, and both texts are overwritten below, so no old content
        // shows through.
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_list_item_2, parent, false);
        }

        TextView primaryText = (TextView) convertView.findViewById(R.id.text_view_primary);
        primaryText.setText(primary);
        TextView secondaryText = (TextView) convertView.findViewById(R.id.text_view_secondary);
        secondaryText.setText(secondary);
        return convertView;
    }

    /**
     * The method uses indexOf, so with duplicate primaries only the first match gets the value. An
     * unknown item changes nothing, but the list is still told to redraw.
     */
    public void setSecondaryItems(String item, String value) {
        int index = mPrimaryItems.indexOf(item);
        if (index >= 0) {
            mSecondaryItems.set(index, value);
        }
        notifyDataSetChanged();
    }
}
