/*
 * Calls UserController and TravelController methods directly against the running server and checks
 * the parsed codes and fields. It covers login and password recovery, registration and profile
 * edits, employee and vehicle lookups, parameters and geofences, posting of travels, locations,
 * alerts and metrics, HOS work days, version checks and server failures. Each call goes through
 * the call helper, which turns a callback into one blocking result so a test reads in order.
 * Helpers that read or change the server's JSON data hold the server's monitor while they do it.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.request.FechaHoraRequest;
import com.dravavel.fleetsafetypro.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.GetGeocercasResponse;
import com.dravavel.fleetsafetypro.api.response.GetParametersResponse;
import com.dravavel.fleetsafetypro.api.response.LastMonthHosResumeResponse;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.api.response.PersistenceResponse;
import com.dravavel.fleetsafetypro.api.response.ValidateHosResponse;
import com.dravavel.fleetsafetypro.api.response.VehiclesResponse;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.TravelController;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Alerta;
import com.dravavel.fleetsafetypro.model.entity.Email;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.HosEvent;
import com.dravavel.fleetsafetypro.model.entity.HosResume;
import com.dravavel.fleetsafetypro.model.entity.Location;
import com.dravavel.fleetsafetypro.model.entity.Metrica;
import com.dravavel.fleetsafetypro.model.entity.MobileApp;
import com.dravavel.fleetsafetypro.model.entity.Parameter;
import com.dravavel.fleetsafetypro.model.entity.Travel;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.entity.VehicleEmployee;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The app's calls to the fleet's REST server as the program joins them: UserController or
 * TravelController, OkHttp, the server's stand-in, the parsed response.
 */
public class RestTest extends AppTest {

