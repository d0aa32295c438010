/*
 * Static helpers that turn raw strings, numbers and dates into display text and parse some of it
 * back. Most date methods build a new SimpleDateFormat on each call. The exception is
 * stringDateBeforeXDays, which reuses the shared yyyyMMdd formatter mSdf. Parsing helpers do not
 * throw on bad input: they fall back to the input text, null, -1 or a caller-given placeholder.
 * validarEmail also shows a DialogHelper message before it returns false.
 */
package com.dravavel.fleetsafetypro.helper;

import android.app.Activity;
import android.content.Context;

import com.dravavel.fleetsafetypro.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * Compact yyyyMMdd formatter; being private, it is used only by stringDateBeforeXDays.
     */
    private static final SimpleDateFormat mSdf = new SimpleDateFormat("yyyyMMdd");

    private static final String PASSWORD_PATTERN = "^[a-zA-Z0-9]*$";

    /**
     * Null and zero-length count as empty, but whitespace-only text does not.
     */
    public static boolean isEmpty(String text){
        return text == null || text.length()==0;
    }

    /**
     * Null becomes an empty string; any other text has its surrounding whitespace trimmed.
     */
    public static String getValue(String text){
        return (text == null) ?"":text.trim();
    }

    /**
     * Null or empty gives "N/A", but a whitespace-only string is not empty for isEmpty and trims
     * down to "".
     */
    public static String applyFormat(String text){
        return isEmpty(text)?"N/A":text.trim();
    }

    public static String getValue(int number){
        return (number==0)? "0" : String.valueOf(number);
    }

    /**
     * Subtracts aDate from deDate and keeps only the hour-of-day and minute parts, so whole days
     * drop out and seconds are truncated: 26 h 5 min gives "02:05".
     */
    public static String stringTotalTime(Date deDate, Date aDate){

        long total = deDate.getTime()-aDate.getTime();
        int minutes = (int) ((total / (1000*60)) % 60);
        int hours   = (int) ((total / (1000*60*60)) % 24);
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Subtracts stop from start, takes hours modulo 24, then splits what is left into minutes and
     * seconds: 3,725,000 ms gives "01:02:05".
     */
    public static String differenceTime(Date dateStart, Date dateStop)
    {

        //milliseconds
        long different = dateStart.getTime()-dateStop.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;

        long elapsedHours = different / hoursInMilli % 24;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        return String.format("%02d:%02d:%02d", elapsedHours,elapsedMinutes,elapsedSeconds);
    }

    /**
     * Formats with one decimal in the default locale, then turns any comma into a dot, so a
     * decimal-comma locale's "3,5" becomes "3.5".
     */
    public static String floatFormat(float number){
        return String.format("%.1f",number).replace(",",".");
    }

    public static String toString(long value){
        return String.valueOf(value);
    }

    /**
     * Zero or negative input gives "0"; otherwise milliseconds are cut to whole minutes, so 119999
     * gives "1".
     */
    public static String longToMinutes(long time){

        if (time <= 0) return "0";
        else {
            return String.valueOf((time / 1000) / 60);
        }
    }

    private static Pattern pattern;
    private static Matcher matcher;
    /**
     * Local part of letters, digits, _, - and +, with optional dot-separated segments that may not
     * contain +; domain labels joined by dots, ending in an alphabetic label of at least two
     * letters.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Compiles EMAIL_PATTERN on each call and stores the pattern and matcher in the static fields;
     * matches() requires the whole string to fit. validarEmail screens out null and empty input
     * before calling this.
     */
    public static boolean validateEmail(String email) {
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Emptiness is checked before format, so the user gets the more specific message; each failure
     * shows one OK dialog from a string resource and returns false.
     */
    public static boolean validarEmail(String email,Activity activity){

        if(isEmpty(email)){
            DialogHelper.showOkMessage(activity, activity.getResources().getString(R.string.form_empty_email));
            return false;
        }

        if(!validateEmail(email)){
            DialogHelper.showOkMessage(activity, activity.getResources().getString(R.string.form_invalid_email));
            return false;
        }

        return true;

    }

    /**
     * Today on the device calendar moved back by days, formatted yyyyMMdd; a negative argument
     * moves forward instead.
     */
    public static String stringDateBeforeXDays(int days) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        Date daysbefore = calendar.getTime();

        return mSdf.format(daysbefore);
    }

    /**
     * Same shift as stringDateBeforeXDays, but in the dd/MM/yyyy display layout.
     */
    public static String stringDateBeforeXDaysFormat(int days) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        Date daysbefore = calendar.getTime();

        return sdf.format(daysbefore);
    }


    /**
     * Splits whole minutes into hours and remainder, so "135" gives "02:15". Null or non-numeric
     * text throws inside the try and returns naStr.
     */
    public static String minutesToHours(String runningTime, String naStr) {
        try {
            int timeInMin = Integer.parseInt(runningTime);

            int hr = timeInMin / 60;
            int min = timeInMin % 60;
            return String.format("%02d:%02d", hr, min);
        } catch (Exception ex) {

        }
        return naStr;
    }

    /**
     * Converts yyyy-MM-dd to dd/MM/yyyy. Unparseable input comes back unchanged, and text after a
     * valid date is ignored by parse.
     */
    public static String formatDate(String date) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat desireFormat = new SimpleDateFormat("dd/MM/yyyy");

        String outdate = "";

        try {
            Date date_ = serverFormat.parse(date);
            outdate = desireFormat.format(date_);
        } catch (ParseException e) {
            outdate=date;
        }
        return outdate;
    }

    /**
     * Every "T" is replaced by a space before parsing, so ISO-style and space-separated timestamps
     * both parse. On failure the replaced string is returned, not the original.
     */
    public static String formatFromServerDate(String date){
        String nDate = date.replace("T"," ");
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat desireFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        String outdate = "";

        try {
            Date date_ = serverFormat.parse(nDate);
            outdate = desireFormat.format(date_);
        } catch (ParseException e) {
            outdate=nDate;
        }
        return outdate;
    }

    /**
     * Keeps the last slash-separated part of the default zone ID, so a region/city ID yields only
     * the city part. An ID without a slash comes back whole, and the full ID is also the fallback
     * if the split throws.
     */
    public static String getTimeZone() {
        String timezone="";
        try{
            timezone =TimeZone.getDefault().getID().split("\\/")[TimeZone.getDefault().getID().split("\\/").length-1];
        }catch (Exception ex){
            timezone = TimeZone.getDefault().getID();
        }
        return timezone;
    }

    public static String timeFromDateTime(String dateTime,Context context) {

        // yyyy-MM-dd HH:mm:ss

        if(isEmpty(dateTime) || dateTime.length()!=19) return context.getString(R.string.na);

        // Characters 11 to 15 are the HH:mm part of that 19-character layout; any other length
        // gives the na string resource.
        return dateTime.substring(11,16);
    }

    public static String today(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }

    /**
     * Current moment in dd/MM/yyyy HH:mm:ss, the same layout that getDateFromString and
     * dateToMillis parse.
     */
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String getTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Adds seconds to now and formats the result through getTime(Date).
     */
    public static String getDelayTime(int seconds) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.SECOND, seconds);
        Date delay = calendar.getTime();

        return getTime(delay);
    }

    /**
     * Returns null rather than throwing when the text does not parse as dd/MM/yyyy HH:mm:ss.
     */
    public static Date getDateFromString(String dateString){

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            return df.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Any exception, including one from null input, yields -1.
     */
    public static long dateToMillis(String dateString){
        try {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return df.parse(dateString).getTime();
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * Two decimals with at least one integer digit, using the default locale's separator: 5 gives
     * "5.00" and 0.456 gives "0.46".
     */
    public static String doubleFormat(double input){
        return new DecimalFormat("#0.00").format(input);
    }
}
