/*
 * Lets the signed-in user change their display name and sends the change to the server. On start
 * and on resume, initialize looks up the views through the activity, fills them from the inherited
 * mUser and wires the button. A tap runs validate and then edit, which copies the name into mUser
 * and calls UserController.onEditProfile. The callback goes to onEditSuccess or onEditFailed, and
 * each of those moves to the UI thread and hides progress. Success saves the user and returns to
 * SettingsFragment; failure shows a retry dialog or a message dialog.
 */
package com.dravavel.fleetsafetypro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravavel.fleetsafetypro.R;
import com.dravavel.fleetsafetypro.activities.MainActivity;
import com.dravavel.fleetsafetypro.api.response.LoginResponse;
import com.dravavel.fleetsafetypro.helper.DialogHelper;
import com.dravavel.fleetsafetypro.helper.ResourcesHelper;
import com.dravavel.fleetsafetypro.helper.StringHelper;
import com.dravavel.fleetsafetypro.model.controller.UserController;
import com.dravavel.fleetsafetypro.model.rest.core.LTResponse;
import com.dravavel.fleetsafetypro.utils.Constantes;

import java.io.IOException;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener{

    private ImageView mImgAvatar;
    private EditText mEdtNombre;
    private EditText mEdtEmail;
    private Button mBtnUpdateProfile;

    public ProfileEditFragment() {
        // Required empty public constructor
    }

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onStart(){
        super.onStart();
        initialize();
    }

    @Override
    public void onResume(){
        super.onResume();
        initialize();
        ((MainActivity)getActivity()).setItemDefaultSelected(Constantes.SETTNIGS_ITEM);
    }

    /**
     * Runs from both onStart and onResume, so the fields are refilled from mUser each time and any
     * unsaved typing is replaced. Views are found through the activity, which works only once this
     * fragment's layout is in the activity's view hierarchy.
     */
    private void initialize(){

        hideButtons();
        hideFilterMessage();

        mImgAvatar = getActivity().findViewById(R.id.avatar);
        mEdtNombre = getActivity().findViewById(R.id.edtNombre);
        mEdtEmail = getActivity().findViewById(R.id.edtEmail);

        mBtnUpdateProfile = getActivity().findViewById(R.id.btnUpdateProfile);
        mBtnUpdateProfile.setOnClickListener(this);

        setActualValues();
    }

    private void setActualValues(){

        mEdtNombre.setText(mUser.userName);
        mEdtEmail.setText(mUser.email);

        String picUrl = mUser.avatarUrl;

        if(!StringHelper.isEmpty(picUrl)) {
            ResourcesHelper.loadAvatar(getActivity(), picUrl, mImgAvatar, 400, 400);
        }
    }


    /**
     * Only the name is required; the email field is not checked because buildUser never reads it.
     */
    private boolean validate(){

        if(mEdtNombre == null || mEdtNombre.getText() == null || StringHelper.isEmpty(mEdtNombre.getText().toString()))
            return false;

        return true;
    }



    /**
     * mUser is changed in place before the request is sent, so it holds the new trimmed name
     * whatever the server answers; only onEditSuccess persists it.
     */
    private void buildUser(){

        mUser.userName = mEdtNombre.getText().toString().trim();
    }


    public void edit(){

        buildUser();
        showProgress();

        UserController.getInstance().onEditProfile(mUser, new LTResponse<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse response, int statusCode) {

                // A body with code 200 counts as success, and any other code is passed on with the
                // server's message. A missing body or inner response is reported as -1, which gets
                // the retry dialog.
                if(response != null && response.getResponse() != null){
                    int code = response.getResponse().getCodigo();

                    if(code == 200)
                        onEditSuccess();
                    else
                        onEditFailed(code, response.getResponse().getMensaje());
                }
                else{
                    onEditFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int errorCode) {
                // Only codes -1 and 500 lead to a retry dialog; any other code shows the error's
                // message.
                onEditFailed(errorCode, e.getMessage());
            }
        });
    }

    private void onEditSuccess(){

        // Skips all UI work if the fragment is no longer attached to an activity when the response
        // arrives.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                // guardar el usuario.
                UserController.getInstance().saveUser(mUser);

                ResourcesHelper.hideKeyboard(getActivity());

                Toast.makeText(getContext(), getString(R.string.edit_profile_confirm), Toast.LENGTH_SHORT).show();

                goToFragment(SettingsFragment.newInstance());
            }
        });
    }

    private void onEditFailed(int errorCode, final String errorMsg){

        // generic errors (-1) and server errors (500) offer a retry
        if(errorCode == -1 || errorCode == 500){
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideProgress();
                    // Retrying calls edit again, which re-reads the current name field and starts
                    // a new request with progress shown.
                    DialogHelper.reintentar(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            edit();
                        }
                    });
                }
            });
        }
        else {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideProgress();
                    // Any other code, for example a 401 passed from onFailure, shows the given
                    // message with a single OK button and no retry.
                    DialogHelper.showOkMessage(getActivity(), errorMsg);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {

        // A failed validation does nothing here: an empty name shows no message and sends no
        // request.
        if(v.getId() == R.id.btnUpdateProfile){

            if(validate())
                edit();
        }
    }
}
