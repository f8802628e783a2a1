package de.daldazo.servicenative.intermediate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.AccidentAssistanceDashboardActivity;

public class AccidentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, R.layout.intermediate_card_accident);
    }

    @Override
    public void onClick(View v) {
        startActivity(AccidentAssistanceDashboardActivity.class);
    }
}
