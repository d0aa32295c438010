/*
 * Keeps the signed-in user and their linked employee in one shared instance, stores both as JSON
 * through StorageHelper, and wraps the server calls the app makes about them. Each network method
 * passes the caller's listener to LTRestServices inside its own callback, which forwards success
 * and failure unchanged. Some of these callbacks first store what the server returned: login and
 * confirmed password reset call doLogin, employee association saves the employee, and geofence and
 * parameter fetches cache their lists. The logged-in flag is a separate boolean preference, set
 * and cleared apart from the stored user JSON.
 */
package com.dravavel.fleetsafetypro.model.controller;

import com.dravavel.fleetsafetypro.utils.Logtrack;

import com.google.gson.Gson;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.request.FechaHoraRequest;
import com.dravavel.fleetsafetypro.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.EmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.GetGeocercasResponse;
import com.dravavel.fleetsafetypro.api.response.GetParametersResponse;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.api.response.VehiclesResponse;
import com.dravavel.fleetsafetypro.helper.StorageHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.TokenType;
import com.dravavel.fleetsafetypro.model.entity.Email;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.Geocerca;
import com.dravavel.fleetsafetypro.model.entity.MobileApp;
import com.dravavel.fleetsafetypro.model.entity.Parameter;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.entity.UserToken;
import com.dravavel.fleetsafetypro.model.rest.LTRestServices;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;
import java.util.List;

public class UserController {

    /**
     * Preference keys for the last Firebase token the server accepted, the user JSON, the employee
     * JSON and the logged-in flag; changing a value orphans data already stored under the old key.
     */
    private final String TOKEN = "token";
    private final String USER_KEY = "user";
    private final String EMPLOYEE_KEY = "employee";
    private final String IS_USER_LOGGED_KEY = "is_logged";

    /**
     * Lazily created by getInstance; the public constructor can still make further instances that
     * read the same preferences.
     */
    private static UserController instance;

    private User user;

    private Empleado employee;

    /**
     * Held only in memory, so it is empty again after the process restarts until onGetGeocercas
     * runs.
     */
    private List<Geocerca> mGeocercas;

    /**
     * In-memory copy of the parameter list that saveParameters also writes to a per-employee
     * preference.
     */
    private List<Parameter> mParameters;

    /**
     * Restores user and employee from storage, so a new instance after a restart already answers
     * getUser and getEmployee.
     */
    public UserController(){
        loadUserFromSharedPreference();
    }

    /**
     * Synchronized so two threads cannot both see null and create separate instances.
     */
    public static synchronized UserController getInstance(){

        if(UserController.instance == null){
            UserController.instance = new UserController();
        }

        return UserController.instance;
    }

