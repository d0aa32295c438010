/*
 * Shows Travel records as item_trip rows. Each row shows a date taken from fechaHora, start and
 * end times formatted by StringHelper, and a small arc gauge, pointer and counter that all show
 * the trip's scoreGeneral. showGauge is public, static and works only on its arguments, so it can
 * draw onto any matching gauge, counter and indicator. Taps land on the row's ripple view: onClick
 * stores the tapped Travel in mSelectedTravel, and onEvent hands it to mCallBack, which receives
 * only the trip and not the view. mCallBack must be assigned before rows are tapped.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.evvebex.gauges.ScArcGauge;
import com.evvebex.gauges.ScFeature;

import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface ITripCallBack {
        /**
         * Unlike the other adapters' callbacks, this one receives no view.
         */
        void callbackCall(Travel selectedTrip);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private Travel mSelectedTravel;
    private List<Travel> mTravelItemList;
    private Context mContext;
    /**
     * Null until the owner assigns it; onEvent calls it without a check.
     */
    public ITripCallBack mCallBack;

    ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedTravel);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public TripAdapter(List<Travel> aTravelItemList, Context aContext) {
        super();
        mTravelItemList = aTravelItemList;
        // The context is used only to format the start and end times.
        mContext = aContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false);
        return new TripViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Travel tripItem = mTravelItemList.get(position);
        TripViewHolder oHolder = (TripViewHolder) holder;
        // A null entry returns early, and the recycled row keeps the previous trip's values.
        if (tripItem == null || oHolder == null) return;

        Database.mAlertDao.getAlertCountByTravel(tripItem.id);

        // The date is the first ten characters of fechaHora, taken only when the string is
        // non-empty and at least ten long; a 19-character value shows characters 0 to 9. A shorter
        // value leaves the previous text in the recycled row.
        if (!StringHelper.isEmpty(tripItem.fechaHora) && tripItem.fechaHora.length() > 9) {
            oHolder.mTxtItemDetail.setText(tripItem.fechaHora.substring(0, 10));
        }

        // Both times go through StringHelper.timeFromDateTime with the stored context.
        oHolder.mTxtTripTimeStart.setText(StringHelper.timeFromDateTime(tripItem.startTime, mContext));
        oHolder.mTxtTripTimeEnd.setText(StringHelper.timeFromDateTime(tripItem.endTime, mContext));
        // The same scoreGeneral value drives the arc, the pointer and the counter.
        showGauge(oHolder.mTripGauge, oHolder.mSmallCounter, tripItem.scoreGeneral, oHolder.mSmallIndicator);
    }

    /**
     * Writes one score into three views: the arc's high value, the pointer's rotation obtained
     * from the gauge's percentageToAngle, and the counter text. The nine stroke colors and SOLID
     * mode are reapplied on every call, so each call leaves the gauge with this fixed palette
     * whatever it had before.
     */
    public static void showGauge(ScArcGauge arcGaugeMid, TextView counter, int score, ImageView smallIndicator) {
        arcGaugeMid.setHighValue(score);
        //Set Stroke colors
        arcGaugeMid.setStrokeColors(
                new int[]{
                        Color.parseColor("#F51319"),//red
                        Color.parseColor("#F3341E"),
                        Color.parseColor("#F18C23"),
                        Color.parseColor("#F3A328"),//orange
                        Color.parseColor("#FBCB2E"),
                        Color.parseColor("#F1DD31"),
                        Color.parseColor("#D4E935"),
                        Color.parseColor("#A9CB2A"),//green
                        Color.parseColor("#97B329")
                });
        //Set Stroke colors Mode
        arcGaugeMid.setStrokeColorsMode(ScFeature.ColorsMode.SOLID);
        //Set Pointer Angle
        smallIndicator.setRotation(arcGaugeMid.percentageToAngle(score));
        //set number in counter
        counter.setText(score + "");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mTravelItemList.size();
    }

    public Travel getItem(int position) {
        return mTravelItemList.get(position);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtItemValue;
        CardView mTripItemCard;
        TextView mTxtItemDetail;
        ScArcGauge mTripGauge;
        TextView mSmallCounter;
        ImageView mSmallIndicator;
        TextView mTxtTripTimeStart;
        TextView mTxtTripTimeEnd;
        View severityMark;
        MaterialRippleLayout ripple;

        TripViewHolder(View itemView) {
            super(itemView);
            mTripItemCard = itemView.findViewById(R.id.tripItemCard);
            mTxtItemDetail = itemView.findViewById(R.id.txtTripDate);
            mTripGauge = itemView.findViewById(R.id.gaugeSmall);
            mSmallCounter = itemView.findViewById(R.id.counterSmall);
            mSmallIndicator = itemView.findViewById(R.id.indicatorSmall);
            mTxtTripTimeStart = itemView.findViewById(R.id.txtTripTimeStart);
            mTxtTripTimeEnd = itemView.findViewById(R.id.txtTripTimeEnd);
            severityMark = itemView.findViewById(R.id.severityMark);
            ripple = itemView.findViewById(R.id.rippleTrip);
            // Clicks are taken on the ripple layout; its view is passed to onEvent but not on to
            // the callback.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes mTravelItemList through getItem.
            int pos = getLayoutPosition();
            mSelectedTravel = getItem(pos);
            TripAdapter.this.onEvent(view);
        }

    }

}
