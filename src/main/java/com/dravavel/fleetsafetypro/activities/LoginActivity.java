/*
 * Runs the sign-in screen, which switches between login and registration, and carries a successful
 * login through to the main screen. One button and the retry dialog both run login or
 * registration, chosen by mIsLogin, and both send the mUser built from the form to UserController.
 * After a login answered with code 200, the flow fetches the employees linked to the user. It
 * picks one employee directly or through a company dialog, then picks a vehicle if the employee
 * has none, and saves the choice before onLoginSuccess clears geofences and opens the main screen.
 * Network results reach the views only through runOnUiThread, and every error path ends in
 * onFailed or onRecoveryPasswordFailed, which hide the progress indicator and choose a retry,
 * resend or message dialog.
 */
package com.dravavel.fleetsafetypro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.GenericResponse;
import com.dravavel.fleetsafetypro.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.api.response.VehiclesResponse;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.Empleado;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.entity.VehicleEmployee;
import com.dravavel.fleetsafetypro.model.entity.Vehiculo;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.persistence.Database;
import com.dravavel.fleetsafetypro.view.Popup;
import com.dravavel.fleetsafetypro.view.PopupSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button mButton;
    private TextView mTxtRegistracion;
    private TextView mTxtBlanqueo;
    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtNombre;
    private ImageView mImgEye;
    private TextInputLayout mInputNombre;
    /**
     * Set by buildUser from the form fields; login(false), registration and resendActivate all
     * send whatever this currently holds, so it must be built before any of them runs.
     */
    private User mUser;
    /**
     * True while the screen is in login mode and false in registration mode; loginRegistration
     * flips it, and onClick and the retry dialog read it to decide which request to send.
     */
    private boolean mIsLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mButton = findViewById(R.id.login);
        mTxtRegistracion = findViewById(R.id.txtRegistracion);
        mTxtBlanqueo = findViewById(R.id.txtBlanqueo);
        mImgEye = findViewById(R.id.imgEye);
        mEdtEmail = findViewById(R.id.registry_email);
        mEdtPassword = findViewById(R.id.registry_clave);
        mEdtNombre = findViewById(R.id.registry_nombre);
        mImgEye.setOnClickListener(this);
        mInputNombre = findViewById(R.id.input_nombre);
        mButton.setOnClickListener(this);
        mTxtBlanqueo.setOnClickListener(this);
        mTxtRegistracion.setOnClickListener(this);
    }

    /**
     * Used after a successful registration; it clears the fields but leaves the screen in
     * registration mode.
     */
    private void resetForm() {
        mEdtEmail.setText("");
        mEdtNombre.setText("");
        mEdtPassword.setText("");
        mEdtEmail.requestFocus();
    }

    /**
     * The name is read only in registration mode, so a login always builds a User with a null
     * name.
     */
    private void buildUser() {
        String email = mEdtEmail.getText().toString();
        String password = mEdtPassword.getText().toString();
        String name = null;
        if (!mIsLogin) {
            if (mEdtNombre != null && mEdtNombre.getText() != null) {
                name = mEdtNombre.getText().toString();
            }
        }
        mUser = new User(email, name, password);
    }

    /**
     * Checks run in order and stop at the first failure: empty password, then a password shorter
     * than 8 characters, then the email. For example, "abc123" gives the passwd_length dialog and
     * the email is never checked; this method shows no dialog of its own when the email check
     * fails.
     */
    private boolean validate() {
        if (StringHelper.isEmpty(mUser.passwd)) {
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.empty_login));
            return false;
        }
        if (mUser.passwd.length() < 8) {
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.passwd_length));
            return false;
        }
        if (!StringHelper.validarEmail(mUser.email, this)) {
            return false;
        }
        return true;
    }

    /**
     * The branch reads the old mode and the flag is flipped last, so leaving login mode relabels
     * the button to register and shows the name field, while leaving registration mode hides it
     * again.
     */
    private void loginRegistration() {
        if (mIsLogin) {
            mButton.setText(getString(R.string.registrarme));
            mTxtRegistracion.setText(getString(R.string.ya_registrado));
            mInputNombre.setVisibility(View.VISIBLE);
        } else {
            mButton.setText(getString(R.string.ingresar));
            mTxtRegistracion.setText(getString(R.string.registrate));
            mInputNombre.setVisibility(View.GONE);
        }
        mIsLogin = !mIsLogin;
    }

    private void resetPassword() {
        ResourcesHelper.hideKeyboard(this);
        final Popup resetPopup = new Popup(this);
        resetPopup.show();
        // The popup returns the typed email, which is wrapped in a User holding only that value
        // before recoveryPassword validates it and sends the request.
        resetPopup.callback = new Popup.PopupCallBack() {
            @Override
            public void callbackCall(String result) {
                User user = new User(result);
                recoveryPassword(user, resetPopup);
            }
        };
    }

    /**
     * A registration succeeds only when the response body carries code 200. Any other body code
     * goes to onFailed with the server message, and a missing body is reported as -1 so that the
     * retry dialog is shown.
     */
    public void registration() {
        ResourcesHelper.hideKeyboard(this);
        buildUser();
        if (!validate()) return;
        showProgress();
        UserController.getInstance().onRegistration(mUser,new LTResponse<LoginResponse>(){

            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                if(response != null && response.getResponse() != null){
                    final int codigo = response.getResponse().getCodigo();
                    if(codigo == 200){
                        onRegistrationSuccess(response.getResponse().getMensaje());
                    }else{
                        onFailed(codigo,response.getResponse().getMensaje());
                    }
                }else{
                    onFailed(-1,null);
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                onFailed(statusCode,exception.getMessage());
            }
        });
    }

    /**
     * Shows the server's message as a long toast and clears the form; the user stays in
     * registration mode and must toggle back to log in.
     */
    private void onRegistrationSuccess(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                resetForm();
            }
        });
    }

    /**
     * Loads the vehicles available to the employee and turns each one into a Vehiculo holding the
     * id, parsed with Integer.valueOf, and the description. A missing or empty list is reported as
     * code 500, so onFailed offers a retry, and that retry restarts login or registration rather
     * than only this fetch.
     */
    private void getAllVehicles(final Empleado employee) {
        showProgress();
        UserController.getInstance().onGetVehicles(employee, new LTResponse<VehiclesResponse>() {
            @Override
            public void onSuccess(final VehiclesResponse response, int statusCode) {
                if (response != null && response.getVehicleList() != null && response.getVehicleList().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            List<Vehiculo> vehiclesLst = new ArrayList<>();
                            for (VehicleEmployee v : response.getVehicleList()) {
                                Vehiculo vehiculo = new Vehiculo(Integer.valueOf(v.getId()), v.getDescripcion());
                                vehiclesLst.add(vehiculo);
                            }
                            selectVehicle(vehiclesLst);
                        }
                    });
                } else {
                    onFailed(500,"");
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                onFailed(statusCode, exception.getMessage());
            }
        });
    }

    /**
     * With more than one vehicle, a spinner lists a prompt entry first and then the plates,
     * skipping null vehicles. Exactly one vehicle is assigned without asking, and an empty list
     * changes nothing.
     */
    private void selectVehicle(final List<Vehiculo> vehiclesLst) {
        if (vehiclesLst != null && vehiclesLst.size() > 1) {
            List<String> stringList = new ArrayList<>();
            stringList.add(getString(R.string.select_vehicle));
            for (Vehiculo v : vehiclesLst) {
                if (v != null) {
                    stringList.add(v.getPatente());
                }
            }
            PopupSpinner vehicleList = new PopupSpinner(this, stringList);
            vehicleList.show();
            vehicleList.callback = new PopupSpinner.PopupCallBack() {
                @Override
                public void callbackCall(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result leaves the employee without a vehicle, and the login
                            // does not finish.
                            if (!StringHelper.isEmpty(result)) {
                                Empleado empleado = UserController.getInstance().getEmployee();

                                // Match the selected plate against the available vehicles
                                for (Vehiculo v : vehiclesLst) {
                                    // Plates are compared after trimming and upper-casing, so "
                                    // abc123 " matches "ABC123".
                                    if (!StringHelper.isEmpty(v.getPatente()) &&
                                            v.getPatente().trim().toUpperCase().compareTo(result.trim().toUpperCase()) == 0) {
                                        empleado.setVehiculo(v);
                                        UserController.getInstance().saveEmployee(empleado);
                                        onLoginSuccess();
                                    }
                                }
                            }
                        }
                    });

                }
            };
        } else if (vehiclesLst.size() == 1) {
            // The single vehicle is attached to the employee currently stored in UserController,
            // which is then saved again before moving on.
            Empleado empleado = UserController.getInstance().getEmployee();
            empleado.setVehiculo(vehiclesLst.get(0));
            UserController.getInstance().saveEmployee(empleado);
            onLoginSuccess();
        }
    }

    /**
     * Only runs for more than one employee. Employees with no company are left out of both lists
     * so that dialog positions and empleadosConEmpresa stay aligned; with three employees where
     * the second has no company, position 1 maps to the third employee.
     */
    private void selectEmployee(final List<Empleado> employees) {
        if (employees != null && employees.size() > 1) {
            List<String> empresas = new ArrayList<>();
            final List<Empleado> empleadosConEmpresa = new ArrayList<>();

            for (Empleado e : employees) {
                if (e != null && e.getEmpresa() != null) {
                    empresas.add(e.getEmpresa().getNombre());
                    empleadosConEmpresa.add(e);
                }
            }

            String[] empresasList = empresas.toArray(new String[0]);
            DialogHelper.showListDialog(this, getString(R.string.select_company), empresasList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The clicked view's id is used as an index into the listed
                            // employees. The list dialog must give each item its position as id.
                            Empleado employee = empleadosConEmpresa.get(v.getId());
                            // The chosen employee is saved before the vehicle check, so
                            // getAllVehicles and selectVehicle work on this stored employee.
                            UserController.getInstance().saveEmployee(employee);
                            // The employee already has a usable vehicle when it has a non-empty
                            // plate and an id above 0; in that case vehicle selection is skipped.
                            if (employee != null && employee.getVehiculo() != null && !StringHelper
                                    .isEmpty(employee.getVehiculo().getPatente()) && employee.getVehiculo().getId() > 0) {
                                onLoginSuccess();
                            } else {
                                getAllVehicles(UserController.getInstance().getEmployee());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks which employees belong to the logged-in user. With body code 200 and no employees,
     * stored user data is cleared and a toast ends the attempt; with at least one employee,
     * requestEmployeeSelectionIfNeeded continues; other codes and missing bodies go to onFailed.
     */
    public void getEmployeeInfo(User user) {
        showProgress();
        UserController.getInstance().onAssocitateEmployee(user, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {
                if(response != null && response.getResponse() != null){
                    int codigo = response.getResponse().getCodigo();
                    if (response.getResponse().getCodigo() == 200) {
                        if (response.getEmpleados() == null || response.getEmpleados().size() == 0) {
                            UserController.getInstance().clearUserData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    Toast.makeText(getApplicationContext(),getString(R.string.user_without_employee),Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            requestEmployeeSelectionIfNeeded(response.getEmpleados());
                        }
                    } else {
                        onFailed(codigo, response.getResponse().getMensaje());
                    }
                }else{
                    onFailed(-1, null);
                }
            }
            @Override
            public void onFailure(IOException exception, int statusCode) {
                onFailed(statusCode, exception.getMessage());
            }
        });
    }

    /**
     * The caller passes only non-empty lists. One employee is saved and either finishes the login
     * or goes on to vehicle selection; more than one hands the whole list to the onLoginSuccess
     * overload, which opens the company picker.
     */
    private void requestEmployeeSelectionIfNeeded(List<Empleado> list){
        if (list.size() == 1) {
            Empleado employee = list.get(0);
            UserController.getInstance().saveEmployee(employee);
            if (employee != null && employee.getVehiculo() != null && !StringHelper
                    .isEmpty(employee.getVehiculo().getPatente()) && employee.getVehiculo().getId() > 0) {
                onLoginSuccess();
            } else {
                getAllVehicles(list.get(0));
            }
        }
        if (list.size() > 1) {
            onLoginSuccess(list);
        }
    }

    /**
     * When form is true, the fields are read and validated first; when it is false, the existing
     * mUser is sent unchanged. Body code 200 continues to employee lookup, 201 opens the
     * confirmation screen, and any other code goes to onFailed.
     */
    public void login(boolean form) {
        ResourcesHelper.hideKeyboard(this);

        if (form) buildUser();
        if (form && !validate()) return;
        showProgress();
        UserController.getInstance().onLogin(mUser, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                if(response != null && response.getResponse() != null){
                    final int codigo = response.getResponse().getCodigo();
                    switch (codigo) {
                        case 200:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is hidden here, but getEmployeeInfo shows it again
                                    // at once for the next request.
                                    hideProgress();
                                }
                            });
                            getEmployeeInfo(response.getUser());
                            break;
                        case 201:
                            // The confirmation screen receives the returned user under the key
                            // "user", and this activity is finished.
                            Bundle b = new Bundle();
                            b.putParcelable("user", response.getUser());
                            IntentHelper.goToConfirmAndFinish(LoginActivity.this, b);
                            break;
                        default:
                            onFailed(codigo, response.getResponse().getMensaje());
                            break;
                    }
                }else{
                    onFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                onFailed(statusCode, exception.getMessage());
            }
        });
    }

    /**
     * Despite its name, this overload does not finish the login; it hides the progress indicator
     * and lets the user choose an employee.
     */
    private void onLoginSuccess(final List<Empleado> employees){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                selectEmployee(employees);
            }
        });
    }

    /**
     * Deletes all stored geofences and requests parameters through getParameters before opening
     * the main screen and finishing this activity.
     */
    private void onLoginSuccess() {
        Database.mGeofenceDao.deleteAllGeofences();
        getParameters(this);
        LoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
        IntentHelper.goToMainAndFinish(LoginActivity.this);
    }

    /**
     * Codes -1 (no usable body) and 500 (server error, or no vehicles) get a retry dialog that
     * repeats login or registration for the current mode. Code 402 in login mode gets the server
     * message plus an offer to resend the activation. Everything else, including 402 during
     * registration, shows the message in an OK dialog.
     */
    private void onFailed(int code, final String message) {
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsLogin) {
                                login(true);
                            } else {
                                registration();
                            }
                        }
                    });
                }
            });
        } else if (mIsLogin && code == 402) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.createConfirmationMessage(LoginActivity.this, null, message + LoginActivity.this.getString(R.string.resend_activate), LoginActivity.this.getString(R.string.reenviar), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resendActivate();
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showOkMessage(LoginActivity.this, message);
                }
            });
        }
    }

    /**
     * Resends activation for the mUser built by the last form submission; any response counts as
     * success and shows the confirmation toast, and a network failure offers the same retry again.
     */
    private void resendActivate() {
        showProgress();
        UserController.getInstance().onReSendActivate(mUser,new LTResponse<GenericResponse>(){

            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(LoginActivity.this, getString(R.string.resend_activate_ok), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendActivate();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * An email that fails validation stops here before progress is shown. Body code 200 dismisses
     * the popup, and any other code is passed on with the server message.
     */
    private void recoveryPassword(final User user, final Popup popup) {
        if (!StringHelper.validarEmail(user.email, this)) return;
        showProgress();

        UserController.getInstance().onRecoveryPassword(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            int codigo = response.getCodigo();
                            if (codigo == 200) {
                                onResetPasswordSuccess(popup);
                            } else {
                                onRecoveryPasswordFailed(user, codigo, response.getMensaje(), popup);
                            }
                        }else{
                            onFailed(-1, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, final int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRecoveryPasswordFailed(user, statusCode, null, popup);
                    }
                });
            }
        });
    }

    /**
     * The popup is dismissed only on success, so after a failure the user can correct the email in
     * the same popup.
     */
    private void onResetPasswordSuccess(final Popup popup){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
                hideProgress();
                DialogHelper.showToast(LoginActivity.this, getString(R.string.reset_password_confirmacion), getResources().getColor(R.color.colorAccent));
            }
        });
    }

    /**
     * A retry resends with the same user and popup; other codes show the server message as a toast
     * and leave the popup open.
     */
    private void onRecoveryPasswordFailed(final User user, int code, final String message, final Popup popup) {
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recoveryPassword(user, popup);
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showToast(LoginActivity.this, message, getResources().getColor(R.color.colorAccent));
                }
            });
        }
    }

    /**
     * Dispatches by view id; the main button sends a login or a registration depending on
     * mIsLogin.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEye:
                showHidePassword(mImgEye, mEdtPassword);
                break;
            case R.id.txtRegistracion:
                loginRegistration();
                break;
            case R.id.login:
                if (mIsLogin) {
                    login(true);
                } else {
                    registration();
                }
                break;
            case R.id.txtBlanqueo:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back asks for confirmation to leave the app instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        exitConfirm();
    }
}