    public void onCheckVersion(MobileApp app, final LTResponse<GenericResponse> listener) {

        LTRestServices.newJsonCall(LTRestServices.createCheckVersionRequest(app, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse obj, int code) {

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * On a response whose inner code is 200, the returned user is saved and marked logged in
     * before the listener runs, so the listener already sees the new getUser; other responses
     * reach the listener without changing stored state.
     */
    public void onLogin(User user , final LTResponse<LoginResponse> listener){


        LTRestServices.newJsonCall(LTRestServices.createLoginRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse obj, int code) {

                if(obj != null && obj.getResponse() != null && obj.getResponse().getCodigo() == 200) {

                    User logedUser = obj.getUser();
                    // A user without an avatar URL gets a fixed default before it is saved.
                    if (logedUser != null && StringHelper.isEmpty(logedUser.avatarUrl)) {
                        logedUser.avatarUrl = "http://avatars.example:8081/img/avatar.jpg";
                    }

                    UserController.this.doLogin(logedUser);
                }

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);
    }

    public void onRegistration(User user , final LTResponse<LoginResponse> listener){

        LTRestServices.newJsonCall(LTRestServices.createRegistrationRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse obj, int code) {
                listener.onSuccess(obj, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }
        }), 2);

    }

    public void onRecoveryPassword(User user, final LTResponse<GenericResponse> listener) {

        LTRestServices.newJsonCall(LTRestServices.createResetPasswordRequest(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse obj, int code) {
                listener.onSuccess(obj, code);
            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);


    }

    /**
     * Works like onLogin: a confirmed reset with inner code 200 logs the returned user in before
     * the caller is notified.
     */
    public void onConfirmRecoveryPassword(User user , final LTResponse<LoginResponse> listener){


        LTRestServices.newJsonCall(LTRestServices.createConfirmResetPasswordRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse obj, int code) {

                if(obj != null && obj.getResponse() != null && obj.getResponse().getCodigo() == 200){
                    UserController.this.doLogin(obj.getUser());

                }

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }



        }), 2);


    }

    public void onEditProfile(User user , final LTResponse<LoginResponse> listener){


        LTRestServices.newJsonCall(LTRestServices.createEditProfileRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse obj, int code) {

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }
        }), 2);

    }

    /**
     * Only the first employee in the returned list is saved; a null or empty list leaves the
     * previously stored employee in place.
     */
    public void onAssocitateEmployee(User user , final LTResponse<AsocciateEmployeeResponse> listener){


        LTRestServices.newJsonCall(LTRestServices.createAssociateEmployeeRequest(user, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse obj, int code) {

                if(obj != null && obj.getEmpleados() != null && !obj.getEmpleados().isEmpty()){

                    saveEmployee(obj.getEmpleados().get(0));
                }

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);

    }

    /**
     * Does nothing until a user with a non-empty id is loaded. The token is sent only when it
     * differs from the one last stored: with "abc" stored, "abc" sends nothing and "abd" sends it,
     * and a null token is never sent.
     */
    public void sendTokenIfNeeded(String tokenId) {

        if(user == null || StringHelper.isEmpty(user.id)){
            return;
        }

        final UserToken userToken = new UserToken(user.id, TokenType.FirebaseType.getValue(), tokenId);

        String savedToken = StorageHelper.getInstance().getPreferences(TOKEN);

        // compareTo is used only to test for equality here; any non-zero result means the token
        // changed.
        if(userToken.getTokenId() != null && (savedToken == null || userToken.getTokenId().compareTo(savedToken) != 0)){
            this.sendTokenToServer(userToken);
        }

    }

    /**
     * Failures are ignored and nothing is stored, so a later sendTokenIfNeeded call with the same
     * token tries again.
     */
    public void sendTokenToServer(final UserToken userToken) {

        LTRestServices.newJsonCall(LTRestServices.createSendTokenRequest(userToken, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse obj, int code) {
                if(obj != null && obj.getCodigo() == 200){
                    // The token is stored only after the server answers with code 200, which is
                    // what lets sendTokenIfNeeded skip tokens the server already has.
                    StorageHelper.getInstance().putPreferences(TOKEN, userToken.getTokenId());
                }
            }

            @Override
            public void onFailure(IOException e, int code) {

            }
        }), 0);

    }

    public void onReSendActivate(User user , final LTResponse<GenericResponse> listener){

        LTRestServices.newJsonCall(LTRestServices.createReSendActivateRequest(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse obj, int code) {
                listener.onSuccess(obj, code);
            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 0);

    }
    
    public void onSendMail(Email mail, final LTResponse<GenericResponse> listener) {

        LTRestServices.newJsonCall(LTRestServices.createSendMailRequest(mail, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse obj, int code) {

                listener.onSuccess(obj, code);
            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);

    }


    public void onGetVehicles(Empleado empleado , final LTResponse<VehiclesResponse> listener){


        LTRestServices.newJsonCall(LTRestServices.createGetVehiclesRequest(empleado, new LTResponse<VehiclesResponse>() {
            @Override
            public void onSuccess(VehiclesResponse obj, int code) {

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);
    }


    public void onGetEmployees(final LTResponse<EmployeeResponse> listener){


        LTRestServices.newGetJsonCall(LTRestServices.createGetEmployeesRequest(new LTResponse<EmployeeResponse>() {
            @Override
            public void onSuccess(EmployeeResponse obj, int code) {

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);
    }


    /**
     * A response with inner code 200 and a non-empty list replaces the cached geofences; an empty
     * or failed response keeps the previous list. The listener is called in every success case.
     */
    public void onGetGeocercas(String employeeId, final LTResponse<GetGeocercasResponse> listener){

        LTRestServices.newJsonCall(LTRestServices.createGetGeocercasRequest(employeeId, new LTResponse<GetGeocercasResponse>() {
            @Override
            public void onSuccess(GetGeocercasResponse obj, int code) {

                if(obj != null && obj.response != null && obj.response.getCodigo() == 200){

                    if(obj.getGeocercas() != null && obj.getGeocercas().size() > 0){


                        for (Geocerca g:obj.getGeocercas())
                        {
                            // Writes each geofence's latitude and longitude as "lat|lon" to the
                            // log.
                            Logtrack.e("ERROR",g.getLatitud()+"|"+g.getLongitud());
                        }


                        UserController.this.saveGeocercas(obj.getGeocercas());

                    }

                }

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 1);

    }


    public void onGetServerTime(FechaHoraRequest fechaHoraRequest, final LTResponse<String> listener){

        LTRestServices.newJsonCall(LTRestServices.createCheckServerTimeRequest(fechaHoraRequest, new LTResponse<String>() {
            @Override
            public void onSuccess(String obj, int code) {
                listener.onSuccess(obj, code);
            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Sets the field and the stored JSON first, then the logged-in flag.
     */
    public void doLogin(User user) {

        this.saveUser(user);

        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, true);
    }

    /**
     * Clears only the flag; the user, employee and token stay stored, and the in-memory user is
     * kept.
     */
    public void logout(){
        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, false);
    }

    /**
     * Clears the flag, both fields and the stored token, user and employee. Cached parameters and
     * geofences are untouched; clearAppData handles parameters.
     */
    public void clearUserData(){

        logout();

        this.user = null;
        this.employee = null;

        // Dropping the stored token makes the next sendTokenIfNeeded resend it, even when the
        // token is unchanged.
        StorageHelper.getInstance().remove(TOKEN);
        StorageHelper.getInstance().remove(USER_KEY);
        StorageHelper.getInstance().remove(EMPLOYEE_KEY);
    }

    /**
     * Gson writes null for a null user, so the field and the stored value both become null.
     */
    public void saveUser(User user){
         this.user = user;
         String json = new Gson().toJson(user);
         StorageHelper.getInstance().putPreferences(USER_KEY, json);

    }

    public void saveEmployee(Empleado employee){
        this.employee = employee;
        String json = new Gson().toJson(employee);
        StorageHelper.getInstance().putPreferences(EMPLOYEE_KEY, json);

    }

    public User getUser(){
        return this.user;
    }

    public Empleado getEmployee(){
        return this.employee;
    }


    /**
     * False when no user is loaded; otherwise true only when debugMode equals
     * Constantes.DEBUG_MODE_ON.
     */
    public boolean isInDebugMode(){
        if(this.getUser() == null){
            return false;
        }
        return this.getUser().debugMode == Constantes.DEBUG_MODE_ON? true:false;
    }

    /**
     * With nothing stored, the preference read gives null and Gson's fromJson returns null for it,
     * so both fields start out null.
     */
    private void loadUserFromSharedPreference(){
        String user = StorageHelper.getInstance().getPreferences(USER_KEY);
        String employee = StorageHelper.getInstance().getPreferences(EMPLOYEE_KEY);
        this.user = new Gson().fromJson(user, User.class);
        this.employee = new Gson().fromJson(employee, Empleado.class);
    }

    /**
     * Reads only the stored flag and does not check that a user object is loaded.
     */
    public boolean isUserLogged(){
        return StorageHelper.getInstance().getBoolPreferences(IS_USER_LOGGED_KEY);
    }

    /**
     * On inner code 200 the returned parameters go to saveParameters before the listener runs;
     * other responses only reach the listener.
     */
    public void onGetParameters(String employeeId, final LTResponse<GetParametersResponse> listener){

        LTRestServices.newJsonCall(LTRestServices.createGetParametersRequest(employeeId, new LTResponse<GetParametersResponse>() {
            @Override
            public void onSuccess(GetParametersResponse obj, int code) {

                if(obj != null && obj.getResponse() != null && obj.getResponse().getCodigo() == 200){

                    UserController.this.saveParameters(obj.getParameters());
                }

                listener.onSuccess(obj, code);

            }

            @Override
            public void onFailure(IOException e, int code) {

                listener.onFailure(e, code);
            }
        }), 2);

    }

    /**
     * Skips a null or empty list, and also skips when no employee is loaded, because the storage
     * key needs the employee's ids.
     */
    private void saveParameters(List<Parameter> parameters){

        Empleado empleado = UserController.getInstance().getEmployee();

        if(parameters == null || parameters.size() <= 0 || empleado == null){
            return;
        }

        this.mParameters = parameters;
        String json = new Gson().toJson(parameters);
        // The key joins "parameters" with the employee id and the company id, with no separator:
        // employee 7 at company 3 gives "parameters73".
        StorageHelper.getInstance().putPreferences("parameters"+empleado.getId()+empleado.getEmpresa().getId(), json);
    }

    /**
     * An empty or null list leaves the earlier cache unchanged; nothing is written to storage.
     */
    private void saveGeocercas(List<Geocerca> geocercas){

        if(geocercas == null || geocercas.size() <= 0){
            return;
        }

        mGeocercas = geocercas;
    }

    /**
     * Removes cached parameters from memory and, when an employee is loaded, from storage under
     * the same key saveParameters builds. It has to run before clearUserData, because
     * clearUserData nulls the employee that the key needs.
     */
    public void clearAppData(){

        mParameters = null;
        Empleado empleado = UserController.getInstance().getEmployee();
        if(empleado != null){
            StorageHelper.getInstance().remove("parameters"+empleado.getId()+empleado.getEmpresa().getId());
        }

    }

    public List<Parameter> getmParameters() {
        return mParameters;
    }

    /**
     * Replaces the in-memory list only; the stored JSON copy is not updated.
     */
    public void setmParameters(List<Parameter> mParameters) {
        this.mParameters = mParameters;
    }

    public List<Geocerca> getmGeocercas() {
        return mGeocercas;
    }

    /**
     * Sets the cache directly, without the empty-list check saveGeocercas applies.
     */
    public void setmGeocercas(List<Geocerca> mGeocercas) {
        this.mGeocercas = mGeocercas;
    }

}
