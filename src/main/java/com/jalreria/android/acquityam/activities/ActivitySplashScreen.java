/*
 * Shows a splash image with a fade animation and, after 1500 ms, checks the EULA. When Eula.show
 * returns true, it moves straight to database initialisation; otherwise the onEulaAgreedTo
 * callback does so once the user agrees. Both paths go through goToInitDB, which starts
 * ActivityDBInit and closes the splash.
 */
package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.Eula;

public class ActivitySplashScreen extends Activity implements Eula.OnEulaAgreedTo {

    private ImageView splash;

    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	AMUtils.logDebug("[ActivitySplashScreen] oncreate");
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.splashscreen);

        splash = (ImageView) findViewById(R.id.imageSplash);

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.anim_splash);
        splash.setAnimation(myFadeInAnimation);

        // The delay is posted on the image view and is fixed at 1500 ms, whatever the animation's
        // own length.
        splash.postDelayed(new Runnable() {
				       public void run() {
				    	   ActivitySplashScreen.this.onAnimationEnd();
				       }
        		}, 1500);
    }

    private void onAnimationEnd() {
		if (Eula.show(this)) {
			goToInitDB();
			// Otherwise execution continues in onEulaAgreedTo once the
			// user has agreed to the EULA
		} 
    }

    protected void goToInitDB() {
    	startActivity(new Intent(this, ActivityDBInit.class));
    	AMUtils.logDebug("[ActivitySplashScreen] finish");
    	// Finishing removes the splash from the back stack, so Back from the next screen does not
    	// return to it.
    	finish();
    }

	@Override
	public void onEulaAgreedTo() {
		 goToInitDB();
	}

}
