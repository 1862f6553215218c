package com.telratra.planalto_cesaredas.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telratra.planalto_cesaredas.R;
import com.telratra.planalto_cesaredas.services.TOMIServices;
import com.telratra.planalto_cesaredas.services.entities.ProfileEntity;
import com.telratra.planalto_cesaredas.services.entities.TOMIUserEntity;
import com.telratra.planalto_cesaredas.utils.TOMIUtils;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etName, etPassword, etNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_activity_edit_profile));

        etName = (EditText) findViewById(R.id.etName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);

        etName.setText(TOMIUserEntity.getInstance().getName());
        tvEmail.setText(TOMIUserEntity.getInstance().getEmail());

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                saveButtonClicked();
                break;
            case R.id.btnLogout:
                TOMIUserEntity.getInstance().logout(this);
                MainActivity.db.clearAgendaAndDirectory();
                Intent data = new Intent();
                data.putExtra("logout", true);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void saveButtonClicked() {
        String name = etName.getText().toString();
        String password = etPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();

        StringBuilder message = new StringBuilder();

        String invalidName = TOMIUtils.Validator.invalidNameError(getApplicationContext(), name);
        if (invalidName != null) {
            message.append(invalidName + ".");
            message.append("\n");
        }
        if (!newPassword.isEmpty()) {
            String invalidNewPassword = TOMIUtils.Validator.invalidPasswordError(getApplicationContext(), newPassword);
            if (password.isEmpty()) {
                message.append(getString(R.string.password_field_cannot_be_empty) + ".");
                message.append("\n");
            } else if (invalidNewPassword != null) {
                message.append(invalidNewPassword + ".");
                message.append("\n");
            }
        }
        if (message.length() > 0) {
            TOMIUtils.showAlertDialog(this, "", message.toString());
            return;
        }

        TOMIServices.Profile.updateProfileRequest(this, name, password, newPassword, new TOMIServices.CallbackResponse() {
            @Override
            public void onCompleted(boolean error, Object data) {
                if (error) {
                    TOMIUtils.showAlertDialog(EditProfileActivity.this, "", (String) data);
                } else {
                    TOMIUserEntity.getInstance().setUserInfo((ProfileEntity.UserEntity) data, getApplicationContext());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
