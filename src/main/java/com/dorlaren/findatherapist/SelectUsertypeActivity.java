/*
 * Chooser screen with three buttons that open the safe-house, FBI and provider registration
 * screens, plus a back image that finishes it. On creation it stores itself in the static context
 * field so a registration screen can finish it after a successful sign-up. In onDestroy it clears
 * that field only if the field still points to itself.
 */
package com.dorlaren.findatherapist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SelectUsertypeActivity extends AppCompatActivity {

    /**
     * Static so registration screens can finish this activity after a successful sign-up. It holds
     * the last created instance until that one is destroyed.
     */
    static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_select_registartiontype);
        // Set on every creation, so the field always refers to the most recently created chooser.
        context=this;

        Button b_registersh = findViewById(R.id.b_registersh);
        b_registersh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectUsertypeActivity.this, SHRegistrationActivity.class);
                startActivity(intent);
            }
        });

        Button b_registerfbi = findViewById(R.id.b_registerfbi);
        b_registerfbi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectUsertypeActivity.this, FBIRegistrationActivity.class);
                startActivity(intent);
            }
        });

        Button b_registerprovider = findViewById(R.id.b_registerprovider);
        b_registerprovider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectUsertypeActivity.this, ProviderRegistrationActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageView1 = findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced context. Clearing it without this comparison
        // would drop that newer reference, while leaving our own reference in place would keep a
        // destroyed activity reachable.
        if (context == this) context = null;
    }
}
