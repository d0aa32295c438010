package com.dravavel.fleetsafetypro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.fleetsafetypro.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Static helpers for dialogs, toasts, popups and snackbars. Every dialog button closes its dialog.
 */
public class DialogHelper {

    /**
     * A message without buttons; Back or a touch outside closes it.
     */
    public static void showSimpleMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).show();
    }

    public static void showOkMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Offers to repeat a failed request; the listener runs only on "retry".
     */
    public static void reintentar(Activity activity, View.OnClickListener listener) {
        createConfirmationMessage(activity, null, activity.getString(R.string.reintentar_msg),
                activity.getString(R.string.reintentar), listener);
    }

    public static void createConfirmationMessage(Activity activity, String title, String message, String okText,
                                                 View.OnClickListener okListener) {
        createConfirmationMessage(activity, title, message, okText, okListener, null);
    }

    /**
     * The dialog can only be left through its buttons, so one of the two listeners always decides
     * what follows. Each listener receives the button that was pressed.
     */
    public static void createConfirmationMessage(Activity activity, String title, String message, String okText,
                                                 View.OnClickListener okListener, View.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(okText, toDialogListener(okListener))
                .setNegativeButton(R.string.cancelar, toDialogListener(cancelListener))
                .show();
    }

    private static DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        if (listener == null) return null;
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }

    /**
     * The listener receives a view whose id is the position of the chosen item.
     */
    public static void showListDialog(final Activity activity, String title, String[] items, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setItems(items, (dialog, which) -> {
            View item = new View(activity);
            item.setId(which);
            listener.onClick(item);
        }).show();
    }

    /**
     * A long toast in white text on the given color.
     */
    public static void showToast(Activity activity, String message, int color) {
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(color);
        text.setPadding(32, 24, 32, 24);
        Toast toast = new Toast(activity);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sized to its content; Back or a touch outside dismisses it.
     */
    public static PopupWindow createPopup(View view) {
        return new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Stays until its action is pressed or it is dismissed.
     */
    public static Snackbar buildSnackbar(View view, String text, String action) {
        return Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE).setAction(action, v -> { });
    }
}
