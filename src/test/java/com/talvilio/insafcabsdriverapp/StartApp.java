package com.talvilio.insafcabsdriverapp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, run by `bash run.sh start`: the stand-in server comes up, the launcher
 * activity Splash runs through its real start-up, and the first screen it opens is started and named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** In a new process (the app's shared state in BaseClass at its defaults), runs Splash until its animation ends and starts the screen it opens. */
    static Activity launch() throws Exception {
        StandInServer.start();
        for (Field shared : BaseClass.class.getDeclaredFields()) {
            shared.set(null, shared.getType() == boolean.class ? Boolean.FALSE : shared.getType() == double.class ? (Object) 0.0 : null);
        }
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void start() throws Exception {
        System.out.println("First screen: " + launch().getClass().getSimpleName());
    }
}
