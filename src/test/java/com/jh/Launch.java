package com.jh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.paymentcomponentinterface.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start of the program (README's start command): starts the backend stand-in, builds the
 * launcher activity from the manifest (the Application runs first) and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(); // before the Application, which asks it for the share app ids
    }

    @Test
    public void start() {
        // setup() runs create, start and resume, so the window's views exist before printing.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getClass().getName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // Invisible and gone views are skipped along with everything under them, so only shown
        // text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The walk is depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
