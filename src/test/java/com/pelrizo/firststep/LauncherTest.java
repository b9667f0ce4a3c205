package com.pelrizo.firststep;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelrizo.TestSupport;
import com.pelrizo.secondstep.GameBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void withoutSessionTheSplashGoesOnToLogin() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestSupport.passTime(3000);
        Intent next = TestSupport.nextStarted(launcher);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredSessionTheSplashGoesOnToGameBoard() throws Exception {
        TestSupport.signIn();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        TestSupport.passTime(3000);
        Intent next = TestSupport.nextStarted(launcher);
        assertEquals(GameBoard.class.getName(), next.getComponent().getClassName());
    }
}
