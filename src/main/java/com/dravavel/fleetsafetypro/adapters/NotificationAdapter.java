/*
 * Binds each HosEvent to a row, showing the event's value in the first text view and text built
 * from its type by HosType.printEvent in the second. A row tap goes through
 * NotificationViewHolder.onClick, which saves the tapped HosEvent in mSelectedNotification and
 * then calls onEvent. onEvent hands that event and the clicked view to mCallBack. The caller owns
 * the list and must assign mCallBack before taps arrive.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;

import java.util.List;

/**
 * Lists HosEvent items in item_notification rows.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface INotificationCallBack {
        void callbackCall(HosEvent selectedNotification, View view);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private List<HosEvent> mNotificationList;
    /**
     * Shared between the holder's click handler and onEvent: it is set first, then read.
     */
    private HosEvent mSelectedNotification;
    private Context mContext;
    /**
     * Left null by the constructor; onEvent calls it without checking.
     */
    public INotificationCallBack mCallBack;

    ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedNotification, view);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public NotificationAdapter(List<HosEvent> aNotificationList, Context aContext) {
        super();
        mNotificationList = aNotificationList;
        mContext = aContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns early and the recycled row keeps its old text.
        HosEvent event = mNotificationList.get(position);
        NotificationViewHolder oHolder = (NotificationViewHolder) holder;
        if (event == null || oHolder == null) return;

        // The date-time text view receives event.getValue(), while the type-derived text goes into
        // the message view.
        oHolder.txtFechaHora.setText(event.getValue());
        oHolder.txtMessage.setText( HosType.printEvent(event.getType()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    public HosEvent getItem(int position) {
        return mNotificationList.get(position);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
       TextView txtFechaHora;
        TextView txtMessage;

        /**
         * The whole row view receives clicks, so the callback gets the row's root view.
         */
        NotificationViewHolder(View itemView) {
            super(itemView);
            txtFechaHora = itemView.findViewById(R.id.txtFechaHora);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position is the index used into mNotificationList through getItem.
            int pos = getLayoutPosition();
            mSelectedNotification = getItem(pos);
            NotificationAdapter.this.onEvent(view);
        }

    }

}
