package com.misalia.pte;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.misalia.pte.Views.PseView;
import com.misalia.pte.net.RequestFactory;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.quararo.pte.R;

/**
 * Starts the app as its launcher does, with the data server on a closed local port, and the steps
 * the tests share: the side menu, waiting, touching and typing.
 */
final class TestSupport {

    private TestSupport() {
    }

    static MainPSEActivity start() {
        RequestFactory.SERVER_URL = "http://127.0.0.1:1/";
        RequestFactory.GET_VERSIONS = RequestFactory.SERVER_URL + "versions.json";
        MainPSEActivity activity = Robolectric.buildActivity(MainPSEActivity.class).setup().get();
        waitUntil(() -> activity.getCurrentFragment() != null);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Idles the main looper at least once and until the condition holds (at most 30 s), then 2 s more. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        do {
            idle(100);
            sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        idle(2000);
    }

    /** Starts the app, opens the side menu and picks the main menu row. */
    static MainPSEActivity openMenuRow(int row) {
        MainPSEActivity activity = start();
        openMenuRow(activity, row);
        return activity;
    }

    /** Opens the side menu if it is closed and picks the main menu row. */
    static void openMenuRow(MainPSEActivity activity, int row) {
        if (!activity.isMenuOpen()) {
            activity.findViewById(R.id.menuButton).performClick();
            idle(500);
        }
        clickMenuRow(activity, row);
    }

    /** Clicks the row at that position of the list in the menu shown. */
    static void clickMenuRow(MainPSEActivity activity, int row) {
        ListView menu = menuList(activity);
        menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, row);
        idle(1000);
    }

    /** The list of the menu shown. */
    static ListView menuList(MainPSEActivity activity) {
        return find(activity.getCurrentMenuFragment().getView(), ListView.class);
    }

    /** The table of the elements on the PSE page. */
    static PseView pseView(MainPSEActivity activity) {
        return find(activity.getPseViewFragment().getView(), PseView.class);
    }

    /** The view itself or the first of its descendants of that type, depth first; null if none. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sends the view one touch event of that action at x, y. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(500);
    }

    static void type(EditText field, String text) {
        field.setText(text);
        idle(500);
    }
}
