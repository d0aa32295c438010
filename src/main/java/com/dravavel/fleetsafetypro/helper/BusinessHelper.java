/*
 * Static business rules for trips, shared across the app. buildSummary reads alert counts and
 * stored locations from Database and writes scores, end time, duration and distance into a Travel.
 * For those values it goes through calculateScore, calculateFinalScore, getTotalTime and
 * getTravelDistance; penalties come from per-user preferences read by getDiscount. finishTravel
 * records an HOS stop event through buildHosEvent and saveHosEvent, removes the trip and
 * connection keys from preferences, clears notifications and saves the travel. The other helpers
 * validate form input, estimate fuel use, convert speeds and build unique ids. mYearToSecond is
 * the shared date format for the stored time strings.
 */
package com.dravavel.fleetsafetypro.helper;

import android.content.Context;
import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.model.AlertType;
import com.dravavel.fleetsafetypro.model.HosType;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusinessHelper {

    /**
     * Stored startTime and endTime strings must follow dd/MM/yyyy HH:mm:ss; otherwise parsing
     * fails and validateTravel returns false while getTotalTime returns null.
     */
    public static DateFormat mYearToSecond = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    //metros a kilometros
    public static float getTravelDistance(List<Location> locations){
        // Sums straight-line distances between consecutive points with Location.distanceTo, in
        // metres, then divides by 1000. The loop starts by comparing the first point with itself,
        // which adds 0. Example: A–B 300 m and B–C 450 m give 0 + 300 + 450 = 750 m, returned as
        // 0.75. A null list or one with fewer than two points returns 0.
        float totalDistance = 0;

        if (locations!=null && locations.size()>1) {
            Double lastLat = locations.get(0).latitud;
            Double lastLng = locations.get(0).longitud;

            for (Location location : locations) {
                Double lat = location.latitud;
                Double lng = location.longitud;

                android.location.Location loc1 = BusinessHelper.getLocationFromLatLng(lastLat,lastLng);
                android.location.Location  loc2= BusinessHelper.getLocationFromLatLng(lat,lng);

                totalDistance = totalDistance + loc1.distanceTo(loc2);

                lastLat = lat;
                lastLng = lng;
            }
            totalDistance = totalDistance / 1000;
        }

        return totalDistance;
    }

    //kilometros
    public static float getTravelDistance(Location start, Location end){
        // Gives only the direct distance between the two points, ignoring any route between them;
        // 1500 m returns 1.5, and a null endpoint returns 0.
        float totalDistance = 0;

        if (start!=null && end!=null) {
            Double lastLat = start.latitud;
            Double lastLng = start.longitud;

            Double lat = end.latitud;
            Double lng = end.longitud;

            android.location.Location loc1 = BusinessHelper.getLocationFromLatLng(lastLat,lastLng);
            android.location.Location  loc2 = BusinessHelper.getLocationFromLatLng(lat,lng);

            totalDistance = loc1.distanceTo(loc2);

            totalDistance = totalDistance / 1000;
        }

        return totalDistance;
    }


    /**
     * Builds a Location holding only coordinates so that distanceTo can be used; the Double
     * arguments are unboxed, so a null latitude or longitude throws NullPointerException.
     */
    public static android.location.Location getLocationFromLatLng(Double lat, Double lng){
        android.location.Location loc = new android.location.Location("");
        loc.setLatitude(lat);
        loc.setLongitude(lng);

        return loc;
    }

    /**
     * Fills the travel's fields in place and does not save them; finishTravel's updateTravel is
     * one way the caller persists them. Order matters: each per-type score exists before
     * calculateFinalScore combines them, and endTime is set to now before getTotalTime parses it.
     */
    public static void buildSummary(Travel travel, User user) {
        int speedCount = Database.mAlertDao.getAlertCount(travel.id, AlertType.TYPE_EXCESO_VELOCIDAD);
        int accelerationCount = Database.mAlertDao.getAlertCount(travel.id, AlertType.TYPE_ACELERACION_BRUSCA);
        int brakingCount = Database.mAlertDao.getAlertCount(travel.id, AlertType.TYPE_FRENADA_BRUSCA);
        int turnCount = Database.mAlertDao.getAlertCount(travel.id, AlertType.TYPE_GIRO_BRUSCO);
        int drivingCount = Database.mAlertDao.getAlertCount(travel.id, AlertType.TYPE_EXCESO_MANEJO);

        travel.scoreMaxSpeed = BusinessHelper.calculateScore(speedCount, AlertType.TYPE_EXCESO_VELOCIDAD, user.id);
        travel.scoreAcceleration = BusinessHelper.calculateScore(accelerationCount, AlertType.TYPE_ACELERACION_BRUSCA, user.id);
        travel.scoreTurn = BusinessHelper.calculateScore(turnCount, AlertType.TYPE_GIRO_BRUSCO, user.id);
        travel.scoreBraking = BusinessHelper.calculateScore(brakingCount, AlertType.TYPE_FRENADA_BRUSCA, user.id);
        travel.scoreDriving = BusinessHelper.calculateScore(drivingCount, AlertType.TYPE_EXCESO_MANEJO, user.id);
        // In the combined average the turn slot receives the constant 100, so scoreTurn is only
        // stored on the travel.
        travel.scoreGeneral = BusinessHelper.calculateFinalScore(travel, speedCount,accelerationCount,brakingCount,turnCount,drivingCount
                ,travel.scoreMaxSpeed
                ,travel.scoreAcceleration
                ,travel.scoreDriving
                ,travel.scoreBraking, 100);

        //Fecha Hora de Fin del Travel
        travel.endTime = BusinessHelper.mYearToSecond.format(new Date());
        travel.totalTime = BusinessHelper.getTotalTime(travel);
        // The distance covers every location stored for this travel and is formatted by
        // StringHelper.floatFormat.
        travel.totalDistance = StringHelper.floatFormat(BusinessHelper.getTravelDistance(BusinessHelper.getLastLocationsTravel(travel)));
    }

    /**
     * Records the HOS stop event with the current time first, then removes the trip and connection
     * keys and notifications, and finally writes the whole travel with updateTravel.
     */
    public static void finishTravel(Context context, Travel travel) {
        //generar evento de fin en HOS pero sin contabilizar la demora de conexión con elm
        BusinessHelper.buildHosEvent(HosType.HOS_STOP_DRIVING, false);

        //Quitamos Filtro para que se pueda detectar un nuevo viaje
        StorageHelper.getInstance().remove("travel");
        StorageHelper.getInstance().remove("RUNNING");

        //Finalizamos conexión ELM
        StorageHelper.getInstance().remove("OBDII_CONNECTED_KEY");
        StorageHelper.getInstance().remove("ELM_METRICS_KEY");

        //Removemos todas las notificaciones
        DeviceHelper.removeAllNotifications(context);

        //Update entire Travel
        Database.mTravelDao.updateTravel(travel);
    }

    /**
     * All three HOS preferences must be present and greater than 0; for example, values 480, 240
     * and 0 return false. Because && stops at the first false test, Integer.valueOf only parses
     * strings that are not empty, though a non-numeric value still throws NumberFormatException.
     */
    public static boolean haveParameters() {

        String laboralLeft = StorageHelper.getInstance().getPreferences("hos.horas.jornada.laboral");
        String driveTimeLeft = StorageHelper.getInstance().getPreferences("hos.minutos.manejo.diario.continuo");
        String mandatoryRestLeft = StorageHelper.getInstance().getPreferences("hos.minutos.descanso.diario");

        return !StringHelper.isEmpty(laboralLeft) && Integer.valueOf(laboralLeft) > 0
                && !StringHelper.isEmpty(driveTimeLeft) && Integer.valueOf(driveTimeLeft) > 0
                && !StringHelper.isEmpty(mandatoryRestLeft) && Integer.valueOf(mandatoryRestLeft) > 0;
    }

    /**
     * When haveParameters is false, only a log line is written. Otherwise UserController's
     * employee and that employee's vehicle must not be null; the event gets a new id from
     * createUUID and a time picked by applyElmDelay, then is stored through saveHosEvent.
     */
    public static void buildHosEvent(int event, boolean applyElmDelay) {
        if(haveParameters()) {
            HosEvent hosEvent = new HosEvent();
            hosEvent.setAppId(Constantes.SAFETY_APP_ID);
            hosEvent.setEmpleadoId(UserController.getInstance().getEmployee().getId());
            hosEvent.setVehiculoId(UserController.getInstance().getEmployee().getVehiculo().getId());
            hosEvent.setUuid(BusinessHelper.createUUID(UserController.getInstance().getUser()));
            hosEvent.setType(event);

            if (applyElmDelay) {
                //Fecha y hora menos el tiempo de espera del elm
                hosEvent.setValue(StringHelper.getDelayTime(-1));
            } else {
                //Fecha y hora actual
                hosEvent.setValue(StringHelper.getTime());
            }

            saveHosEvent(hosEvent);

            Logtrack.e("ERROR", "Generando evento: " + HosType.printEvent(event) + " con FechaHora " + hosEvent.getValue());
        } else{
            Logtrack.e("ERROR", "No posee parámetros para trabajar con HOS");
        }
    }

    /**
     * The new row id is copied onto the event only when addEvent returns a positive id.
     */
    public static void saveHosEvent(HosEvent hosEvent) {
        long hosEventId = Database.mHosDao.addEvent(hosEvent);

        if(hosEventId > 0) {
            Logtrack.e("ERROR", "Evento generado Ok internamente");
            hosEvent.setId(hosEventId);
        }
    }

    public static void removeFilter(boolean isNewFilter) {
        //Quitamos Filtro para que se pueda detectar un nuevo viaje
        StorageHelper.getInstance().remove("travel");
    }

    /**
     * Both times are parsed with mYearToSecond, and their difference in milliseconds is compared
     * with ONE_MINUTE. A null or unparseable time makes the travel invalid instead of throwing.
     */
    public static boolean validateTravel(Travel travel) {
        try {
            long endTime = BusinessHelper.mYearToSecond.parse(travel.endTime).getTime();
            long startTime = BusinessHelper.mYearToSecond.parse(travel.startTime).getTime();

            //El viaje debe durar al menos 60 segundos
            return endTime - startTime >= Constantes.ONE_MINUTE;
        } catch (Exception e) {
            return false;
        }
    }

    public static List<Location> getLastLocationsTravel(Travel travel) {
        // Returns the DAO's list for this travel id as is; getTravelDistance treats null or a
        // single point as 0.
        List<Location> locations = Database.mLocationDao.getLocationsByTravel(travel.id);

        return locations;
    }

    /**
     * Returns null when either time is missing or unparseable; buildSummary sets endTime just
     * before calling this.
     */
    public static String getTotalTime(Travel travel) {
        String totalTime = null;

        try {
            Date dateEnd = BusinessHelper.mYearToSecond.parse(travel.endTime);
            Date dateStart = BusinessHelper.mYearToSecond.parse(travel.startTime);

            totalTime = StringHelper.stringTotalTime(dateEnd, dateStart);
        } catch (Exception e) { /* ignore */ }

        return totalTime;
    }

    /**
     * Types without a case, including the turn alert, map to na_title.
     */
    public static String getDescriptionByAlert(int alertType, Context context) {
        switch (alertType) {
            case AlertType.TYPE_INICIO_VIAJE:
                return context.getString(R.string.travel_start);
            case AlertType.TYPE_FIN_VIAJE:
                return context.getString(R.string.travel_end);
            case AlertType.TYPE_EXCESO_VELOCIDAD:
                return context.getString(R.string.speeding_title);
            case AlertType.TYPE_ACELERACION_BRUSCA:
                return context.getString(R.string.acceleration_title);
            case AlertType.TYPE_EXCESO_MANEJO:
                return context.getString(R.string.driving_title);
            case AlertType.TYPE_FRENADA_BRUSCA:
                return context.getString(R.string.braking_title);
            case AlertType.TYPE_PANIC_BUTTON:
                return context.getString(R.string.sos_title);
            case AlertType.TYPE_ENTER_GEOFENCE:
                return context.getString(R.string.enter_geofence);
            case AlertType.TYPE_EXIT_GEOFENCE:
                return context.getString(R.string.exit_geofence);
            default:
                return context.getString(R.string.na_title);
        }
    }

    //% Descuento
    public static int calculateScore(int alertCount, int alertType, String userId) {
        // The count is capped at 10, and each counted alert costs getPenalty points. So the score
        // is 100 − min(count, 10) × discount × 10, with a floor of 0. Example: 3 speeding alerts
        // with the default discount 1 give 100 − 30 = 70; 12 alerts are capped at 10 and give 0.
        final int BASE_SCORE = 100;

        int discount = (alertCount > 10) ? 10 : alertCount; //limite de descuento
        int penalty = discount * BusinessHelper.getPenalty(alertType, userId); //Define penalización
        int finalScore = BASE_SCORE - penalty;

        //El score mínimo es de 0
        if(finalScore < 0) {
            finalScore = 0;
        }

        return finalScore;
    }

    public static int getPenalty(int alertType, String userId) {
        // Scales the per-user discount by 10, so a discount of 2 costs 20 points per alert.
        int singleTypePenalty = BusinessHelper.getDiscount(alertType, userId) * 10;

        return singleTypePenalty;
    }

    private static int getDiscount(int alertType, String userId) {
        // Reads ALERT_PREF_SCORE_<kind>_<userId> from preferences, defaulting to "1"; a stored
        // non-numeric value makes Integer.valueOf throw. Types without a case, such as panic or
        // geofence, give 0.
        int discount = 0;

        switch (alertType) {
            case AlertType.TYPE_EXCESO_VELOCIDAD:
                discount = Integer.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_SPEED_" + userId, "1")); //1 es el desc x def
                break;
            case AlertType.TYPE_ACELERACION_BRUSCA:
                discount = Integer.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_ACCELERATION_" + userId, "1"));
                break;
            case AlertType.TYPE_EXCESO_MANEJO:
                discount = Integer.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_DRIVING_" + userId, "1"));
                break;
            case AlertType.TYPE_FRENADA_BRUSCA:
                discount = Integer.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_BRAKING_" + userId, "1"));
                break;
            case AlertType.TYPE_GIRO_BRUSCO:
                discount = Integer.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SCORE_TURN_" + userId, "1"));
                break;
            default:
                discount = 0;
                break;
        }

        return discount;
    }

    /**
     * Averages the five scores with integer division, then subtracts discount × count for each
     * type. These counts are not capped and don't use the ×10 factor from calculateScore; the
     * result has a floor of 0. Example: scores 70, 100, 100, 100, 100 give 470 / 5 = 94; 3
     * speeding alerts at discount 1 then give 94 − 3 = 91.
     */
    public static int calculateFinalScore(Travel travel, int speedingCount, int accelerationCount, int brakingCount, int turningCount, int drivingCount, int scoreMaxSpeed, int scoreAcceleration,
                                          int scoreDriving, int scoreBraking, int scoreTurn) {
        int mountWithoutPenalization = (scoreMaxSpeed + scoreAcceleration + scoreBraking + scoreDriving + scoreTurn) / 5;

        //descuento aplicado de acuerdo al tipo de alerta
        int penalization = (getDiscount(AlertType.TYPE_EXCESO_VELOCIDAD, String.valueOf(travel.userId)) * speedingCount)
                + (getDiscount(AlertType.TYPE_ACELERACION_BRUSCA, String.valueOf(travel.userId)) * accelerationCount)
                + (getDiscount(AlertType.TYPE_FRENADA_BRUSCA, String.valueOf(travel.userId)) * brakingCount)
                + (getDiscount(AlertType.TYPE_GIRO_BRUSCO, String.valueOf(travel.userId)) * turningCount)
                + (getDiscount(AlertType.TYPE_EXCESO_MANEJO, String.valueOf(travel.userId)) * drivingCount);

        int finalScore = mountWithoutPenalization - penalization;

        if(finalScore < 0) {
            finalScore = 0;
        }

        return finalScore;
    }

    public static int getIntSpeed(double speed) {
        // Uses the same 3.6 scaling as getKmsSpeed, truncated toward zero: 12.5 gives 45.0, so 45;
        // 12.3 gives 44.28, so 44.
        return Double.valueOf(3.6 * speed).intValue();
    }

    //Conversión de Y=(3.6 x X)
    public static double getKmsSpeed(double speed) {
        // 3.6 is the factor that turns metres per second into kilometres per hour.
        return 3.6 * speed;
    }

    //Cálculo por Intevalo en Segundos
    public static long diffSeconds(Location location1, Location location2) {
        // Uses its own formatter instead of the shared one. The result is location2 minus
        // location1 in whole seconds, negative if location2 is earlier; 10:00:00 to 10:01:30 gives
        // 90. A null or unparseable fechaHora returns 0.
        long diffSeconds = 0;

        try {
            SimpleDateFormat yearToSecond = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            long loc1 = yearToSecond.parse(location2.fechaHora).getTime();
            long loc2 = yearToSecond.parse(location1.fechaHora).getTime();

            diffSeconds = (loc1 - loc2) / 1000;
        } catch (Exception e) { /* something goes wrong */ }

        return diffSeconds;
    }

    public static void stopTrackService(Context context) {
    }

    //region Control Gasto de Combustible
    private static final String NUMBERS_PATTERN = "[0-9]+";

    private static Pattern pattern;

    private static Matcher matcher;

    /**
     * matches() requires the whole string to be digits, so "12a" and "-5" fail; a null value
     * throws.
     */
    public static boolean validateNumbers(String value) {
        pattern = Pattern.compile(NUMBERS_PATTERN);
        matcher = pattern.matcher(value);

        return matcher.matches();
    }

    /**
     * Inclusive at both ends: with 5 to 30, both 5 and 30 pass and 31 fails. Integer.valueOf
     * throws on text that isn't an int, including digit strings beyond int range, which is why
     * validateForm calls validateNumbers first.
     */
    public static boolean validateRange(String value, int minimum, int maximum) {
        if (StringHelper.isEmpty(value)) { return false; }

        int value2check = Integer.valueOf(value);

        return value2check <= maximum && value2check >= minimum;
    }

    public static String getFuelConsummed(User user, String kilometros, Context context) {
        //Tipo de consumo
        String oil = StorageHelper.getInstance().getPreferences("PREF_OIL_" + user.id, "20");
        // Divides kilometres by the user's stored oil value, defaulting to "20"; a parse failure
        // yields the localized na text. The result is then cut to three characters: 150 / 20 = 7.5
        // stays "7.5", while 125 / 20 = 6.25 becomes "6.2".
        String gasto = null;

        try {
            gasto = String.valueOf(Double.valueOf(kilometros) / Integer.valueOf(oil));
        } catch (Exception e) {
            gasto = context.getString(R.string.na);
        }

        if (!StringHelper.isEmpty(gasto) && gasto.length() > 3) {
            gasto = gasto.substring(0, 3);
        }

        return gasto;
    }

    public static int getScoreByFilter(long userId, int filter) {
        // filter is passed as the day offset to stringDateBeforeXDays, and offset 0 gives the end
        // of the window; the DAO's getAvgScore returns the result for that user and range.
        String startDate = StringHelper.stringDateBeforeXDays(filter);
        String endDate = StringHelper.stringDateBeforeXDays(0);

        return Database.mTravelDao.getAvgScore(userId, startDate, endDate);
    }
    //endregion

    //region UUID
    public static String createUUID(User user) {
        // Joins app id, user id, a random 0–999 and the current epoch milliseconds with no
        // separators or padding. The parts can't be split back apart, and uniqueness relies on the
        // time plus the random part.
        int random = (new Random()).nextInt(1000);

        return String.valueOf(Constantes.SAFETY_APP_ID) + user.id + String.valueOf(random) + String.valueOf(System.currentTimeMillis());
    }
    //endregion

    //region Severity Random
    public static int severityRandom() {
        // nextInt(10) yields 0 to 9; only 7, 8 and 9 map to 1, so about 3 calls in 10 return 1.
        int severity = (new Random()).nextInt(10);
        return severity > 6 ? 1 : 0;
    }
    //endregion
}
