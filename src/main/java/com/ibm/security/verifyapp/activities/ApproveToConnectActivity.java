package com.ibm.security.verifyapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.ibm.security.verifyapp.R;
import com.ibm.security.verifysdk.CloudQRScan;
import com.ibm.security.verifysdk.IQRScanResult;
import com.ibm.security.verifysdk.OnPremiseQRScan;

import okhttp3.HttpUrl;
import unnamed.ActivityApproveToConnectBindingBase;
import unnamed.ClickListener;

/**
 * Asks the user to approve the connection to the server of a scanned registration code. Returns
 * RESULT_OK with the boolean extra "connection_approved", or RESULT_CANCELED when closed.
 */
public class ApproveToConnectActivity extends AppCompatActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityApproveToConnectBindingBase binding = DataBindingUtil.setContentView(this, R.layout.activity_approve_to_connect);
        binding.closeButton.setOnClickListener(new ClickListener(this, 3));

        // The server to connect to is the host of the code's registration or details URL.
        IQRScanResult result = getIntent().getBundleExtra("bundle").getParcelable(IQRScanResult.class.getName());
        // Any result that is not a CloudQRScan is cast to OnPremiseQRScan. Another IQRScanResult
        // type would throw ClassCastException here.
        String url = result instanceof CloudQRScan ? ((CloudQRScan) result).registerUri : ((OnPremiseQRScan) result).detailsUrl;
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse gives null for text that is not an http or https URL. The hostname text
        // then keeps what the layout sets.
        if (httpUrl != null) {
            binding.hostnameText.setText(httpUrl.uri().getAuthority());
        }
    }

    public void onClickApprove(View v) {
        setResultAndFinish(true);
    }

    public void onClickDeny(View v) {
        setResultAndFinish(false);
    }

    /**
     * Approve and Deny both return RESULT_OK. Only the "connection_approved" extra tells them
     * apart.
     */
    public final void setResultAndFinish(boolean approved) {
        setResult(RESULT_OK, new Intent().putExtra("connection_approved", approved));
        if (!isFinishing()) {
            finish();
        }
    }
}
