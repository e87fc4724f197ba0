package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ibm.security.verifyapp.R;

import unnamed.AppComponents;

public class GenericErrorActivity extends AppCompatActivity {

    public GenericErrorActivity() {
        super();
    }

    public void onClickBackToAccounts(View v) {
        Intent intent = new Intent(AppComponents.AppHolder.INSTANCE.getContext(), HomeActivity.class);
        startActivity(intent);

        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_error);

        if (getIntent().hasExtra("messageDescription")) {
            TextView messageTextView = (TextView) findViewById(R.id.textview_genericerror_description);
            messageTextView.setText(getIntent().getExtras().getString("messageDescription"));
        } else if (getIntent().hasExtra("message")) {
            TextView messageTextView = (TextView) findViewById(R.id.textview_genericerror_description);
            messageTextView.setText(getIntent().getExtras().getString("message"));
        }
    }
}
