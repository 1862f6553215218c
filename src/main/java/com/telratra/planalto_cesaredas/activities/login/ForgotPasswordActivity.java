/*
 * Sends a typed e-mail address to the server's "password/forgot" endpoint. onCreate wires the send
 * button to this activity. Each click first validates the address, then checks for a network, and
 * only then posts it through TOMIServices.Login.forgotPasswordRequest, showing the reply in an
 * alert.
 */
package com.telratra.planalto_cesaredas.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etEmail = (EditText) findViewById(R.id.etEmail);
        Button btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String email = etEmail.getText().toString();

        // A null result means the address passed; any other value is the message to show, and the
        // click stops here, before the network check and the request.
        String invalidEmail = TOMIUtils.Validator.invalidEmailError(getApplicationContext(), email);
        if (invalidEmail != null) {
            TOMIUtils.showAlertDialog(this, "", invalidEmail);
            return;
        }

        // When offline, the request is never queued, so this alert is the only answer the click
        // gets.
        if (!TOMIUtils.checkNetwork(getApplicationContext())) {
            TOMIUtils.showAlertDialog(this, "", getString(R.string.without_internet_connection));
            return;
        }

        TOMIServices.Login.forgotPasswordRequest(this, email, new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                // The error flag is not read: the alert shows data as its text in both outcomes.
                TOMIUtils.showAlertDialog(ForgotPasswordActivity.this, "", (String) data);
            }
        });
    }
}
