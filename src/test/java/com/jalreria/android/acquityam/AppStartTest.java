/*
 * Drives the app from its launcher through AppStart.reachMainMenu, which first clears the database
 * singleton, and checks where it ends up. One test asserts that the main menu is reached and that
 * its entry card shows the expected label. The other builds the database-init activity again,
 * turns it to landscape while it runs, and counts how many main-menu starts follow.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.jalreria.android.acquityam.activities.ActivityDBInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainMenuThroughEulaAndDatabaseInit() throws Exception {
        Activity menu = AppStart.reachMainMenu();
        assertTrue(menu instanceof ActivityAppMainMenu);
        // AppStart.texts keeps only visible TextViews, so the label must be shown, not just
        // present in the card.
        assertTrue(AppStart.texts(menu.findViewById(R.id.cardEntry)).contains(menu.getString(R.string.card_saisie)));
    }

    @Test
    public void turningTheScreenDuringDatabaseInitOpensTheMainMenuOnce() throws Exception {
        Activity menu = AppStart.reachMainMenu();
        ActivityController<ActivityDBInit> init = Robolectric.buildActivity(ActivityDBInit.class,
                new Intent(menu, ActivityDBInit.class)).setup();
        Configuration turned = new Configuration(init.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // first keeps the instance from before the change, because init.get() may return a new
        // instance once the configuration changes.
        ActivityDBInit first = init.get();
        init.configurationChange(turned);
        // Waiting until both the old and the current instance are finishing means a late start
        // from either one is counted.
        Jobs.waitFor(() -> first.isFinishing() && init.get().isFinishing());
        int menus = 0;
        // Takes the recorded started intents one by one and counts those aimed at
        // ActivityAppMainMenu; the turn must not cause a second one.
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(ActivityAppMainMenu.class.getName())) menus++;
        assertEquals(1, menus);
    }
}
