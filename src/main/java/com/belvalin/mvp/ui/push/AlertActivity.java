/*
 * Shows the "msg" extra of the launching intent in a dialog. Pressing Read finishes this activity
 * and opens MainActivity, and any dismissal of the dialog also finishes the activity.
 */
package com.belvalin.mvp.ui.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.R;

public class AlertActivity extends Activity {

    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.animation_tip_dialog_style);
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Read", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        Intent mainIntent = new Intent(AlertActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, so the request comes before any
        // content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showAlertDialog(intent.getStringExtra("msg"));
    }
}
