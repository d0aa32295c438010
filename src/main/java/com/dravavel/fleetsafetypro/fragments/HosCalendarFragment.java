/*
 * Shows the employee's daily hours-of-service resumes on a calendar, with a detail panel for a
 * chosen day. Each time the fragment resumes, initialize binds the views and listeners, loads last
 * month's resumes from the local database and then asks the server for the same list. A successful
 * reply with a non-empty list replaces the local one. Either way, buildHosResumeMap rewrites
 * server-style dates, keys each resume by its day and has setSelectedDays mark those days. Tapping
 * a marked day fills the panel through the shared mHosResumeMap and mHosResumeSelected fields, and
 * tapping the title's right icon brings the calendar back.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.response.LastMonthHosResumeResponse;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HosCalendarFragment extends DashBoardHosFragment implements View.OnClickListener {

    private MaterialCalendarView mCalendar;

    private TextView mTxtJornadaTitle;
    private TextView mTxtFecha;
    private TextView mTxtFechaFin;
    private TextView mTxtJornadaTotal;
    private TextView mTxtDescanso;
    private TextView mTxtManejo;
    private TextView mTxtSemanal;
    private TextView mTxtJornadas;
    private LinearLayout mLinearHosResume;
    private FloatingActionButton mFabAdd;

    /**
     * Starts as the local database list and is replaced only by a non-empty list from a successful
     * server reply; setSelectedDays walks this list rather than the map.
     */
    private List<HosResume> mHosResumes;
    /**
     * Built anew on each build pass, keyed by the first ten characters of a resume's date; two
     * resumes on the same day leave only the later one in the map.
     */
    private HashMap<String, HosResume> mHosResumeMap;
    /**
     * Set by the calendar's date listener and read by showDetails, which relies on it being
     * non-null.
     */
    private HosResume mHosResumeSelected;

    public static HosCalendarFragment newInstance() {
        return new HosCalendarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_hos_calendar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs on every onResume, so views are rebound, listeners replaced and the data fetched again
     * each time the fragment becomes visible.
     */
    @Override
    public void initialize(){
        hideButtons();

        setViewFragment(false);

        mFabAdd = getActivity().findViewById(R.id.fabAddHos);
        mCalendar = getActivity().findViewById(R.id.calendar);
        mTxtJornadaTitle = getActivity().findViewById(R.id.txtJornadaTitle);
        mTxtFecha = getActivity().findViewById(R.id.txtFecha);
        mTxtFechaFin = getActivity().findViewById(R.id.txtFechaFin);
        mTxtJornadaTotal = getActivity().findViewById(R.id.txtJornadaTotal);
        mTxtDescanso = getActivity().findViewById(R.id.txtDescanso);
        mTxtManejo = getActivity().findViewById(R.id.txtManejo);
        mTxtSemanal = getActivity().findViewById(R.id.txtSemanal);
        mTxtJornadas = getActivity().findViewById(R.id.txtJornadas);
        mLinearHosResume = getActivity().findViewById(R.id.linearHosResume);

        // The selection is cleared first so the tapped day does not stay selected. setSelectedDays
        // then marks the days with resumes again. The key is the tapped day's date as yyyy-MM-dd,
        // which formatDate turns into the map's dd/MM/yyyy.
        mCalendar.setOnDateChangedListener((widget, date, selected) -> {
            mCalendar.clearSelection();

            // The day is looked up only when the CalendarDay's string form splits into exactly two
            // parts around an opening brace.
            if (date != null && !StringHelper.isEmpty(date.toString())) {
                String[] dateRow = date.toString().split("\\{");

                if (dateRow.length == 2) {
                    String day = new SimpleDateFormat("yyyy-MM-dd").format(date.getDate());

                    // A yyyy-MM-dd string has 10 characters, so the length check passes for any
                    // normally formatted day.
                    if (!StringHelper.isEmpty(day) && day.length() > 8) {
                        mHosResumeSelected = mHosResumeMap.get(StringHelper.formatDate(day));

                        if (mHosResumeSelected != null)
                            showDetails();
                        else
                            mLinearHosResume.setVisibility(View.GONE);

                        setSelectedDays();
                    }
                }
            }
        });

        // Compound drawables are ordered left, top, right, bottom, so index 2 is the right icon. A
        // press whose raw x falls within that icon's width of the title's right edge closes the
        // panel and shows the calendar again. Returning true consumes that press, and every other
        // touch returns false so normal handling continues.
        mTxtJornadaTitle.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int drawableRight = 2;

                if (event.getRawX() >= (mTxtJornadaTitle.getRight()
                        - mTxtJornadaTitle.getCompoundDrawables()[drawableRight].getBounds().width())) {

                    mLinearHosResume.setVisibility(View.GONE);
                    mCalendar.setVisibility(View.VISIBLE);

                    return true;
                }
            }

            return false;
        });

        mFabAdd.setOnClickListener(this);

        getLastMonthHosResume();
    }

    private void getLastMonthHosResume() {

        // Local data is read first so the calendar still has days to show if the server call fails
        // or returns nothing.
        mHosResumes = Database.mHosResumeDao.getLastMonthHosResume(UserController.getInstance().getEmployee().getId());

        showProgress();

        TravelController.getInstance().onGetLastMonthHosResume(
                UserController.getInstance().getEmployee(), new LTResponse<LastMonthHosResumeResponse>() {
                    @Override
                    public void onSuccess(LastMonthHosResumeResponse response, int rawResponse) {
                        // The reply can arrive after the fragment has left its activity; in that
                        // case nothing is touched.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            hideProgress();

                            // A reply that lacks code 200, or has an empty or null list, keeps the
                            // local list rather than clearing the calendar.
                            if (response != null && response.getGenericResponse()!= null
                                    && response.getGenericResponse().getCodigo() == 200) {

                                if (response.getListHos() != null && response.getListHos().size() > 0)
                                    mHosResumes = response.getListHos();
                            }

                            buildHosResumeMap();
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int rawResponse) {
                        // On a network failure the map is still built from the local list, so
                        // cached days stay marked.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> {
                            hideProgress();

                            buildHosResumeMap();
                        });
                    }
                });
    }

    private void buildHosResumeMap() {
        mHosResumeMap = new HashMap<>();

        if (mHosResumes != null && mHosResumes.size() > 0) {
            for (HosResume hosResume : mHosResumes) {
                // Resumes with a date of 10 characters or fewer are left out of the map, since a
                // shorter date has no day part followed by a time to key on.
                if (!StringHelper.isEmpty(hosResume.getFecha())
                        && hosResume.getFecha().length() > 10) {

                    if (!StringHelper.isEmpty(hosResume.getFecha())
                            && hosResume.getFecha().contains("T")) {
                        // Dates containing a "T" are in the server's format and are rewritten in
                        // place, so later reads of getFecha see the converted form.
                        hosResume.setFecha(StringHelper.formatFromServerDate(hosResume.getFecha()));
                    }

                    if (!StringHelper.isEmpty(hosResume.getFechaFin())
                            && hosResume.getFechaFin().contains("T")) {
                        hosResume.setFechaFin(StringHelper.formatFromServerDate(hosResume.getFechaFin()));
                    }

                    // For a date in dd/MM/yyyy HH:mm:ss form, the first ten characters are the
                    // dd/MM/yyyy day, which matches what formatDate produces in the date listener.
                    mHosResumeMap.put(hosResume.getFecha().substring(0, 10), hosResume);
                }
            }
        }

        // Marking runs only after the map and the dates have been normalized, so the parse in
        // setSelectedDays sees the converted format.
        setSelectedDays();
    }

    /**
     * Marca en el calendario los dias que tienen un resumen de jornada cargado
     */
    private void setSelectedDays() {
        if (mHosResumes != null && mHosResumes.size() > 0) {
            for (HosResume hosResume: mHosResumes) {
                // A null date or a string that does not fit dd/MM/yyyy HH:mm:ss throws here, and
                // only that entry is skipped; the rest are still marked.
                try {
                    if (hosResume.getFecha().contains("T")) {
                        hosResume.setFecha(StringHelper.formatFromServerDate(hosResume.getFecha()));
                    }

                    Date date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                            .parse(hosResume.getFecha());

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    // Calendar.MONTH counts from 0 (March is 2), as CalendarDay.from does.
                    mCalendar.setDateSelected(CalendarDay.from(
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    ) , true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Hides the calendar and fills the panel from mHosResumeSelected. The title takes the first 11
     * characters, which is the dd/MM/yyyy day plus the following space.
     */
    private void showDetails()
    {
        mCalendar.setVisibility(View.GONE);

        mTxtJornadaTitle.setText("JORNADA DEL " + mHosResumeSelected.getFecha().substring(0,11));
        mTxtFecha.setText(mHosResumeSelected.getFecha());
        mTxtFechaFin.setText(mHosResumeSelected.getFechaFin());
        // Each duration field goes through StringHelper.minutesToHours with "0" as its fallback
        // and gets an " HS" suffix.
        mTxtJornadaTotal.setText(StringHelper.minutesToHours(mHosResumeSelected.getJornadaTotal(), "0") + " HS");
        mTxtDescanso.setText(StringHelper.minutesToHours(mHosResumeSelected.getDescansoJornadaTotal(), "0") + " HS");
        mTxtManejo.setText(StringHelper.minutesToHours(mHosResumeSelected.getManejoTotal(), "0") + " HS");
        mTxtSemanal.setText(StringHelper.minutesToHours(mHosResumeSelected.getManejoAcumuladoSemanal(), "0") + " HS");
        // An empty count of continuous workdays is shown as "1".
        mTxtJornadas.setText(!StringHelper.isEmpty(mHosResumeSelected.getJornadasContinuas()) ?
                mHosResumeSelected.getJornadasContinuas() : "1");

        mLinearHosResume.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.HOS_ITEM);

        initialize();
    }

    @Override
    public void onClick(View view) {
        // Only the add button is handled; it opens HosFragment through the base class's
        // navigation.
        switch (view.getId()) {
            case R.id.fabAddHos:
                goToFragment(HosFragment.newInstance());
                break;
            default:
                break;
        }
    }

}
