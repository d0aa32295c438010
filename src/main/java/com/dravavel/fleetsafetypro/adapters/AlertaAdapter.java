/*
 * Shows a list of Alerta records in a RecyclerView, one item_alert row each, and reports taps back
 * to its owner. onCreateViewHolder inflates a row and wires the row's ripple view to the holder's
 * click handler. onBindViewHolder fills the icon, date-time text, description and severity mark;
 * all but the date come from the alert's type id through helper classes. A tap stores the tapped
 * Alerta in mSelectedAlert and then calls onEvent, which forwards it to mCallBack, so mCallBack
 * must be set before the first tap.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.BusinessHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.entity.Alerta;

import java.util.List;

public class AlertaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface IAlertCallBack {
        /**
         * Receives the Alerta under the tapped row and the view that was clicked, which is the
         * row's ripple layout.
         */
        void callbackCall(Alerta selectedAlerta, View view);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private List<Alerta> mAlertaList;
    /**
     * Written by AlertaViewHolder.onClick just before onEvent runs; it is how the tapped item
     * reaches onEvent.
     */
    private Alerta mSelectedAlert;
    private Context mContext;
    /**
     * Public and left null by the constructor; the owner assigns it, and onEvent calls it with no
     * null check.
     */
    public IAlertCallBack mCallBack;

    ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedAlert, view);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public AlertaAdapter(List<Alerta> aAlertaList, Context aContext) {
        super();
        mAlertaList = aAlertaList;
        // The context is read only in onBindViewHolder, to build the description text.
        mContext = aContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert, parent, false);
        return new AlertaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns early, so a recycled row keeps whatever it showed before.
        Alerta event = mAlertaList.get(position);
        AlertaViewHolder oHolder = (AlertaViewHolder) holder;
        if (event == null || oHolder == null) return;

        // The icon, description and severity mark all derive from the same tipoAlerta id, so every
        // bound entry needs a non-null tipoAlerta.
        oHolder.imgIcon.setImageResource(ResourcesHelper.getIconByAlert(event.tipoAlerta.id));
        oHolder.txtFechaHora.setText(StringHelper.getValue(event.fechaHora));
        oHolder.txtDescrip.setText(BusinessHelper.getDescriptionByAlert(event.tipoAlerta.id, mContext));
        oHolder.severityMark.setBackgroundResource(ResourcesHelper.getSeverityByAlert(event.tipoAlerta.id));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The size is read live from the list passed in, which is held by reference; after
        // changing that list the owner must call one of the notify methods.
        return mAlertaList.size();
    }

    public Alerta getItem(int position) {
        return mAlertaList.get(position);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class AlertaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgIcon;
        View severityMark;
        TextView txtDescrip;
        TextView txtFechaHora;
        CardView alerta;
        MaterialRippleLayout ripple;

        AlertaViewHolder(View itemView) {
            super(itemView);
            alerta = itemView.findViewById(R.id.alerta);
            imgIcon = itemView.findViewById(R.id.imgAlertIcon);
            txtDescrip = itemView.findViewById(R.id.txtAlertDescrip);
            txtFechaHora = itemView.findViewById(R.id.txtAlertDateTime);
            severityMark = itemView.findViewById(R.id.severityMark);
            ripple = itemView.findViewById(R.id.rippleAlert);
            // Clicks are taken on the ripple layout rather than the row root, so the view handed
            // to the callback is that ripple view.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position is used directly as the index into mAlertaList through getItem.
            int pos = getLayoutPosition();
            mSelectedAlert = getItem(pos);
            AlertaAdapter.this.onEvent(view);
        }

    }

}