    /** One controller call; its parsed answer, or the HTTP code it failed with (as an Integer). */
    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<LTResponse<T>> request) throws Exception {
        // Completes with the response object on success or with the Integer code on failure, so
        // one future carries either kind.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        request.accept(new LTResponse<T>() {
            @Override
            public void onSuccess(T response, int code) {
                answer.complete(response);
            }

            @Override
            public void onFailure(IOException e, int code) {
                // Only the HTTP code is kept and the exception is dropped, so tests tell failures
                // apart by code alone.
                answer.complete(code);
            }
        });
        // The unchecked cast lets callers assign the result directly. If a failure code reaches a
        // caller expecting a response type, the caller gets a ClassCastException. The wait is
        // capped at 30 seconds, after which a TimeoutException fails the test.
        return (T) answer.get(30, TimeUnit.SECONDS);
    }

    private LoginResponse signIn(String email, String passwd) throws Exception {
        // Passes null for the name; only the email and password take part in login.
        return call(l -> UserController.getInstance().onLogin(new User(email, null, passwd), l));
    }

    /** The body of the last mail the server sent, as its addressee reads it. */
    private String lastMail() {
        synchronized (server) {
            JsonArray mails = server.data.getAsJsonArray("correos");
            // Reads the last entry of correos, so it throws if no mail has been sent yet.
            return mails.get(mails.size() - 1).getAsJsonObject().get("cuerpoEmail").getAsString();
        }
    }

    /**
     * Writes the value as a JSON tree, either at the top level when object is null or into the
     * named child object. For example, setData("versiones", "actual", 28) sets versiones.actual to
     * 28. A missing child makes getAsJsonObject return null, and add then throws.
     */
    private void setData(String object, String key, Object value) {
        synchronized (server) {
            JsonObject o = object == null ? server.data : server.data.getAsJsonObject(object);
            o.add(key, new Gson().toJsonTree(value));
        }
    }

    /**
     * Posts a travel with fixed ids (employee 101, vehicle 11, company 1, app 4) and the given
     * uuid, and requires 200. It copies the server id into apiId so later location, alert, update
     * and delete calls can refer to it.
     */
    private Travel postedTravel(String uuid) throws Exception {
        Travel travel = new Travel(1, "01/03/2026 10:00:00", "01/03/2026 10:00:00", uuid);
        travel.empleadoId = 101;
        travel.vehiculoId = 11;
        travel.empresaId = 1;
        travel.appId = 4;
        PersistenceResponse posted = call(l -> TravelController.getInstance().onPostTravel(travel, l));
        assertEquals(200, posted.getGenericResponse().getCodigo());
        travel.apiId = posted.getId();
        return travel;
    }

    @Test
    public void loginAnswersByAccountStateAndAResetPasswordConfirmsANewOne() throws Exception {
        UserController users = UserController.getInstance();
        LoginResponse ok = signIn("chofer@fleet.example", "clave1234");
        // Login codes: 200 with the user kept in UserController, 401 for a wrong password, 402 for
        // an account that is not active.
        assertEquals(200, ok.getResponse().getCodigo());
        assertEquals("Juan Perez", ok.getUser().userName);
        assertEquals("1", users.getUser().id);
        assertTrue(users.isUserLogged());
        LoginResponse wrong = signIn("chofer@fleet.example", "clave9999");
        assertEquals(401, wrong.getResponse().getCodigo());
        assertNotNull(wrong.getResponse().getMensaje());
        assertEquals(402, signIn("inactivo@fleet.example", "clave1234").getResponse().getCodigo());

        // forgot password: the mail brings a provisional one, a login with it answers 201
        assertEquals(400, this.<GenericResponse>call(l -> users.onRecoveryPassword(new User("nadie@fleet.example"), l)).getCodigo());
        // Recovery answers 400 for an unknown email and 200 for a known one; the known case mails
        // a provisional password.
        assertEquals(200, this.<GenericResponse>call(l -> users.onRecoveryPassword(new User("chofer@fleet.example"), l)).getCodigo());
        // The provisional password is taken as every digit in the mail body, so the body must
        // contain no other digits.
        String provisoria = lastMail().replaceAll("\\D", "");
        LoginResponse provisional = signIn("chofer@fleet.example", provisoria);
        // Code 201 means a provisional password was used; the returned user carries it in
        // claveProvisoria for the confirmation step.
        assertEquals(201, provisional.getResponse().getCodigo());
        User user = provisional.getUser();
        assertEquals(provisoria, user.claveProvisoria);
        User forged = new User("chofer@fleet.example", null, "nueva5678");
        forged.claveProvisoria = "1";
        // A confirmation with the wrong provisional password is refused with 403, even though the
        // email is valid.
        assertEquals(403, this.<LoginResponse>call(l -> users.onConfirmRecoveryPassword(forged, l)).getResponse().getCodigo());
        user.passwd = "nueva5678";
        // The user from the 201 answer already holds the right provisional password, so only
        // passwd has to change.
        assertEquals(200, this.<LoginResponse>call(l -> users.onConfirmRecoveryPassword(user, l)).getResponse().getCodigo());
        assertEquals(200, signIn("chofer@fleet.example", "nueva5678").getResponse().getCodigo());
        // After the change only the new password works; both the old one and the provisional one
        // answer 401.
        assertEquals(401, signIn("chofer@fleet.example", "clave1234").getResponse().getCodigo());
        assertEquals(401, signIn("chofer@fleet.example", provisoria).getResponse().getCodigo());
    }

    @Test
    public void accountIsRegisteredActivatedEditedAndKeepsItsToken() throws Exception {
        UserController users = UserController.getInstance();
        User nueva = new User("marta@fleet.example", "Marta Ruiz", "secreta9");
        assertEquals(200, this.<LoginResponse>call(l -> users.onRegistration(nueva, l)).getResponse().getCodigo());
        // Registering the same email twice answers 400, and the new account cannot log in (402)
        // until it is activated.
        assertEquals(400, this.<LoginResponse>call(l -> users.onRegistration(nueva, l)).getResponse().getCodigo());
        assertEquals(402, signIn("marta@fleet.example", "secreta9").getResponse().getCodigo());
        // Resending activation mails a link. The greedy pattern below keeps the last http token in
        // that mail.
        assertEquals(200, this.<GenericResponse>call(l -> users.onReSendActivate(nueva, l)).getCodigo());

        // the user opens the link of the activation mail
        try (InputStream link = new URL(lastMail().replaceAll("(?s).*(http\\S+).*", "$1")).openStream()) {
            // Reading the whole response ensures the server has handled the activation before the
            // next login.
            link.readAllBytes();
        }
        assertEquals("Marta Ruiz", signIn("marta@fleet.example", "secreta9").getUser().userName);
        User user = users.getUser();
        user.userName = "Marta R.";
        // The edit is checked by logging in again and reading the name back from the server.
        assertEquals(200, this.<LoginResponse>call(l -> users.onEditProfile(user, l)).getResponse().getCodigo());
        assertEquals("Marta R.", signIn("marta@fleet.example", "secreta9").getUser().userName);

        users.sendTokenIfNeeded("token-1");
        // The local token preference is the signal that the server took the token.
        await(() -> "token-1".equals(StorageHelper.getInstance().getPreferences("token")));
    }

    @Test
    public void employeesVehiclesParametersAndGeofencesComeFromTheDataFile() throws Exception {
        UserController users = UserController.getInstance();
        // This account's employees belong to two companies; the one at index 1 is used for the
        // vehicle lookup.
        User user = signIn("dos.empresas@fleet.example", "clave1234").getUser();
        AsocciateEmployeeResponse associated = call(l -> users.onAssocitateEmployee(user, l));
        assertEquals(200, associated.getResponse().getCodigo());
        List<Empleado> empleados = associated.getEmpleados();
        assertEquals("Logistica Norte", empleados.get(1).getEmpresa().getNombre());
        // Association leaves employee 301 as the current employee in UserController.
        assertEquals(301, users.getEmployee().getId());
        assertNotNull(call(users::onGetEmployees));

        VehiclesResponse vehicles = call(l -> users.onGetVehicles(empleados.get(1), l));
        List<String> plates = new ArrayList<>();
        for (VehicleEmployee v : vehicles.getVehicleList()) plates.add(v.getDescripcion());
        // Descriptions are compared in the order the server sends them.
        assertEquals(Arrays.asList("AE012IJ", "AG678MN"), plates);

        // Parameters for employee 301 are kept in UserController and also cached in preferences
        // under the key checked below.
        GetParametersResponse parameters = call(l -> users.onGetParameters("301", l));
        assertEquals(200, parameters.getResponse().getCodigo());
        String nightRest = null;
        for (Parameter p : users.getmParameters()) if (p.getKey().equals("hos.horas.descanso.nocturno")) nightRest = p.getValue();
        assertEquals("10", nightRest);
        assertTrue(StorageHelper.getInstance().getPreferences("parameters3011").contains("hos.horas.descanso.nocturno"));
        // An employee id the data file does not hold answers 400.
        assertEquals(400, this.<GetParametersResponse>call(l -> users.onGetParameters("999", l)).getResponse().getCodigo());

        GetGeocercasResponse geocercas = call(l -> users.onGetGeocercas("302", l));
        assertEquals(200, geocercas.getResponse().getCodigo());
        // Geofences are kept in UserController, with the radius as a string.
        assertEquals("Base Norte", users.getmGeocercas().get(0).getDescripcion());
        assertEquals("200", users.getmGeocercas().get(0).getRadio());
    }

    @Test
    public void travelIsPostedWithItsLocationsAndAlerts() throws Exception {
        TravelController trips = TravelController.getInstance();
        Travel travel = postedTravel("4101");
        // apiId is the server-assigned id as a string and must parse to a positive number.
        assertTrue(Integer.valueOf(travel.apiId) > 0);

        Location location = new Location(travel.id, -34.6037, -58.3816, "01/03/2026 10:00:05", 62);
        // The location links to the travel through the travel's server id in apiTravelId; the
        // alert below does the same.
        location.apiTravelId = travel.apiId;
        PersistenceResponse loc = call(l -> trips.onPostLocation(location, l));
        Alerta alerta = new Alerta(2, "01/03/2026 10:00:05", location.id, travel.id, 10);
        alerta.uuid = "4102";
        alerta.apiTravelId = travel.apiId;
        PersistenceResponse alert = call(l -> trips.onPostAlert(alerta, l));
        assertEquals(200, loc.getGenericResponse().getCodigo());
        assertEquals(200, alert.getGenericResponse().getCodigo());
        assertTrue(Integer.valueOf(loc.getId()) > 0 && Integer.valueOf(alert.getId()) > 0);
        // A location and an alert each get their own server id.
        assertNotEquals(loc.getId(), alert.getId());
        synchronized (server) {
            // The stored records are read under the server lock and must hold the same ids the
            // responses returned.
            JsonObject stored = server.data.getAsJsonArray("ubicaciones").get(0).getAsJsonObject();
            assertEquals(loc.getId(), stored.get("apiId").getAsString());
            assertEquals(travel.apiId, stored.get("apiTravelId").getAsString());
            assertEquals(travel.apiId, server.data.getAsJsonArray("alertas").get(0).getAsJsonObject().get("apiTravelId").getAsString());
        }

        // an alert or location of a travel the server doesn't hold is refused with 403
        alerta.uuid = "4103";
        // A new uuid keeps this post from matching the first alert, so only the unknown travel
        // decides the answer.
        alerta.apiTravelId = "999";
        assertEquals(403, this.<PersistenceResponse>call(l -> trips.onPostAlert(alerta, l)).getGenericResponse().getCodigo());
    }

    @Test
    public void travelIsClosedOnceAndDeletedByUuidMetricsAndMailAreKept() throws Exception {
        TravelController trips = TravelController.getInstance();
        Travel travel = postedTravel("4201");
        travel.apiId = null;  // a travel closed by sync may not have its server id
        travel.endTime = "01/03/2026 10:30:00";
        travel.totalDistance = "12.3";
        // Closing works once. A second close answers 401 with a dd/MM/yyyy HH:mm:ss timestamp in
        // mensaje.
        assertEquals(200, this.<GenericResponse>call(l -> trips.onUpdateTravel(travel, l)).getCodigo());
        GenericResponse again = call(l -> trips.onUpdateTravel(travel, l));
        assertEquals(401, again.getCodigo());
        assertTrue(again.getMensaje().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

        // Deletion works by uuid because apiId is null. After it, both delete and update answer
        // 400.
        assertEquals(200, this.<GenericResponse>call(l -> trips.onDeleteTravel(travel, l)).getCodigo());
        assertEquals(400, this.<GenericResponse>call(l -> trips.onDeleteTravel(travel, l)).getCodigo());
        assertEquals(400, this.<GenericResponse>call(l -> trips.onUpdateTravel(travel, l)).getCodigo());

        Metrica metrica = new Metrica();
        metrica.setUuid("4202");
        metrica.setVehiculoId(11);
        metrica.setFechaHora("01/03/2026 10:05:00");
        // A metric carries a uuid, a vehicle id and a time; the answer holds a positive id.
        GenericResponse metric = call(l -> trips.onPostMetrics(metrica, l));
        assertEquals(200, metric.getCodigo());
        assertTrue(metric.getId() > 0);

        Email email = new Email("soporte@support.example", "log del equipo", "Logs 1");
        assertEquals(200, this.<GenericResponse>call(l -> UserController.getInstance().onSendMail(email, l)).getCodigo());
        // The mail body reaches the server unchanged; lastMail reads it back from cuerpoEmail.
        assertEquals("log del equipo", lastMail());
    }

    @Test
    public void hosWorkDayIsValidatedCreatedClosedAndListed() throws Exception {
        TravelController trips = TravelController.getInstance();
        String serverTime = call(l -> UserController.getInstance().onGetServerTime(new FechaHoraRequest(StringHelper.getTimeZone()), l));
        // The server time comes back as epoch milliseconds in a string and must fall within a
        // minute of the test's clock.
        assertTrue(Math.abs(Long.valueOf(serverTime) - System.currentTimeMillis()) < 60000);

        HosResume today = new HosResume();
        today.setFecha(StringHelper.today());
        today.setEmpleadoId("101");
        // Before any work day exists for today, validation answers with descansoNocturno "0".
        assertEquals("0", this.<ValidateHosResponse>call(l -> trips.onValidateHos(today, l)).getDescansoNocturno());
        HosResume day = new HosResume();
        day.setFecha(StringHelper.getTime());
        day.setEmpleadoId("101");
        day.setVehiculoId("11");
        GenericResponse created = call(l -> trips.onCreateHos(day, l));
        assertEquals(200, created.getCodigo());
        assertTrue(created.getId() > 0);
        // Once a day exists for today, validation answers 400.
        assertEquals(400, this.<ValidateHosResponse>call(l -> trips.onValidateHos(today, l)).getGenericResponse().getCodigo());

        // Sending the same day again with its idHosApi, an end time and a total of 480 closes it;
        // the month list then holds that single entry.
        day.setIdHosApi(created.getId());
        day.setFechaFin(StringHelper.getTime());
        day.setJornadaTotal("480");
        assertEquals(200, this.<GenericResponse>call(l -> trips.onCreateHos(day, l)).getCodigo());
        // Only the id is needed. Gson's default lenient parsing accepts the unquoted field name.
        Empleado empleado = new Gson().fromJson("{id:101}", Empleado.class);
        LastMonthHosResumeResponse month = call(l -> trips.onGetLastMonthHosResume(empleado, l));
        assertEquals(1, month.getListHos().size());
        assertEquals(created.getId(), month.getListHos().get(0).getIdHosApi());
        assertEquals("480", month.getListHos().get(0).getJornadaTotal());

        HosEvent event = new HosEvent();
        event.setType(1);
        event.setUuid("4301");
        event.setEmpleadoId(101);
        event.setValue(StringHelper.getTime());
        GenericResponse posted = call(l -> trips.onPostHosEvent(event, l));
        assertEquals(200, posted.getCodigo());
        // The test expects the event's server id to be larger than the work day's id.
        assertTrue(posted.getId() > created.getId());
    }

    @Test
    public void versionCheckComparesTheVersionCodeWithTheDataFile() throws Exception {
        MobileApp app = new MobileApp(4, "27");  // as SplashActivity sends it
        UserController users = UserController.getInstance();
        // Version 27 passes against the data file. With actual raised to 28 the check answers 401,
        // and with minima raised to 28 as well it answers 400, so the minimum check takes
        // precedence.
        assertEquals(200, this.<GenericResponse>call(l -> users.onCheckVersion(app, l)).getCodigo());
        setData("versiones", "actual", 28);
        assertEquals(401, this.<GenericResponse>call(l -> users.onCheckVersion(app, l)).getCodigo());
        setData("versiones", "minima", 28);
        assertEquals(400, this.<GenericResponse>call(l -> users.onCheckVersion(app, l)).getCodigo());
    }

    @Test
    public void serverFailuresReachTheCallersAs500() throws Exception {
        // errorInterno makes the server answer 500 as a parsed response, so callers read codigo
        // 500 from the response object.
        setData(null, "errorInterno", true);
        assertEquals(500, signIn("chofer@fleet.example", "clave1234").getResponse().getCodigo());
        Location location = new Location();
        assertEquals(500, this.<PersistenceResponse>call(l -> TravelController.getInstance().onPostLocation(location, l)).getGenericResponse().getCodigo());
        // enMantenimiento sends the failure through onFailure instead, so call returns the Integer
        // 500 itself. The result is kept as Object so no cast to LoginResponse is attempted.
        setData(null, "enMantenimiento", true);
        User user = new User("chofer@fleet.example", null, "clave1234");
        Object failure = this.<LoginResponse>call(l -> UserController.getInstance().onLogin(user, l));  // HTTP 500, retried, then onFailure
        assertEquals(500, failure);
    }
}
