/*
 * Builds and shows a dialog that either logs in or binds an account, depending on the bind flag.
 * The button sends the typed name and password through QuatetiaSDK.send. On success the dialog
 * closes and DataManager records the login or the bind. A refusal or network error is shown as a
 * toast, and the dialog stays open so the user can try again.
 */
package com.quatetia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quatetia.sdk.network.RequestFactory;

import sdk.core.DataManager;

/** The login and bind dialog: an account (or e-mail) field, a password field and a button. */
public class AccountDialog {

    public static void show(Activity activity, final boolean bind) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setHint(bind ? R.string.quatetia_email : R.string.quatetia_account);
        final EditText password = new EditText(activity);
        password.setHint(R.string.quatetia_password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(activity);
        button.setText(bind ? R.string.quatetia_bind : R.string.quatetia_login);
        button.setOnClickListener(v -> {
            // The account name is trimmed, but the password is sent exactly as typed, so spaces
            // around a password are kept.
            String name = account.getText().toString().trim();
            String secret = password.getText().toString();
            QuatetiaSDK.send(bind ? RequestFactory.bind(name, secret) : RequestFactory.login(name, secret), data -> {
                dialog.dismiss();
                DataManager manager = DataManager.getInstance();
                if (bind) {
                    manager.handleBindSuccess(data);
                    return;
                }
                manager.handleLoginSuccess(data);
                // Registration is tracked only for a login whose data says isNew. A missing isNew
                // reads as false. A bind returns above and never reaches this check.
                if (data.optBoolean("isNew")) {
                    manager.trackRegister(manager.getUser());
                }
            }, QuatetiaSDK::toast);
        });
        layout.addView(account);
        layout.addView(password);
        layout.addView(button);
        dialog.setTitle(bind ? R.string.quatetia_bind : R.string.quatetia_login);
        dialog.setContentView(layout);
        dialog.show();
    }
}
