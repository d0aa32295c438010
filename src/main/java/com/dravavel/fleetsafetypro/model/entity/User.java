/*
 * Carries a user account between Android components as a Parcelable: ids, email, names, passwords,
 * sign-up date, avatar link and two int flags. writeToParcel and readFromParcel handle the nine
 * fields in one shared order.
 */
package com.dravavel.fleetsafetypro.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
    /**
     * Only avatarUrl has an initializer, so every constructor starts with that link while the
     * other Strings start null. The Parcel path then replaces it with whatever was written.
     */
    public String email,id,userName,passwd, claveProvisoria, fechaAlta, avatarUrl = "http://avatars.example:8081/img/avatar.jpg";
    /**
     * Both ints start at 0; the explicit debugMode = 0 matches the default.
     */
    public int idRedSocial, debugMode = 0;

    public User() {}

    public User(String email, String userName, String passwd) {
        this.email = email;
        this.userName = userName;
        this.passwd = passwd;
    }

    public User(String email) {
        this.email = email;
    }

    public User(Parcel in){
        readFromParcel(in);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // id goes first even though email is declared first, and readFromParcel keeps the same
        // order.
        parcel.writeString(id);
        parcel.writeString(email);
        parcel.writeString(userName);
        parcel.writeString(passwd);
        parcel.writeString(claveProvisoria);
        parcel.writeString(fechaAlta);
        parcel.writeString(avatarUrl);
        parcel.writeInt(idRedSocial);
        parcel.writeInt(debugMode);
    }

    private void readFromParcel(Parcel in) {
        id = in.readString();
        email = in.readString();
        userName = in.readString();
        passwd = in.readString();
        claveProvisoria = in.readString();
        fechaAlta = in.readString();
        avatarUrl = in.readString();
        idRedSocial = in.readInt();
        debugMode = in.readInt();
    }
}
