/*
 * Shows a title-less dialog with an email field, a confirm button and a close icon. Confirming
 * hands the typed text to the PopupCallBack stored in the public callback field, and the dialog
 * stays open. The close icon only dismisses.
 */
package com.dravavel.fleetsafetypro.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravavel.fleetsafetypro.R;

public class Popup extends Dialog implements
        android.view.View.OnClickListener {
    private Button mConfirmButton;
    private ImageView mImgClose;
    private EditText mEdtEmail;
    private Activity mActivity;
    /**
     * Must be set by the caller before the user taps confirm, since onEvent calls it with no null
     * check.
     */
    public  PopupCallBack callback;

    public Popup(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);

        mImgClose = findViewById(R.id.imgClose);
        mEdtEmail = findViewById(R.id.edtEmail);
        mConfirmButton = findViewById(R.id.btnConfirmar);
        mConfirmButton.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnConfirmar:
                onEvent();
                break;
            case R.id.imgClose:
                if(isShowing())
                    dismiss();
                break;
        }
    }

    /**
     * Passes the raw text unchecked, so an empty field arrives as an empty string.
     */
    void onEvent(){
        callback.callbackCall(mEdtEmail.getText().toString());
    }

    public interface PopupCallBack {
        void callbackCall(String strEmail);
    }
}
