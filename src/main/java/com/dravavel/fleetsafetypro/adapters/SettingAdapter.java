/*
 * Renders SettingOption entries as item_setting rows, each with an icon picked from the option id
 * and its descripcion text, and reports taps to an ISettingCallBack. The holder listens on its
 * ripple view. A tap stores the tapped option in mSelectedOption, then onEvent passes it and the
 * clicked view to mCallBack. Options with a null entry or an id below 1 are not bound at all, and
 * ids outside the three known constants keep whatever icon the row already had.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.entity.SettingOption;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface ISettingCallBack {
        void callbackCall(SettingOption selectedSettingOption, View view);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private List<SettingOption> mOptionSetting;
    /**
     * Set by SettingViewHolder.onClick right before onEvent reads it.
     */
    private SettingOption mSelectedOption;
    /**
     * Public and null until the owner assigns it; onEvent calls it directly.
     */
    public ISettingCallBack mCallBack;

    ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedOption, view);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public SettingAdapter(List<SettingOption> aOptionSetting) {
        super();
        mOptionSetting = aOptionSetting;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingOption option = mOptionSetting.get(position);
        // An id of 0 or less returns before any view is touched; for example an option with id 0
        // leaves both icon and text as the recycled row had them.
        if(option == null || option.id < 1) return;
        SettingViewHolder oHolder = (SettingViewHolder) holder;
        if (option == null || oHolder == null) return;

        // 1: alerts, 2: score, 3: fleet
        switch (option.id) {
            case Constantes.OPTION_ALERT:
                oHolder.imgOptionSettingIcon.setImageResource(R.drawable.ic_alert_primary);
                break;
            case Constantes.OPTION_SCORE:
                oHolder.imgOptionSettingIcon.setImageResource(R.drawable.ic_score_primary);
                break;
            case Constantes.OPTION_VEHICLE:
                oHolder.imgOptionSettingIcon.setImageResource(R.drawable.ic_fleet_primary);
                break;
            // Any other positive id sets no icon, but the text below is still filled.
            default:
                break;
        }
        // The text is set for every option that passed the id check, whatever the icon branch did.
        oHolder.txtOptionSetting.setText(option.descripcion);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mOptionSetting.size();
    }

    public SettingOption getItem(int position) {
        return mOptionSetting.get(position);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtOptionSetting;
        ImageView imgOptionSettingIcon;
        CardView option;
        MaterialRippleLayout rippleSetting;

        SettingViewHolder(View itemView) {
            super(itemView);
            option = itemView.findViewById(R.id.optionSetting);
            rippleSetting = itemView.findViewById(R.id.rippleSetting);
            txtOptionSetting = itemView.findViewById(R.id.txtOptionSetting);
            imgOptionSettingIcon = itemView.findViewById(R.id.imgOptionSettingIcon);
            // Clicks are taken on the ripple layout, so the callback receives that view rather
            // than the row root.
            rippleSetting.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes mOptionSetting through getItem.
            int pos = getLayoutPosition();
            mSelectedOption = getItem(pos);
            SettingAdapter.this.onEvent(view);
        }

    }

}
