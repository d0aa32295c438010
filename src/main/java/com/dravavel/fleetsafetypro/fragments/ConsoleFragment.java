/*
 * Lists the in-memory log entries held by Logtrack and lets the user mail them through the API.
 * Each onResume calls initialize, which looks up the views, wires the send button and shows either
 * the sorted list or the empty view. Tapping send runs buildLog, which joins the entries into one
 * text with <br> separators and passes it to sendLogToApi. A reply whose body code is 200 clears
 * Logtrack and switches to the empty view; any other reply or a failure offers a retry with the
 * same text.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.adapters.LogAdapter;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Email;
import com.dravavel.fleetsafetypro.model.entity.Log;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.dravavel.fleetsafetypro.utils.LogComparator;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class ConsoleFragment extends BaseFragment implements View.OnClickListener{


    private LogAdapter mAdapter;
    private RecyclerView mRecyclerLogs;
    private RelativeLayout mRelativeEmpty;
    private FloatingActionButton mFabSend;

    public static ConsoleFragment newInstance() {
        return new ConsoleFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_console, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Called from onResume, not onActivityCreated, so logs written while the screen was away
     * appear on return. The views come from the activity and must exist by then.
     */
    private void initialize(){
        hideButtons();
        mRecyclerLogs = getActivity().findViewById(R.id.recyclerLogs);
        mRelativeEmpty = getActivity().findViewById(R.id.relativeEmpty);
        mFabSend = getActivity().findViewById(R.id.fabSend);
        mFabSend.setOnClickListener(this);
        if(Logtrack.getLogs() != null && Logtrack.getLogs().size()>0){
            showLogs();
        }else {
            showEmpty();
        }
    }

    /**
     * Every view change in the callbacks below is posted through runOnUiThread. Nothing is done
     * once getActivity returns null, for example after the user has left the screen.
     */
    private void sendLogToApi(final String message){

        showProgress();

        final Email email = new Email("soporte@support.example", message, getString(R.string.console_email_subject)+ mUser.id);
        UserController.getInstance().onSendMail(email, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse body, int codigoHttp) {
                // Logs are cleared only when the body carries code 200; any other answer is
                // handled as a failure.
                if(body != null && body.getCodigo() == 200){
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            Toast.makeText(getContext(), getString(R.string.email_log_send_ok), Toast.LENGTH_SHORT).show();
                            // Logs are reset only on this success path, so a failed send leaves
                            // them in place for the retry.
                            Logtrack.resetLogs();
                            showEmpty();
                        }
                    });
                } else {
                    onFailure(null, codigoHttp);
                }
            }

            @Override
            public void onFailure(IOException error, int codigoHttp) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry calls sendLogToApi again with the text already built, so
                        // entries logged after the first attempt are not added.
                        DialogHelper.reintentar(getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendLogToApi(message);
                            }
                        });
                    }
                });
            }
        });
    }

    private void buildLog(){
        List<Log> logs = Logtrack.getLogs();

        if(logs == null || logs.size() == 0){
            return;
        }
        // Each entry becomes severity, "-", fechaHora, a tab, "-", a tab, the message and "<br>";
        // severity E, time T and message M give "E-T\t-\tM<br>".
        StringBuilder message = new StringBuilder("");
        for (Log log : logs) {
            // The length check runs before each append, so the text can exceed 3000000 characters
            // by at most one entry. Entries after that point are left out of the mail.
            if(message.toString().length()>=3000000){
                break;
            }
            message.append((log.severity+"-"+log.fechaHora+"\t-\t"+log.message)+"<br>");
        }

        if(message.toString().length()>0){
            sendLogToApi(message.toString());
        }

    }

    private void showLogs(){
        mFabSend.setVisibility(View.VISIBLE);
        mRecyclerLogs.setVisibility(View.VISIBLE);
        mRelativeEmpty.setVisibility(View.GONE);
        mRecyclerLogs.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerLogs.setLayoutManager(mLayoutManager);
        // Collections.sort reorders the list returned by getLogs in place, before the adapter is
        // built from getLogs. The one-column vertical staggered grid works as a plain list.
        Collections.sort(Logtrack.getLogs(), new LogComparator());
        mAdapter = new LogAdapter(Logtrack.getLogs(), getContext());
        mRecyclerLogs.setAdapter(mAdapter);

        mAdapter.mCallBack = new LogAdapter.ILogCallBack() {
            @Override
            public void callbackCall(Log log, final View view) {

            }
        };


    }

    private void showEmpty(){
        mFabSend.setVisibility(View.GONE);
        mRecyclerLogs.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        initialize();
        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.CONSOLE_ITEM);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; buildLog returns without sending when there are no
        // logs.
        if(v.getId()==R.id.fabSend){
            buildLog();
        }
    }
}
