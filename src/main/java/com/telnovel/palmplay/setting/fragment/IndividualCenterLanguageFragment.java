package com.telnovel.palmplay.setting.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseFragment;
import com.telnovel.palmplay.manager.LanguageManager;
import com.telnovel.palmplay.manager.SPManager;
import com.telnovel.palmplay.setting.adapter.IndividualCenterLanguageAdapter;
import com.hzay.market.R;

/**
 * Language list of the settings. Tapping another language applies it at once; the activity then
 * rebuilds this page in the new language.
 */
public class IndividualCenterLanguageFragment extends BaseFragment {

    private IndividualCenterLanguageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_center_language, container, false);
        ((TextView) view.findViewById(R.id.layout_title_content)).setText(R.string.screens_language_title);
        view.findViewById(R.id.layout_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        adapter = new IndividualCenterLanguageAdapter(getActivity());
        ListView listView = (ListView) view.findViewById(R.id.lv_language);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                adapter.getOnItemClickListener().onItemClick(parent, itemView, position, id);
                LanguageManager.LanguageEntity selected = adapter.getSelectedLanguageEntity();
                if (selected != null && selected.isSelected
                        && !TextUtils.equals(selected.code, SPManager.getInstance().getAppLocalLanguage())) {
                    adapter.submitChangeLanguage();
                }
            }
        });
        return view;
    }

    /**
     * The list keeps no state that a key should unwind, so keys are left to the activity.
     */
    public boolean fragmentOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
