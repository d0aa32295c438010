/*
 * Lists Log entries in item_log rows, showing each entry's fechaHora and message text, and
 * forwards row taps to an ILogCallBack. Each holder listens for clicks on its whole row view.
 * onClick records the tapped Log in mSelectedLog and calls onEvent, which passes it with the
 * clicked view to mCallBack. mCallBack is public and has to be assigned before any row is tapped.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.entity.Log;

import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface ILogCallBack {
        void callbackCall(Log selectedLog, View view);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    private List<Log> mLogList;
    /**
     * Written only by LogViewHolder.onClick, immediately before onEvent reads it.
     */
    private Log mSelectedLog;
    private Context mContext;
    /**
     * Left null by the constructor; onEvent dereferences it directly.
     */
    public ILogCallBack mCallBack;

    ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedLog, view);

    }

    ////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////
    public LogAdapter(List<Log> aLogList, Context aContext) {
        super();
        mLogList = aLogList;
        mContext = aContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry returns early, leaving the recycled row's previous text in place.
        Log event = mLogList.get(position);
        LogViewHolder oHolder = (LogViewHolder) holder;
        if (event == null || oHolder == null) return;

        // fechaHora and message are shown as they are, with no formatting, whereas AlertaAdapter
        // passes its date through StringHelper.
        oHolder.txtFechaHora.setText(event.fechaHora);
        oHolder.txtMessage.setText(event.message);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return mLogList.size();
    }

    public Log getItem(int position) {
        return mLogList.get(position);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //VIEW HOLDERS
    ////////////////////////////////////////////////////////////////////////////////////
    public class LogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * This image is looked up but never set in onBindViewHolder, so it shows whatever item_log
         * defines.
         */
        ImageView imgAlertReport;
        TextView txtFechaHora;
        TextView txtMessage;

        LogViewHolder(View itemView) {
            super(itemView);
            imgAlertReport = itemView.findViewById(R.id.imgAlertError);
            txtFechaHora = itemView.findViewById(R.id.txtFechaHora);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            // The whole row, not a child ripple view, receives clicks, so the callback gets the
            // row's root view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The layout position indexes directly into mLogList through getItem.
            int pos = getLayoutPosition();
            mSelectedLog = getItem(pos);
            LogAdapter.this.onEvent(view);
        }

    }

}
