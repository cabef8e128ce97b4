/*
 * Shows a list of feature strings, one get_premium_feature_list row per entry, and each bind sets
 * a row's text from the string at its position.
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

public class PremiumFeatureAdapter extends RecyclerView.Adapter{


    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView featureText;
        public ViewHolder(View view){
            super(view);
            featureText = (TextView)view.findViewById(R.id.txt_feature);
        }
    }

    /**
     * The caller's list itself, so the row count follows its size.
     */
    private List<String> features;
    private Context context;
    
    public PremiumFeatureAdapter(List<String> objects, Context context){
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
                .inflate(R.layout.get_premium_feature_list, parent, false);
        return new PremiumFeatureAdapter.ViewHolder(view);
    }

    /**
     * Reads the string at position, so the list must still hold that position when the row is
     * bound.
     */
    public void bindViewHolder(ViewHolder holder, final int position) {
        holder.featureText.setText(features.get(position));
    }
}
