/*
 * Tests of the account flows. Each test edits the server's JSON data (server.data) before acting,
 * builds a screen with Robolectric, drives it by setting fields and clicking views, then waits
 * with await, because answers come back on OkHttp threads. It then checks the screen that was
 * started, the dialog or toast shown, or what the server stored. The helpers chain: loginScreen
 * builds, submit fills and clicks, awaitDialog and started wait for the result, press answers a
 * dialog.
 */
package com.dravavel.fleetsafetypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravavel.fleetsafetypro.activities.LoginActivity;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.activities.ResetPasswordActivity;
import com.dravavel.fleetsafetypro.activities.SplashActivity;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.view.PopupSpinner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The jobs of the splash and login screens, on the server's stand-in. */
public class AccountTest extends AppTest {

    /** The splash with the server's versions: it checks the version after its permissions and GPS steps. */
    private SplashActivity splash(int minima, int actual) {
        // Editing the shared JSON before the splash is built makes the server answer the version
        // check with these numbers.
        JsonObject versiones = server.data.getAsJsonObject("versiones");
        // The three tests below imply an installed version of 27: (27,27) goes straight to main,
        // (28,28) forces an update, and (27,28) offers one.
        versiones.addProperty("minima", minima);
        versiones.addProperty("actual", actual);
        // These grants let the splash pass its permissions step and reach the version check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by a second, so messages posted with a delay up to that
        // long run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private LoginActivity submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.registry_email)).setText(email);
        ((EditText) login.findViewById(R.id.registry_clave)).setText(password);
        // performClick runs the login handler at once; its request then finishes on an OkHttp
        // thread, so callers wait afterwards.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The dialog that the screen shows once its request is answered (not the progress dialog). */
    private AlertDialog awaitDialog() throws InterruptedException {
        // A ProgressDialog is also an AlertDialog and can be the latest one while the request
        // runs, so it is skipped until the answer's dialog replaces it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A tap on the dialog's button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without idling, a listener the dialog posts to the main looper would not run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started(LoginActivity login) throws InterruptedException {
        // peek leaves the intent queued, so the following get still returns it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void currentVersionGoesStraightToMain() throws Exception {
        SplashActivity splash = splash(27, 27);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No update dialog may appear when minima and actual both equal the installed version.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateDeclinedClosesTheApp() throws Exception {
        SplashActivity splash = splash(28, 28);
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.new_version), shadowOf(dialog).getTitle().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Declining a forced update finishes the splash without starting any screen.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToMain() throws Exception {
        SplashActivity splash = splash(27, 28);
        // Declining only dismisses the offer; press has idled the looper, so the start of main is
        // already queued when it is read.
        press(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userOfTwoCompaniesWorksForTheChosenOne() throws Exception {
        // an employee without a company comes first, and is not listed
        JsonObject carlos = server.data.getAsJsonArray("usuarios").get(2).getAsJsonObject();
        // The empty object goes to index 0 ahead of the real employees, so clickOnItem(1) picks
        // employee 302 only if the empty one was left out of the list.
        JsonArray empleados = new JsonArray();
        empleados.add(new JsonObject());
        empleados.addAll(carlos.getAsJsonArray("empleados"));
        carlos.add("empleados", empleados);
        // Uses submit rather than AppTest.login, because a company chooser must be answered before
        // any screen starts.
        LoginActivity login = submit(loginScreen(), "dos.empresas@fleet.example", "clave1234");
        AlertDialog chooser = awaitDialog();
        assertEquals(app.getString(R.string.select_company), shadowOf(chooser).getTitle().toString());
        shadowOf(chooser).clickOnItem(1);
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(302, UserController.getInstance().getEmployee().getId());
        assertEquals("AE012IJ", UserController.getInstance().getEmployee().getVehiculo().getPatente());
    }

    @Test
    public void employeeWithoutVehiclePicksOneOfTheCompany() throws Exception {
        LoginActivity login = submit(loginScreen(), "sin.vehiculo@fleet.example", "clave1234");
        // The vehicle picker is a PopupSpinner, not an AlertDialog, so ShadowDialog is polled
        // instead of using awaitDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof PopupSpinner);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spnVehicle)).setSelection(2);
        picker.findViewById(R.id.btnConfirmar).performClick();
        assertEquals(MainActivity.class.getName(), started(login));
        assertEquals(22, UserController.getInstance().getEmployee().getVehiculo().getId());
        assertEquals("AG678MN", UserController.getInstance().getEmployee().getVehiculo().getPatente());
    }

    @Test
    public void registrationCreatesAnAccountToActivate() throws Exception {
        LoginActivity login = loginScreen();
        // Clicking txtRegistracion switches the form to registration, which uses the name field;
        // after success its text becomes ya_registrado.
        login.findViewById(R.id.txtRegistracion).performClick();
        ((EditText) login.findViewById(R.id.registry_nombre)).setText("Nuevo Chofer");
        submit(login, "nuevo@fleet.example", "nueva1234");
        // Any toast marks the answer; its text is not checked here.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // Index 5 is the new account, appended after the users the server starts with.
        JsonObject user = server.data.getAsJsonArray("usuarios").get(5).getAsJsonObject();
        assertEquals("nuevo@fleet.example", user.get("email").getAsString());
        assertEquals("Nuevo Chofer", user.get("userName").getAsString());
        // A new account is inactive until activated, and the form is cleared and switched back to
        // login.
        assertFalse(user.get("activo").getAsBoolean());
        assertEquals("", ((EditText) login.findViewById(R.id.registry_email)).getText().toString());
        assertEquals(app.getString(R.string.ya_registrado), ((TextView) login.findViewById(R.id.txtRegistracion)).getText().toString());
    }

    @Test
    public void inactiveAccountGetsItsActivationMailAgain() throws Exception {
        submit(loginScreen(), "inactivo@fleet.example", "clave1234");
        // The positive button of the answer's dialog asks for the activation mail again.
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        await(() -> app.getString(R.string.resend_activate_ok).equals(ShadowToast.getTextOfLatestToast()));
        // correos collects the mails the server sends; index 0 is the only one this test causes.
        JsonObject mail = server.data.getAsJsonArray("correos").get(0).getAsJsonObject();
        assertEquals("inactivo@fleet.example", mail.get("destinatarios").getAsString());
    }

    @Test
    public void forgottenPasswordRequestSendsAProvisionalOne() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.txtBlanqueo).performClick();
        // Clicking txtBlanqueo shows the e-mail popup at once, so no wait is needed before reading
        // it.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.edtEmail)).setText("chofer@fleet.example");
        popup.findViewById(R.id.btnConfirmar).performClick();
        // The popup closes only once the answer has arrived.
        await(() -> !popup.isShowing());
        // The text is read from the toast's view, a TextView, as DialogHelper.showToast builds it.
        assertEquals(app.getString(R.string.reset_password_confirmacion), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Only the presence of claveProvisoria is checked, because the server chooses its value.
        assertTrue(server.data.getAsJsonArray("usuarios").get(0).getAsJsonObject().has("claveProvisoria"));
    }

    @Test
    public void provisionalPasswordLeadsToChoosingANewOne() throws Exception {
        // Presetting claveProvisoria makes a login with it lead to ResetPasswordActivity instead
        // of main.
        server.data.getAsJsonArray("usuarios").get(0).getAsJsonObject().addProperty("claveProvisoria", "55554444");
        Intent confirm = login("chofer@fleet.example", "55554444");
        assertEquals(ResetPasswordActivity.class.getName(), confirm.getComponent().getClassName());

        // The login's intent is reused, so the reset screen receives the extras the login screen
        // put in it.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, confirm).setup().get();
        ((EditText) reset.findViewById(R.id.registry_clave)).setText("nueva1234");
        ((EditText) reset.findViewById(R.id.registry_clave_confirm)).setText("nueva1234");
        reset.findViewById(R.id.btnConfirmReset).performClick();
        await(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.reset_password_ok), ShadowToast.getTextOfLatestToast());
        // This last login shows that the server now accepts the new password and no longer diverts
        // to the reset screen.
        assertEquals(MainActivity.class.getName(), login("chofer@fleet.example", "nueva1234").getComponent().getClassName());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.registry_clave);
        // The first click removes the mask, and the second restores PasswordTransformationMethod.
        login.findViewById(R.id.imgEye).performClick();
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.imgEye).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
