/*
 * Displays TripItem entries as item_score rows, each with a description text and a value text. It
 * has no click handling or callback, so rows are display only. The adapter reads the list it was
 * given every time it binds or counts rows.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.entity.TripItem;

import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private List<TripItem> mTripItemList;
    ///////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public ScoreAdapter(List<TripItem> aTripItemList) {
        super();
        // The list is kept by reference, so changes the caller makes appear only after a notify
        // call.
        mTripItemList = aTripItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_score, parent, false);
        return new ScoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripItem tripItem = mTripItemList.get(position);
        ScoreViewHolder oHolder = (ScoreViewHolder) holder;
        // A null entry returns early, leaving the recycled row's earlier text.
        if (tripItem == null || oHolder == null) return;

        oHolder.mTxtItemDetail.setText(tripItem.descrip);
        oHolder.mTxtItemValue.setText(tripItem.value);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mTripItemList.size();
    }
    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        CardView score;
        TextView mTxtItemDetail;
        TextView mTxtItemValue;

        ScoreViewHolder(View itemView) {
            super(itemView);
            // The card is looked up here but not used when binding.
            score = itemView.findViewById(R.id.tripItem);
            mTxtItemDetail = itemView.findViewById(R.id.txtItemDetail);
            mTxtItemValue = itemView.findViewById(R.id.txtItemValue);
        }
    }
}
