package com.telnovel.palmplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovel.palmplay.alonefuction.WebViewActivity;
import com.telnovel.palmplay.configs.UrlConfig;
import com.telnovel.palmplay.manager.SPManager;
import com.hzay.market.R;

/**
 * First-start privacy notice over the splash. Agree stores the acceptance and lets StartActivity
 * go on; disagree closes the app. The link opens the full policy.
 */
public class PrivacyPolicyFragment extends Fragment implements View.OnClickListener {

    /**
     * The key StartActivity checks before it shows this fragment.
     */
    public static final String KEY_PRIVACY_POLICY = "preferences_key_privacy_policy";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        view.findViewById(R.id.tv_privacy_policy_link).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_policy_agree).setOnClickListener(this);
        view.findViewById(R.id.btn_privacy_policy_disagree).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_privacy_policy_link:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebSite", UrlConfig.PRIVACY_POLICY_URL);
                intent.putExtra(WebViewActivity.KEY_FROM_START, true);
                startActivity(intent);
                break;
            case R.id.btn_privacy_policy_agree:
                SPManager.getInstance().putBoolean(KEY_PRIVACY_POLICY, true);
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                if (getActivity() instanceof StartActivity) {
                    ((StartActivity) getActivity()).privacyPolicyHasShowed();
                }
                break;
            case R.id.btn_privacy_policy_disagree:
                getActivity().finish();
                break;
        }
    }
}
