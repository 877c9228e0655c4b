package com.jalreria.android.acquityam;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainMenuThroughEulaAndDatabaseInit() throws Exception {
        Activity menu = AppStart.reachMainMenu();
        assertTrue(menu instanceof ActivityAppMainMenu);
        assertTrue(AppStart.texts(menu.findViewById(R.id.cardEntry)).contains(menu.getString(R.string.card_saisie)));
    }
}
