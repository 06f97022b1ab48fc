/*
 * Backs an expandable settings list whose groups are header strings and whose children are the
 * strings stored under each header. Child rows are filled from two optional maps keyed by child
 * text: current parameter values and pending changes. A pending change overrides the current
 * value. Each setter stores its data and calls notifyDataSetChanged, so the list redraws through
 * getGroupView and getChildView. The read-only flag and a list of unmodifiable parameters decide
 * editability, and the same test drives both the value styling and isChildSelectable.
 */
package com.privaro.pressure.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privaro.pressure.MemoryMap;
import com.privaro.pressure.R;
import com.privaro.pressure.util.DateUtils;
import com.privaro.pressure.util.FileUtils;
import com.privaro.pressure.util.UnitsConvertationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TwoLevelMenuAdapter extends BaseExpandableListAdapter {

    private final List<String> mMenuDataHeaders;
    private final HashMap<String, List<String>> mMenuDataChildren;
    private final Context mContext;
    /**
     * This is false unless the three- or four-argument constructor sets it.
     */
    private boolean mReadOnly;

    /**
     * Keys are child display texts, and the map is held by reference, not copied. Whether it is
     * null also decides the child text margin.
     */
    private HashMap<String, String> mValuesMap;
    /**
     * Entries here mark pending edits and take precedence over mValuesMap when rows are drawn and
     * when getChildrenKeyValue answers.
     */
    private HashMap<String, String> mChangedValuesMap;

    /**
     * The instance initializer below fills this default list before any constructor body runs.
     * That order is why the four-argument constructor can clear it and use the caller's list
     * instead.
     */
    private final List<MemoryMap.Parameters> mUnmodifiableKeys = new ArrayList<>();

    {
        mUnmodifiableKeys.add(MemoryMap.Parameters.V_NP);
        mUnmodifiableKeys.add(MemoryMap.Parameters.HI);
        mUnmodifiableKeys.add(MemoryMap.Parameters.LO);
        mUnmodifiableKeys.add(MemoryMap.Parameters.DEC);
        mUnmodifiableKeys.add(MemoryMap.Parameters.FIRMWARE_VERSION);
        mUnmodifiableKeys.add(MemoryMap.Parameters.EEPROM);
        mUnmodifiableKeys.add(MemoryMap.Parameters.SERIAL0_SILICONID);
        mUnmodifiableKeys.add(MemoryMap.Parameters.TX_ASIC_SERIAL1_2);
        mUnmodifiableKeys.add(MemoryMap.Parameters.DOWNLOADED);
        mUnmodifiableKeys.add(MemoryMap.Parameters.SAMPLE);
        mUnmodifiableKeys.add(MemoryMap.Parameters.EPI);
        mUnmodifiableKeys.add(MemoryMap.Parameters.EPV);
        mUnmodifiableKeys.add(MemoryMap.Parameters.NPI);
        mUnmodifiableKeys.add(MemoryMap.Parameters.NPV);
        mUnmodifiableKeys.add(MemoryMap.Parameters.DEVICE_TYPE);
        mUnmodifiableKeys.add(MemoryMap.Parameters.HARDWARE_TYPE);
    }

    public TwoLevelMenuAdapter(Context context, List<String> menuDataHeaders) {
        mContext = context;
        mMenuDataHeaders = menuDataHeaders;
        mMenuDataChildren = new HashMap<>();
    }

    public TwoLevelMenuAdapter(Context context, List<String> menuDataHeaders, boolean readOnly) {
        this(context, menuDataHeaders);
        mReadOnly = readOnly;
    }

    public TwoLevelMenuAdapter(Context context, List<String> menuDataHeaders, boolean readOnly, List<MemoryMap.Parameters> unmodifiableKeys) {
        this(context, menuDataHeaders, readOnly);
        // Clearing first makes the caller's list replace the defaults rather than add to them. An
        // empty list leaves only the read-only flag and the EEPROM check making rows fixed.
        mUnmodifiableKeys.clear();
        mUnmodifiableKeys.addAll(unmodifiableKeys);
    }

    public void addChildrenAndUpdate(HashMap<String, List<String>> menuDataChildren) {
        // For headers already present, putAll replaces their child lists. Other groups keep their
        // children.
        mMenuDataChildren.putAll(menuDataChildren);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mMenuDataHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the children map counts as having zero children, so it shows
        // no arrow.
        List<String> children = mMenuDataChildren.get(mMenuDataHeaders.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return mMenuDataHeaders.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Callers must pass positions within getChildrenCount, because a header with no child list
        // has nothing to get from.
        return mMenuDataChildren.get(mMenuDataHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder gHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_list_group, parent, false);

            // The holder is created once per inflated view and kept in its tag, so recycled views
            // skip the findViewById work.
            gHolder = new GroupHolder(convertView);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GroupHolder) convertView.getTag();
        }

        // The arrow shows only for groups that have children. list_arrow is used when the group is
        // expanded and list_arrow_down when it is collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            gHolder.mGroupIndicator.setVisibility(View.GONE);
        } else {
            gHolder.mGroupIndicator.setVisibility(View.VISIBLE);
            if (isExpanded) {
                gHolder.mGroupIndicator.setImageResource(R.drawable.list_arrow);
            } else {
                gHolder.mGroupIndicator.setImageResource(R.drawable.list_arrow_down);
            }
        }

        gHolder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        String headerTitle = getGroup(groupPosition);
        gHolder.mText.setText(headerTitle);

        //first group has no separator
        if (groupPosition == 0) {
            // A recycled view may carry the divider from another position, so the first group
            // clears it explicitly.
            convertView.setBackgroundResource(0);
        } else {
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.list_group_padding);
            convertView.setBackgroundResource(R.drawable.list_top_divider);
            convertView.setPadding(padding,padding,padding,padding);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ChildHolder cHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_list_item, parent, false);

            cHolder = new ChildHolder(view);
            view.setTag(cHolder);
        } else {
            view = convertView;
            cHolder = (ChildHolder) convertView.getTag();
        }

        String text = getChild(groupPosition, childPosition);
        // In group 1, CSV files are labelled by position, so child 0 becomes "<prefix> 1". The
        // bare file name goes in the secondary text, which other rows hide.
        cHolder.mFileNameText.setVisibility(View.GONE);
        if (groupPosition == 1 && text.endsWith(".csv")) {
            // The prefix depends on the header text, not the position. If group 1's header equals
            // adjustment_user_sets, the prefix is the "set" string, otherwise the "log" string.
            // For example, child 2 in that group becomes "<set prefix> 3".
            String prefix = (mContext.getString(R.string.adjustment_user_sets).equals(getGroup(groupPosition)))
                    ? mContext.getString(R.string.prefix_set)
                    : mContext.getString(R.string.prefix_log);
            prefix = prefix + " ";
            String fileName = FileUtils.removeFilePathAndExtension(text);
            text = prefix + (childPosition + 1);
            cHolder.mFileNameText.setVisibility(View.VISIBLE);
            cHolder.mFileNameText.setText(fileName);
        } else if (groupPosition == 2 && text.endsWith(".csv")) {
            // In group 2, CSV rows show only the stripped file name and keep the secondary text
            // hidden.
            text = FileUtils.removeFilePathAndExtension(text);
        }

        cHolder.mText.setText(text);
        // The value text is reset before any branch runs, so a recycled row never shows a stale
        // value when its text matches no key.
        cHolder.mValueText.setText("");
        view.setBackgroundResource(0);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cHolder.mText.getLayoutParams();
        // A list that has a values map uses the list_group_item_diff indent. A plain file list
        // uses list_item_text_margin.
        int margin = (mValuesMap != null) ? mContext.getResources().getDimensionPixelSize(R.dimen.list_group_item_diff)
                : mContext.getResources().getDimensionPixelSize(R.dimen.list_item_text_margin);

        // setMarginStart exists only from API 17. setMargins still sets the left margin on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(margin);
        }
        layoutParams.setMargins(margin, 0, 0, 0);
        cHolder.mText.setLayoutParams(layoutParams);

        // The measuring range row is handled on its own and returns early. Its value is the
        // formatted range plus the V_EP unit string.
        if (text.equals(mContext.getString(R.string.params_measuring_range)) && mValuesMap != null && !mValuesMap.isEmpty()) {
            cHolder.mValueText.setVisibility(View.VISIBLE);

            int maxValue = MemoryMap.Parameters.getValueFromMap(mContext, mValuesMap, MemoryMap.Parameters.MAX_PRESSURE);
            UnitsConvertationUtils.Units deviceUnit = UnitsConvertationUtils.convertDeviceValueToUnit(MemoryMap.Parameters.getValueFromMap(mContext, mValuesMap, MemoryMap.Parameters.UNI));
            // The decimal point starts from a default worked out from the maximum pressure and the
            // device unit. getDecimalPoint then settles it using the DEC value.
            int defaultDecimalPoint = UnitsConvertationUtils.calcDecimalPoint(maxValue, deviceUnit);
            int decimalPoint = UnitsConvertationUtils.getDecimalPoint(deviceUnit, defaultDecimalPoint, MemoryMap.Parameters.getValueFromMap(mContext, mValuesMap, MemoryMap.Parameters.DEC));

            float epValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mContext, mValuesMap, deviceUnit, MemoryMap.Parameters.V_EP, decimalPoint);
            float npValue = UnitsConvertationUtils.convertValueFromScaleUnitToBar(mContext, mValuesMap, deviceUnit, MemoryMap.Parameters.V_NP, decimalPoint);
            float npFactoryValue = UnitsConvertationUtils.convertFactoryValue(mContext, mValuesMap, MemoryMap.Parameters.V_NP_FACTORY, deviceUnit);
            float epFactoryValue = UnitsConvertationUtils.convertFactoryValue(mContext, mValuesMap, MemoryMap.Parameters.V_EP_FACTORY, deviceUnit);
            String display = "";
            // The asterisk is added when the current NP value is above its factory value or the
            // current EP value is below its factory value.
            if (npValue > npFactoryValue || epValue < epFactoryValue) {
                display = "*";
            }

            // Any exception while building the range string leaves the value blank instead of
            // breaking the row.
            try {
                cHolder.mValueText.setText(MemoryMap.formatParameterValue(mContext, mContext.getString(R.string.params_measuring_range), mValuesMap, mChangedValuesMap) +
                        " " + MemoryMap.getMeasureString(mContext, mContext.getString(R.string.param_ext_V_EP), mValuesMap) + display);
            } catch (Exception e) {
                cHolder.mValueText.setText("");
            }
            cHolder.mText.setText(text);
            //common settings
            cHolder.mValueText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            cHolder.mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_smaller));
            return view;
        }

        // The loop finds the map key equal to the row text and styles only that row. Rows with no
        // matching key keep the plain text and empty value set above.
        if (mValuesMap != null && !mValuesMap.isEmpty()) {
            for (String key : mValuesMap.keySet()) {
                if (key != null && key.equals(text)) {
                    cHolder.mValueText.setVisibility(View.VISIBLE);
                    // A pending change is drawn large in the accent color. Its unit comes from the
                    // changed map, falling back to mValuesMap when that gives nothing. The row
                    // returns early, so its background stays cleared from above.
                    if (mChangedValuesMap != null && mChangedValuesMap.containsKey(key)) {
                        String measure = MemoryMap.getMeasureString(mContext, key, mChangedValuesMap);
                        if (measure == null || measure.isEmpty()) {
                            measure = MemoryMap.getMeasureString(mContext, key, mValuesMap);
                        }
                        //changed values settings
                        cHolder.mValueText.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                        cHolder.mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_large));
                        cHolder.mValueText.setText(MemoryMap.formatParameterValue(mContext, key, mValuesMap, mChangedValuesMap) + " " + measure);
                        cHolder.mText.setText(MemoryMap.Parameters.formatSwitchPointText(mContext, key, text, mValuesMap, mChangedValuesMap));
                        return view;
                    }

                    //common values settings
                    try {
                        // A key that parses as a long is shown as a date in the value text, and
                        // its formatted value goes in the label instead. A NumberFormatException
                        // sends every other key to the normal value-and-unit layout.
                        long time = Long.valueOf(key);
                        cHolder.mValueText.setText(DateUtils.getDateFormat().format(time));
                        cHolder.mText.setText(MemoryMap.formatParameterValue(mContext, key, mValuesMap, mChangedValuesMap) +
                                " " + MemoryMap.getMeasureString(mContext, key, mValuesMap));
                    } catch (NumberFormatException e) {
                        cHolder.mValueText.setText(MemoryMap.formatParameterValue(mContext, key, mValuesMap, mChangedValuesMap) +
                                " " + MemoryMap.getMeasureString(mContext, key, mValuesMap));
                        cHolder.mText.setText(MemoryMap.Parameters.formatSwitchPointText(mContext, key, text, mValuesMap, mChangedValuesMap));
                    }

                    MemoryMap.Parameters valueKey = MemoryMap.getKeyByName(mContext, key);

                    // Only the DOWNLOADED row gets the bottom divider and padding. Other matched
                    // rows have their background cleared.
                    if (valueKey == MemoryMap.Parameters.DOWNLOADED) {
                        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.list_item_padding);
                        view.setBackgroundResource(R.drawable.list_bottom_divider);
                        view.setPadding(padding,padding,padding,padding);
                    } else {
                        view.setBackgroundResource(0);
                    }

                    // EEPROM is checked on its own as well, so it stays fixed even when a custom
                    // unmodifiable list leaves it out. This test matches the one in
                    // isChildSelectable, so the styling and the tap behaviour agree.
                    if (mReadOnly || mUnmodifiableKeys.contains(valueKey) || valueKey == MemoryMap.Parameters.EEPROM) {
                        //not changeable values
                        cHolder.mValueText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                        cHolder.mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_smaller));
                    } else {
                        //changeable common values
                        cHolder.mValueText.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        cHolder.mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_large));
                    }
                    // Matching stops at the first key equal to the text.
                    break;
                }
            }
        }
        return view;
    }

    /**
     * The measuring range and downloaded rows are never selectable. Matched keys are selectable
     * only if the adapter is writable and the key is modifiable and not EEPROM. Rows with no
     * matching value stay selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        String text = getChild(groupPosition, childPosition);
        if (text.equals(mContext.getString(R.string.params_measuring_range))) {
            return false;
        }

        if (text.equals(mContext.getString(R.string.param_downloaded))) {
            return false;
        }

        if (mValuesMap != null && !mValuesMap.isEmpty()) {
            for (String key : mValuesMap.keySet()) {
                if (key != null && key.equals(text)) {
                    MemoryMap.Parameters valueKey = MemoryMap.getKeyByName(mContext, key);
                    return !(mReadOnly || mUnmodifiableKeys.contains(valueKey) || valueKey == MemoryMap.Parameters.EEPROM);
                }
            }
        }
        return true;
    }

    public void setParametersValuesMap(HashMap<String, String> valuesMap) {
        // The map is stored by reference, so the caller's later changes show up at the next
        // redraw. Passing null switches the child margin to the plain-list indent.
        mValuesMap = valuesMap;
        notifyDataSetChanged();
    }

    public void setParametersChangedValuesMap(HashMap<String, String> valuesMap) {
        // Setting this map to null or leaving out a key makes that row fall back to its current
        // value and normal styling.
        mChangedValuesMap = valuesMap;
        notifyDataSetChanged();
    }

    /**
     * A pending change wins. For example, if both maps hold the text, the changed map's value is
     * returned. Otherwise the current value is returned, which may be null for an unknown text.
     * The result is null when the values map is null or empty.
     */
    public Pair<String, String> getChildrenKeyValue(int groupPosition, int childPosition) {
        String text = getChild(groupPosition, childPosition);

        if (mChangedValuesMap != null && mChangedValuesMap.containsKey(text)) {
            return new Pair<>(text, mChangedValuesMap.get(text));
        } else {
            if (mValuesMap != null && !mValuesMap.isEmpty()) {
                return new Pair<>(text, mValuesMap.get(text));
            }
        }
        return null;
    }

    private void setSwitchPointText() {
    }

    /**
     * ButterKnife.bind fills the annotated fields from the inflated group view. The fields are
     * package-private, so the binding class can assign and clear them.
     */
    static class GroupHolder {
        @BindView(R.id.image_view_group)
        ImageView mGroupIndicator;
        @BindView(R.id.text_view_group)
        TextView mText;

        public GroupHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * ButterKnife.bind fills the three annotated text fields from the inflated child view.
     * mFileNameText is hidden unless the row is a CSV file in group 1.
     */
    static class ChildHolder {
        @BindView(R.id.text_view_item)
        TextView mText;
        @BindView(R.id.text_view_item_value)
        TextView mValueText;
        @BindView(R.id.text_view_medium)
        TextView mFileNameText;

        public ChildHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
