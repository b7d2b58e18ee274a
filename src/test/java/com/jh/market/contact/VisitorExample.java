package com.jh.market.contact;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.app.util.BaseActivity;
import com.jh.market.R;
import com.jh.market.contact.view.VisitorContactView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Example (README's example command): the visitor's contact page in the BaseActivity it needs, with
 * the backend stand-in running and a position fix from the LocationManager; prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorExample {

    /** A screen of the app that shows the visitor contact page. */
    public static class VisitorActivity extends BaseActivity {
        /**
         * Package-visible so tests can drive loading and set the home menu callback directly.
         */
        VisitorContactView page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            page = new VisitorContactView(this);
            // The page is a view and fills the whole screen.
            setContentView(page);
        }
    }

    /** A position fix, as the GPS would give it. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is a recent one.
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Each row of the list: its visible texts. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh from the adapter, so rows outside the laid-out area are
            // listed too. The trim drops the trailing separator.
            sb.append(texts(list.getAdapter().getView(i, null, list)).trim()).append('\n');
        }
        return sb.toString();
    }

    static String texts(View view) {
        // A hidden view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Texts within a row are joined by two spaces.
        String s = view instanceof TextView ? ((TextView) view).getText() + "  " : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return s;
    }

    @BeforeClass
    public static void backend() {
        BackendServer.start(); // before the Application's start-up calls
    }

    @Test
    public void show() {
        VisitorActivity activity = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        fix(39.93, 116.40);
        // The adapter count includes the two header rows, so more than 2 means at least one person
        // is listed.
        TestSupport.await(() -> list.getVisibility() == View.VISIBLE && list.getHeaderViewsCount() == 2
                && list.getAdapter().getCount() > 2);
        System.out.println("== the visitor's contact page:");
        System.out.print(rows(list));
    }
}
