package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store purchase screen, which is not served. The buy intent of
 * BillingStandInService opens it; it ends at once without a purchase and answers RESPONSE_CODE 1
 * (user cancelled), as the store does when its sheet is dismissed.
 */
public class BillingStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
