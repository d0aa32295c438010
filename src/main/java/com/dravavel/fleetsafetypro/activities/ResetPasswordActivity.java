/*
 * Collects a new password twice for the user passed in the "user" intent extra, checks it locally,
 * then sends it through UserController's recovery-confirmation call. The confirm button runs
 * createNewPassword, which runs validate and then login; login copies the trimmed text into mUser
 * and calls the server. The callbacks post their UI work to the UI thread: body code 200 shows a
 * toast and returns to login, a missing body or code -1/500 offers a retry that re-runs login, and
 * any other code shows the server's message. The eye icons toggle visibility of their own field.
 */
package com.dravavel.fleetsafetypro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.IntentHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.entity.User;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;

import java.io.IOException;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtPasswd, mEdtPasswdConfirm;
    private Button mButton;
    private ImageView mImgEyePasswd, mImgEyePasswdConfirm;
    /**
     * Filled from the "user" extra in onCreate; buildUser writes the new password into this same
     * object before it is sent, so the caller must supply it.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_reset_password);

        mEdtPasswd = findViewById(R.id.registry_clave);
        mEdtPasswdConfirm = findViewById(R.id.registry_clave_confirm);
        mImgEyePasswd = findViewById(R.id.imgEyePasswd);
        mImgEyePasswdConfirm = findViewById(R.id.imgEyePasswdConfirm);

        mButton = findViewById(R.id.btnConfirmReset);
        mButton.setOnClickListener(this);
        mImgEyePasswd.setOnClickListener(this);
        mImgEyePasswdConfirm.setOnClickListener(this);

        mUser = getIntent().getParcelableExtra("user");
    }

    private void createNewPassword() {
        if (mEdtPasswd == null || mEdtPasswdConfirm == null) return;
        if (!validate()) return;
        login();
    }

    /**
     * The stored value is trimmed, whereas validate() measures and compares the untrimmed field
     * text.
     */
    private void buildUser() {
        mUser.passwd = mEdtPasswd.getText().toString().trim();
    }

    /**
     * Public because the retry dialog calls it again; each call re-reads the field, so a retry
     * sends whatever is typed at that moment and passes validation again first.
     */
    public void login() {
        buildUser();
        if (!validate()) return;
        // The progress indicator is shown before the asynchronous call, and every callback path
        // below hides it.
        showProgress();
        UserController.getInstance().onConfirmRecoveryPassword(mUser, new LTResponse<LoginResponse>(){
            @Override
            public void onSuccess(LoginResponse response, int code) {
                // A null response or a null inner response is mapped to code -1, which leads to
                // the retry dialog.
                if (response == null || response.getResponse() == null) {
                    onLoginFailed(-1, null);
                } else {
                    // The decision uses the code inside the response body, not the HTTP code
                    // passed as the second argument.
                    int codigo = response.getResponse().getCodigo();
                    if (codigo == 200){
                        onLoginSuccess();
                    } else {
                        onLoginFailed(codigo, response.getResponse().getMensaje());
                    }

                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                // Transport failures pass the HTTP code and no message; -1 or 500 offer a retry,
                // any other code shows an OK dialog with a null message.
                onLoginFailed(code, null);
            }
        });
    }

    private void onLoginSuccess() {
        // Posted to the UI thread because it touches views, shows a toast and starts navigation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(ResetPasswordActivity.this, getString(R.string.reset_password_ok), Toast.LENGTH_SHORT).show();
                IntentHelper.goToLoginAndFinish(ResetPasswordActivity.this);
            }
        });
    }

    private void onLoginFailed(int code, final String message) {
        // Only -1 (no usable body) and 500 are treated as retryable.
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(ResetPasswordActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            login();
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showOkMessage(ResetPasswordActivity.this, message);
                }
            });
        }
    }

    private boolean validate() {
        // Checks run in order and stop at the first failure, showing one dialog: both fields
        // non-empty, both at least 8 characters, then equal. For example "abcdefg" fails on
        // length, while "abcdefgh" against "abcdefgi" passes length and fails on equality.
        if (mEdtPasswd.getText() == null || mEdtPasswdConfirm.getText() == null || mEdtPasswd.getText().length() == 0 || mEdtPasswdConfirm.getText().length() == 0) {
            DialogHelper.showOkMessage(this, getString(R.string.empty_field));
            return false;
        }

        if (mEdtPasswd.getText().toString().length() < 8 || mEdtPasswdConfirm.getText().toString().length() < 8) {
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.passwd_length));
            return false;
        }

        // compareTo is exact and case-sensitive, so "Abcdefgh" and "abcdefgh" do not match.
        if (mEdtPasswd.getText().toString().compareTo(mEdtPasswdConfirm.getText().toString()) != 0){
            DialogHelper.showOkMessage(this, getString(R.string.password_not_equals));
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirmReset:
                createNewPassword();
                break;
            case R.id.imgEyePasswd :
                showHidePassword(mImgEyePasswd, mEdtPasswd);
                break;
            case R.id.imgEyePasswdConfirm :
                showHidePassword(mImgEyePasswdConfirm, mEdtPasswdConfirm);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        IntentHelper.goToLoginAndFinish(this);
    }
}
