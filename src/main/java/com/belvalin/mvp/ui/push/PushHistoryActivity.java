/*
 * Screen listing past pushes. launch() opens it and logs an analytics event tagged with the
 * current language. onPrepare makes the back button finish the activity and puts a new
 * PushHistoryFragment in the container.
 */
package com.belvalin.mvp.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.mvp.ui.push.framents.PushHistoryFragment;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;

public class PushHistoryActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, PushHistoryActivity.class);
        context.startActivity(intent);

        // log event
        Bundle bundle = new Bundle();
        // The event is logged once startActivity returns, so it records the request to open the
        // screen.
        bundle.putString("lang", LanguageManager.getInstance().getLanguage(context));
        Analytics.logEvent("enter_push_history", bundle);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PushHistoryFragment fragment = new PushHistoryFragment();
        // replace swaps out any fragment already in the container. No back-stack entry is added,
        // so Back leaves the activity instead of popping the fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_history;
    }
}
