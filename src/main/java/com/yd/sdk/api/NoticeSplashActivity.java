/*
 * Acts as the first launch screen: it initialises the ad API, shows an age-rating image chosen
 * from the placement config, waits 2.5 seconds and then opens SplashActivity. For one configured
 * channel, an agreement dialog has to be accepted before moving on. The config is read twice, once
 * for "age" in onCreate and once for "channel" when the wait ends.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.zalbetia.gem.core.utils.PlacementIdUtil;
import com.oo.sdk.commonlibrary.DialogAgreement;
import com.zalbetia.gem.core.utils.IdentifierGetter;

public class NoticeSplashActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that lands on top of an existing task finishes at once, so the splash sequence
        // runs only when this activity starts a new task.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // AdApi is initialised with the application context before any layout work.
        init();
        setContentView(IdentifierGetter.getLayoutIndentifier(NoticeSplashActivity.this, "activity_notice"));
        LinearLayout splashLayout = findViewById(IdentifierGetter.getIDIndentifier(this, "activity_splash"));
        View yearView = findViewById(IdentifierGetter.getIDIndentifier(NoticeSplashActivity.this, "id_year_view"));
        // The "age" entry must hold an integer string; a missing or non-numeric value makes
        // parseInt throw and stops onCreate.
        int age = Integer.parseInt(PlacementIdUtil.getOtherPlacements(NoticeSplashActivity.this).get("age"));
        if (age == 8) {

        } else if (age == 12) {


        } else if (age == 16) {

        }
        // The drawable is looked up by name, for example age 12 gives "year_12", so a drawable
        // must exist for every age the config can contain.
        yearView.setBackgroundResource(IdentifierGetter.getDrawableIdentifier(NoticeSplashActivity.this, "year_" + age));
        // Alpha runs from 1.0 to 1.0, so the view's look never changes; the animation serves only
        // as a 2500 ms timer whose end starts the next step.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setDuration(2500);
        splashLayout.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String channel = PlacementIdUtil.getOtherPlacements(NoticeSplashActivity.this).get("channel");
                // Only when the channel equals this value is the agreement dialog shown;
                // disagreeing does nothing, so the user stays on this screen.
                if ("m7723".equals(channel)) {
                    DialogAgreement.show(NoticeSplashActivity.this, new DialogAgreement.AgreementListener() {
                        @Override
                        public void agree() {
                            startSplashActivity();
                        }

                        @Override
                        public void disagree() {

                        }

                    });
                } else {
                    startSplashActivity();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    private void init() {
        AdApi.applicationInit(getApplicationContext());
    }


    public void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        // Finishing this activity keeps the back button from returning to the notice screen.
        finish();
    }
}
