package com.evtemex.chinapost.app.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtemex.chinapost.app.CPApp;
import com.wisentsoft.chinapost.cpmas.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashUITest {

    @Test
    public void applicationAndLauncherComeUpWithTheSplashLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CPApp);
        SplashUI splash = Robolectric.buildActivity(SplashUI.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splash_progress));
    }
}
