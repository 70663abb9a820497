/*
 * Stand-in for Xsolla Payments SDK's XPayments (com.xsolla.android:payments): builds the intent of
 * the pay station screen for an order's token, and reads the screen's result. Nothing is paid
 * here: the screen, started for a result, ends without paying (RESULT_CANCELED, no data), which
 * reads as CANCELLED.
 */
package com.xsolla.android.payments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;

public class XPayments {
    public static final String ACTIVITY_PAYSTATION = "com.xsolla.android.payments.ui.ActivityPaystation";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SANDBOX = "isSandbox";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_INVOICE_ID = "invoiceId";

    public static IntentBuilder createIntentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    public static class IntentBuilder {
        private final Context context;
        private AccessToken accessToken;
        private boolean sandbox;

        IntentBuilder(Context context) {
            this.context = context;
        }

        public IntentBuilder accessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public IntentBuilder isSandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), ACTIVITY_PAYSTATION));
            intent.putExtra(EXTRA_TOKEN, accessToken == null ? null : accessToken.getValue());
            intent.putExtra(EXTRA_SANDBOX, sandbox);
            return intent;
        }
    }

    public enum Status {COMPLETED, CANCELLED, UNKNOWN}

    public static class Result {
        private final Status status;
        private final String invoiceId;

        Result(Status status, String invoiceId) {
            this.status = status;
            this.invoiceId = invoiceId;
        }

        public Status getStatus() {
            return status;
        }

        public String getInvoiceId() {
            return invoiceId;
        }

        public static Result fromResultIntent(Intent data) {
            if (data == null || !data.hasExtra(EXTRA_STATUS))
                return new Result(Status.CANCELLED, null);
            Status status;
            try {
                status = Status.valueOf(data.getStringExtra(EXTRA_STATUS));
            } catch (IllegalArgumentException | NullPointerException e) {
                status = Status.UNKNOWN;
            }
            return new Result(status, data.getStringExtra(EXTRA_INVOICE_ID));
        }
    }
}
