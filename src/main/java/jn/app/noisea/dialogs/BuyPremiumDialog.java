/*
 * Builds the dialog's view fresh on every creation and keeps no state, so the message is read from
 * the fragment arguments each time the view is made.
 */
package jn.app.noisea.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import jn.app.noisea.GetPremiumActivity;
import jn.app.noisea.adapters.PremiumFeatureDialogAdapter;
import jn.app.noisili.R;

/**
 * Shown when a free user reaches a limit: the "message" argument, or a plain default, the premium
 * features, and a button that opens GetPremiumActivity.
 */
public class BuyPremiumDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_buy_premium, container, false);
        // The default text is used both when the dialog has no arguments bundle and when the
        // bundle has no "message" key.
        String message = getArguments() == null ? null : getArguments().getString("message");
        ((TextView) view.findViewById(R.id.txt_buy_premium_message)).setText(message == null ? "Get Premium to unlock this" : message);
        RecyclerView features = (RecyclerView) view.findViewById(R.id.recycler_buy_premium_features);
        features.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets a fixed-size list over GetPremiumActivity.premiumFeatures, and the host
        // activity as context.
        features.setAdapter(new PremiumFeatureDialogAdapter(Arrays.asList(GetPremiumActivity.premiumFeatures), getActivity()));
        view.findViewById(R.id.btn_buy_premium_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium screen is started from the host activity before the dialog is
                // dismissed.
                startActivity(new Intent(getActivity(), GetPremiumActivity.class));
                dismiss();
            }
        });
        return view;
    }
}
