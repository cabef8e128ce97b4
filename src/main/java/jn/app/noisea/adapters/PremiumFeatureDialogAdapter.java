/*
 * Shows feature strings in get_premium_feature_list_dialog rows, one per entry. It works like
 * PremiumFeatureAdapter except for that layout.
 */
package jn.app.noisea.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jn.app.noisili.R;

public class PremiumFeatureDialogAdapter extends RecyclerView.Adapter{


    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView featureText;
        public ViewHolder(View view){
            super(view);
            featureText = (TextView)view.findViewById(R.id.txt_feature);
        }
    }

    /**
     * Kept by reference, and both getItemCount and each bind read it directly.
     */
    private List<String> features;
    private Context context;

    public PremiumFeatureDialogAdapter(List<String> objects, Context context){
        features = objects;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder,position);
    }


    @Override
    public int getItemCount() {
        return features.size();
    }



    /**
     * Inflates the row without attaching it, so that RecyclerView can add the row to parent
     * itself.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.get_premium_feature_list_dialog, parent, false);
        return new PremiumFeatureDialogAdapter.ViewHolder(view);
    }

    /**
     * Fetched by position, so the list must not shrink below a bound position before the next
     * notify call.
     */
    public void bindViewHolder(ViewHolder holder, final int position) {
        holder.featureText.setText(features.get(position));
    }
}
