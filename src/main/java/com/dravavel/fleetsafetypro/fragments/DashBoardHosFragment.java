/*
 * Shows three hours-of-service countdowns for the signed-in employee (working day, driving and
 * break), each as a progress bar plus an HH:MM:SS label of time left. initialize binds the views,
 * stops if there is no valid employee, then calls loadCountDowns. loadCountDowns reads the three
 * allowances from stored preferences and finds the employee's last HOS event.
 * setupCountDownsByActualEvent then builds any missing timer, seeded with time already spent, and
 * starts or cancels each timer according to that event. Every timer keeps its own elapsed count
 * and, once per second, redraws its bar through calculatePercentage and its label through
 * refreshTimeLeft.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.utils.Logtrack;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.persistence.Database;

import java.util.List;

public class DashBoardHosFragment extends BaseFragment {

    /**
     * Set by initialize from UserController. Every database query here uses its id, so it must be
     * non-null before loadCountDowns or calculateAccumulatedTime run.
     */
    public Empleado mEmployee;

    public TextView mTxtWorkingDayTimeLeft;
    public TextView mTxtDrivingTimeLeft;
    public TextView mTxtBreakTimeLeft;

    private ProgressBar mPbWorkingDay;
    private ProgressBar mPbDriving;
    private ProgressBar mPbBreak;

    /**
     * Allowances in milliseconds, filled by setTotalTimesMillis from preferences. They stay 0
     * while the matching preference is missing or empty.
     */
    private long mWorkingDayMillis;
    private long mDrivingMillis;
    private long mBreakingMillis;

    /**
     * Bars count down from these percentages as time is spent.
     */
    private int mWorkingDayInitialPercent = 100;
    private int mDrivingInitialPercent = 100;
    private int mBreakInitialPercent = 100;

    /**
     * Null until setupCountDownsByActualEvent builds them. After that the same objects are only
     * cancelled and restarted, and are never rebuilt while non-null.
     */
    private CountDownTimer mCountDownWorkingDay;
    private CountDownTimer mCountDownDriving;
    private CountDownTimer mCountDownBreak;

    public DashBoardHosFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hos, container, false);
    }
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initialize(){

        // These flags show the dashboard over the lock screen, dismiss the keyguard, turn the
        // screen on, keep it on, and dim what lies behind the window.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Views are looked up in the activity's hierarchy, so the fragment layout must already be
        // attached when initialize runs.
        mPbWorkingDay = getActivity().findViewById(R.id.pbWorkingDay);
        mPbDriving = getActivity().findViewById(R.id.pbDriving);
        mPbBreak = getActivity().findViewById(R.id.pbBreak);

        mTxtWorkingDayTimeLeft = getActivity().findViewById(R.id.workingDayTimeLeft);
        mTxtDrivingTimeLeft = getActivity().findViewById(R.id.drivingTimeLeft);
        mTxtBreakTimeLeft = getActivity().findViewById(R.id.breakTimeLeft);

        mEmployee = UserController.getInstance().getEmployee();

        // A missing employee or an id of 0 or less ends the activity. Returning here keeps
        // loadCountDowns from querying with no employee.
        if(mEmployee == null || mEmployee.getId() <= 0){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_employee_information), Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }


        loadCountDowns();
    }

    /**
     * actualEvent is the type of the employee's last HOS event, or 0 when there is none. It
     * decides which of the three timers run after they are built.
     */
    private void setupCountDownsByActualEvent(int actualEvent){
        if(mCountDownWorkingDay == null){
            // Working-day elapsed time is measured from the employee's first HOS_START event and
            // capped at the allowance. For example, an 8 h allowance with the start 10 h ago gives
            // 28,800,000 ms elapsed and 0 %. With no start event, the bar stays at 100 % and the
            // label shows the full allowance.
            long elapsedWorkingDay = mWorkingDayMillis;
            long lastWorkingDayTime = 0;
            int workingDayPercentage = mWorkingDayInitialPercent;

            HosEvent hosEvent = Database.mHosDao.getFirstHosEventByType(mEmployee.getId(), HosType.HOS_START);

            if(hosEvent != null){
                long millis = this.calculateElapsedTime(hosEvent.getValue());

                // A start time in the future gives a negative value here. calculatePercentage and
                // getTimeLeft both treat that as nothing elapsed.
                if(millis < elapsedWorkingDay){
                    elapsedWorkingDay = millis;
                }

                workingDayPercentage = calculatePercentage(mWorkingDayInitialPercent, mWorkingDayMillis, elapsedWorkingDay);

                lastWorkingDayTime = elapsedWorkingDay;
            }

            mCountDownWorkingDay = this.createCountDown(mWorkingDayMillis, mPbWorkingDay, workingDayPercentage, mTxtWorkingDayTimeLeft, lastWorkingDayTime);
        }
        if(mCountDownBreak == null){
            // Break time is the sum of all paired start/stop break intervals, capped at the
            // allowance. For example, a 30 min allowance with 10 min taken gives 100 - 60,000 /
            // 1,800 = 67 %.
            long realTotalTimeBreak = calculateAccumulatedTime(HosType.HOS_START_BREAK, HosType.HOS_STOP_BREAK);

            long elapsedBreak = mBreakingMillis;
            if(realTotalTimeBreak < elapsedBreak){
                elapsedBreak = realTotalTimeBreak;
            }

            int breakPercentage = calculatePercentage(mBreakInitialPercent, mBreakingMillis, elapsedBreak);

            mCountDownBreak = this.createCountDown(mBreakingMillis, mPbBreak, breakPercentage, mTxtBreakTimeLeft, elapsedBreak);
        }
        if(mCountDownDriving == null){
            // Driving follows the same pattern as break, summing
            // HOS_START_DRIVING/HOS_STOP_DRIVING intervals.
            long realTotalTimeDriving = calculateAccumulatedTime(HosType.HOS_START_DRIVING, HosType.HOS_STOP_DRIVING);

            long elapsedDriving = mDrivingMillis;
            if(realTotalTimeDriving < elapsedDriving){
                elapsedDriving = realTotalTimeDriving;
            }

            int drivingPercentage = calculatePercentage(mDrivingInitialPercent, mDrivingMillis, elapsedDriving);

            Logtrack.e("ERROR", "Creando CountDownDriving");

            mCountDownDriving = this.createCountDown(mDrivingMillis, mPbDriving, drivingPercentage, mTxtDrivingTimeLeft, elapsedDriving);
        }

        // start() restarts the platform countdown from the full allowance, but each timer keeps
        // its own seeded elapsedMillis, so the label resumes from time already spent. The working
        // day runs after any listed event. Driving runs only after a driving start, and break only
        // after a break start. Event 0 and any unlisted type leave the timers untouched.
        switch(actualEvent){
            case 0:
                //NO EVENT
                break;
            case HosType.HOS_START:
                //WORKING DAY START
                if(mCountDownWorkingDay != null){
                    mCountDownWorkingDay.cancel();
                    mCountDownWorkingDay.start();

                }
                if(mCountDownDriving != null){
                    mCountDownDriving.cancel();
                }
                if(mCountDownBreak != null){
                    mCountDownBreak.cancel();
                }
                break;
            case HosType.HOS_START_DRIVING:
                //DRIVING START
                if(mCountDownWorkingDay != null){
                    mCountDownWorkingDay.cancel();
                    mCountDownWorkingDay.start();

                }
                if(mCountDownDriving != null){
                    mCountDownDriving.cancel();
                    mCountDownDriving.start();
                }
                if(mCountDownBreak != null){
                    mCountDownBreak.cancel();
                }
                break;
            case HosType.HOS_START_BREAK:
                //BREAK START
                if(mCountDownWorkingDay != null){
                    mCountDownWorkingDay.cancel();
                    mCountDownWorkingDay.start();
                }
                if(mCountDownBreak != null){
                    mCountDownBreak.cancel();
                    mCountDownBreak.start();
                }
                if(mCountDownDriving != null){
                    mCountDownDriving.cancel();
                }
                break;
            // After a stop event only the working-day timer runs. Driving and break freeze at
            // their last shown values.
            case HosType.HOS_STOP_DRIVING:
            case HosType.HOS_STOP_BREAK:
                //DRIVING OR BREAK FINISH
                if(mCountDownWorkingDay != null){
                    mCountDownWorkingDay.cancel();
                    mCountDownWorkingDay.start();
                }
                if(mCountDownDriving != null){
                    mCountDownDriving.cancel();
                }
                if(mCountDownBreak != null){
                    mCountDownBreak.cancel();
                }
                break;
        }
    }

    /**
     * Formats remaining time as zero-padded HH:MM:SS. For example, 5,025,000 ms left is 5,025 s,
     * giving 45 s, 83 min % 60 = 23, and 1 h, so the label reads "01:23:45". Hours wrap at 24
     * because of the % 24.
     */
    private void refreshTimeLeft(long totalMillis, long elapsedMillis, TextView timeLeft){
        long time = getTimeLeft(totalMillis, elapsedMillis);
        long seconds = time  / 1000  % 60 ;
        long minutes = time / (60 * 1000) % 60;
        long hours   = time / (60 * 60 * 1000) % 24;

        String stringHour = String.valueOf(hours);
        String stringMin = String.valueOf(minutes);
        String stringSec = String.valueOf(seconds);

        if(stringHour.length() == 1){
            stringHour = "0"+hours;
        }
        if(stringMin.length() == 1){
            stringMin = "0"+minutes;
        }
        if(stringSec.length() == 1){
            stringSec = "0"+seconds;
        }

        timeLeft.setText(stringHour+":"+stringMin+":"+stringSec);
    }

    /**
     * Replaces the break timer with a new one seeded at 100 % and zero elapsed. It shows the full
     * break allowance but is not started here.
     */
    public void reCreateBreakCounter(){
        long elapsedBreak = 0;
        mCountDownBreak = createCountDown(mBreakingMillis, mPbBreak, 100, mTxtBreakTimeLeft, elapsedBreak);
    }

    /**
     * Returns now minus the parsed date, in milliseconds.
     */
    private long calculateElapsedTime(String date){
        return System.currentTimeMillis() - StringHelper.dateToMillis(date);
    }

    /**
     * This preference is in hours and may use a decimal comma. For example, "8,5" becomes "8.5",
     * which is 30,600,000 ms. Text that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    private void setWorkingDayMillis(){
        String workingDay = (StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral"));
        if(workingDay != null && !StringHelper.isEmpty(workingDay)){
            workingDay = workingDay.replace(",", ".");
            Double workingDayDouble = Double.valueOf(workingDay);
            mWorkingDayMillis = (long) (workingDayDouble * 60 * 60 * 1000);
        }
    }

    /**
     * This preference is in whole minutes, so "540" gives 32,400,000 ms. The product is computed
     * in int before widening, so values above 35,791 minutes overflow.
     */
    private void setDrivingMillis(){
        String driving = (StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.total"));
        if(driving != null && !StringHelper.isEmpty(driving)){
            mDrivingMillis = Integer.valueOf(driving) * 60 * 1000;
        }
    }

    private void setBreakingMillis(){
        String breaking = (StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario"));
        if(breaking != null && !StringHelper.isEmpty(breaking)){
            mBreakingMillis = Integer.valueOf(breaking) * 60 * 1000;
        }
    }

    /**
     * Any allowance still at 0 shows a toast and finishes the activity. Earlier values are kept,
     * because each setter writes only when its preference is present.
     */
    private void setTotalTimesMillis(){
        setWorkingDayMillis();
        setDrivingMillis();
        setBreakingMillis();

        if(mWorkingDayMillis == 0 || mDrivingMillis == 0 || mBreakingMillis == 0){
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_parameters), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        return;
    }

    /**
     * The result is initValue minus elapsedMillis as a percentage of
     * secondaryLength, floored at 0. Example: an 8 h allowance with 2 h elapsed gives 100 -
     * 720,000 / 28,800 = 75. secondaryLength must be at least 1000 ms, or the divisor becomes 0.
     */
    private int calculatePercentage(int initValue, long secondaryLength, long elapsedMillis){
        if(elapsedMillis <= 0){
            return initValue;
        }

        // Dividing by 10 and by the total over 1000 yields elapsed as hundredths of the allowance.
        // Integer truncation happens at each step.
        int percentage = initValue - (int)(elapsedMillis/10)/((int)secondaryLength/1000);

        if(percentage < 0)
            percentage = 0;

        return percentage;
    }

    /**
     * Shows the starting state immediately but does not start the timer. elapsedMillis is the time
     * the count resumes from.
     */
    private CountDownTimer createCountDown(long totalMillis, ProgressBar pb, long percentage, TextView tv, final long elapsedMillis){

        // The long percentage is turned into an int through its string form. It lies in 0–100 when
        // it comes from calculatePercentage.
        pb.setProgress(Integer.valueOf(String.valueOf(percentage)));

        refreshTimeLeft(totalMillis, elapsedMillis, tv);

        // The timer counts down the full allowance and ticks every second. An anonymous class
        // cannot declare a constructor, so its fields are filled by init, which is chained right
        // after construction.
        return new CountDownTimer(totalMillis, 1000) {

            private ProgressBar pb;
            private long percentage;
            private TextView tvTimeLeft;
            private long elapsedMillis;

            private CountDownTimer init(long percentage, long elapsedMillis, long totalMillis, ProgressBar pb, TextView tvTimeLeft){
                this.percentage = percentage;
                this.elapsedMillis = elapsedMillis;
                this.pb = pb;
                this.tvTimeLeft = tvTimeLeft;

                return this;
            }

            // Progress follows elapsedMillis, which advances 1000 ms per tick, not
            // millisUntilFinished. Once it reaches totalMillis the timer stops at 00:00:00. When
            // counting starts partway through, this happens before onFinish would fire.
            public void onTick(long millisUntilFinished) {
                if(elapsedMillis >= totalMillis){
                    setFinishCountDown(this, pb, tvTimeLeft);
                }
                else {
                    elapsedMillis += 1000;
                    pb.setProgress(calculatePercentage(100, totalMillis, elapsedMillis));
                    refreshTimeLeft(totalMillis, elapsedMillis, tvTimeLeft);
                }
            }

            // This runs only if the countdown reaches its end before the elapsed count does, which
            // happens when counting starts from zero.
            public void onFinish() {
                pb.setProgress(0);
            }
        }.init(percentage, elapsedMillis, totalMillis, pb, tv);
    }

    /**
     * Cancels the timer, so onFinish does not run afterwards, and pins the bar and label at zero.
     */
    private void setFinishCountDown(CountDownTimer timer, ProgressBar pb, TextView tv){
        timer.cancel();
        pb.setProgress(0);
        tv.setText("00:00:00");

    }


    /**
     * Fetches events of both types and reads them in pairs: index i is a start and i+1 its stop.
     * This relies on the list alternating start/stop in time order. A trailing start with no stop
     * is closed at the current time from StringHelper.getTime. For example, 08:00–08:15 plus an
     * open 10:00 start at 10:20 totals 35 min, or 2,100,000 ms. An empty list gives 0.
     */
    public long calculateAccumulatedTime(int positiveType, int negativeType){
        List<HosEvent> hosPositiveEventList = Database.mHosDao.fetchAllEventsByTypes(mEmployee.getId(), positiveType, negativeType);
        long totalTime = 0;
        int size = hosPositiveEventList.size();
        // The index advances by two on each pass, one full start/stop pair.
        for(int i = 0; i < size; i++, i++){
            HosEvent start = hosPositiveEventList.get(i);
            HosEvent finish = new HosEvent();
            // Fewer than i+2 items means there is no element at i+1 to act as the stop.
            if(hosPositiveEventList.size() < i+2){
                //Start es el último que no tiene finish
                finish.setValue(StringHelper.getTime());
            }
            else{
                //Si tiene finish
                finish = hosPositiveEventList.get(i+1);
            }
            long startMillis = StringHelper.dateToMillis(start.getValue());
            long finishMillis = StringHelper.dateToMillis(finish.getValue());
            long timeDiff = finishMillis-startMillis;
            // Pairs whose stop is not after their start add nothing.
            if(timeDiff > 0){
                totalTime += timeDiff;
            }
        }
        return totalTime;
    }

    /**
     * The fields stay non-null, so a later loadCountDowns restarts these same timers instead of
     * rebuilding them.
     */
    public void stopCountDowns(){
        if(mCountDownDriving != null){
            mCountDownDriving.cancel();
        }

        if(mCountDownBreak != null){
            mCountDownBreak.cancel();
        }

        if(mCountDownWorkingDay != null){
            mCountDownWorkingDay.cancel();
        }
    }

    /**
     * Allowances must be loaded first, because building the timers reads them as totals and
     * divisors.
     */
    public void loadCountDowns(){
        setTotalTimesMillis();
        HosEvent hosEvent = Database.mHosDao.getLastHosEvent(mEmployee.getId());
        int actualHosEventType = (hosEvent != null)? hosEvent.getType() : 0;
        this.setupCountDownsByActualEvent(actualHosEventType);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Zero or negative elapsedMillis means nothing has elapsed.
     */
    private long getTimeLeft(long totalMillis, long elapsedMillis){
        if(elapsedMillis > 0){
            return totalMillis - elapsedMillis;
        }
        return totalMillis;
    }
}
