/*
 * Shows a list of manuals read from a string array and opens a web page for the tapped row through
 * an ACTION_VIEW intent. onCreateView inflates the layout and binds the list with ButterKnife.
 * onActivityCreated, which runs once the host activity is available, sets the title, adapter and
 * click listener.
 */
package com.privaro.pressure.manuals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privaro.pressure.R;
import com.privaro.pressure.adapters.SettingsListAdapter;

import java.util.Arrays;
import java.util.List;

public class ManualsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context mContext;
    private SettingsListAdapter mListAdapter;

    /**
     * This field is filled by the generated ManualsFragment_ViewBinding when ButterKnife.bind
     * runs.
     */
    @BindView(R.id.list_view_settings) ListView mSettingsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The settings screen's layout supplies the list view bound below.
        View rootView = inflater.inflate(R.layout.fragment_pressure_settings, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be an AppCompatActivity, and the title call requires a
        // support action bar to be present.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.action_manuals);

        List<String> manualsList = Arrays.asList(activity.getResources().getStringArray(R.array.manuals));

        // Each label in the manuals array becomes one row, in the same order as the positions
        // handled in onItemClick.
        mListAdapter = new SettingsListAdapter(getActivity(), manualsList);
        mSettingsList.setAdapter(mListAdapter);
        mSettingsList.setOnItemClickListener(this);
        mContext = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row position maps to one page address, and only the first row has one set here.
        String url = "";
        switch (position) {
            case 0:
                url = "http://www.vendor.example/H73320/";
                break;
            default:
                break;
        }
        // The system picks the app that views the parsed URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
