/*
 * Shows a settings menu with three options: support, help and content guide. onCreate looks up the
 * root layout and child views, fades the screen in, wires click handlers, then reveals the option
 * images with a delayed animation. The close button, the header and the back key all run the same
 * fade-out, and the screen finishes only when that animation ends. The support option opens
 * SupportScreenActivity in place of this screen. Help and content guide open web links in an
 * external viewer and leave this screen open.
 */
package com.alsavia.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.LocalModel;

public class SettingScreenActivity extends Activity
{
    /**
     * View references filled by intitViews; they stay null until onCreate has called it.
     */
    private ImageButton settingScreenCrossBtn;
    private ImageView supportOptionImg;
    private ImageView helpOptionImg;
    private LinearLayout supportOptionLayout;
    private LinearLayout helpOptionLayout;
    LinearLayout supportScreenHeaderLayuot;
    private LinearLayout contentGuideOptionLayout;
    private ImageView contentGuideOptionImg;
    RelativeLayout settingScreenLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);
        // The root layout must be found before loadFadeInAnimation, which animates it.
        settingScreenLayout = (RelativeLayout)findViewById(R.id.settingScreenLayout);
        loadFadeInAnimation();
        // Runs before registerEvents and loadAnimation, which read these view fields.
        intitViews();
        registerEvents();
        loadAnimation();

    }

    private void loadFadeInAnimation()
    {
        Animation fadeInAimation= AnimationUtils.loadAnimation(this,R.anim.fade_in);

        settingScreenLayout.startAnimation(fadeInAimation);

    }
    /**
     * Finishes the activity only from onAnimationEnd, so the fade-out plays fully before the
     * screen closes.
     */
    private void loadFadeOutAnimation()
    {
        Animation fadeOutAnimation= AnimationUtils.loadAnimation(this,R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishActivity();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        settingScreenLayout.startAnimation(fadeOutAnimation);

    }

    /**
     * One Animation instance is shared by all three images, so they animate in step.
     */
    private void loadAnimation()
    {
        final Animation alphaAnimation= AnimationUtils.loadAnimation(this,R.anim.tranlate_alpha_anim);
        // The reveal runs 300 ms after onCreate, while the screen is still fading in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Each image is made visible first so the animation has something to show.
                supportOptionImg.setVisibility(View.VISIBLE);
                helpOptionImg.setVisibility(View.VISIBLE);
                contentGuideOptionImg.setVisibility(View.VISIBLE);
                supportOptionImg.startAnimation(alphaAnimation);
                helpOptionImg.startAnimation(alphaAnimation);
                contentGuideOptionImg.startAnimation(alphaAnimation);
            }
        },300);
    }

    private void intitViews() {
        settingScreenCrossBtn=(ImageButton)findViewById(R.id.settingScreenCrossBtn);
        supportOptionImg=(ImageView)findViewById(R.id.supportOptionImg);
        helpOptionImg=(ImageView)findViewById(R.id.helpOptionImg);
        supportOptionLayout=(LinearLayout)findViewById(R.id.supportOptionLinLayout);
        helpOptionLayout=(LinearLayout)findViewById(R.id.helpOptionLinLayout);
        supportScreenHeaderLayuot=(LinearLayout)findViewById(R.id.supportScreenHeaderLayuot);
        contentGuideOptionImg=(ImageView)findViewById(R.id.contentGuideOptionImg);
        contentGuideOptionLayout=(LinearLayout)findViewById(R.id.contentGuideLinLayout);
    }

    private void registerEvents() {

        settingScreenCrossBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFadeOutAnimation();


            }
        });

        supportOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchSupportScreen();

               }
        });
        helpOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                launchHelpScreen();

            }
        });
        contentGuideOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchContentGuideScreen();

            }
        });

        // Tapping the header closes the screen the same way as the cross button.
        supportScreenHeaderLayuot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    loadFadeOutAnimation();
            }
        });
    }



    protected void finishActivity()
    {
       finish();
    }
    /**
     * Finishes this screen before starting the support screen, so pressing back from support skips
     * this menu.
     */
    protected void launchSupportScreen()
    {
        finishActivity();
        Intent intent = new Intent(this,SupportScreenActivity.class);
        startActivity(intent);

    }

    /**
     * Any app that handles ACTION_VIEW for a web link may open it, and this activity stays open
     * behind it.
     */
    private void launchHelpScreen() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://help.company.example/guide/"));
        startActivity(i);
    }

    /**
     * Picks which document link to open from the user's region as reported by LocalModel.
     */
    private void launchContentGuideScreen() {

        // Users not marked as being from the US get the first link, and US users get the second.
        if(!LocalModel.getInstance().isUserFromUS())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://docs.company.example/ContentGuideEU.pdf?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE&Expires=1590067512"));
            startActivity(i);
        }else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://docs.company.example/ContentGuide.pdf"));
            startActivity(i);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour, which would close the screen at once, with the
     * fade-out, which finishes after the animation.
     */
    @Override
    public void onBackPressed() {
        loadFadeOutAnimation();
    }
}
