/*
 * Robolectric start-up tests on the landscape tablet configuration. Each test runs
 * TestSupport.start(), then checks the element data loaded from the assets, a second start in the
 * same process, or that an older saved glossary is replaced by the bundled one.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.PseElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.quararo.pte.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartTest {

    @Test
    public void startReachesTheTableWithTheElementsFromTheAssets() {
        MainPSEActivity activity = TestSupport.start();

        assertSame(activity.getPseViewFragment(), activity.getCurrentFragment());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuButton).getVisibility());
        assertTrue(activity.getPseViewFragment().getView().isShown());
        PseElement[] elements = PSEApplication.getPseElementParser(activity).getElements();
        // 119 entries: index 0 holds the curiositum, then H to Og at indices equal to their atomic
        // numbers, 1 to 118.
        assertEquals(119, elements.length);
        assertTrue(elements[0] instanceof Curiositum);
        assertEquals("H", elements[1].symbol);
        assertEquals("Og", elements[118].symbol);
    }

    @Test
    public void aSecondStartInTheSameProcessReachesTheTable() {
        TestSupport.start().finish();
        MainPSEActivity second = TestSupport.start();

        assertSame(second.getPseViewFragment(), second.getCurrentFragment());
        assertTrue(second.getPseViewFragment().getView().isShown());
        // Resources share the sheet: a recycled one breaks the next bar chart (on a device: the next start).
        assertFalse(((BitmapDrawable) second.getResources().getDrawable(R.drawable.pse_elements)).getBitmap().isRecycled());
    }

    @Test
    public void aStartReplacesADataFileOlderThanTheBundledOne() throws Exception {
        // a glossary kept from an older install of the app
        PSEApplication app = (PSEApplication) RuntimeEnvironment.getApplication();
        // Before the start, a copy of the bundled glossary is saved with version 0.5 and an empty
        // English list. Start must then replace it, so the 35 items come back instead of none.
        JSONObject old = Utils.getJsonObjectFromAsset("glossary.json", app);
        old.put("version", 0.5);
        old.getJSONObject("glossary").put("EN", new JSONArray());
        Utils.saveJsonFile(app, old, "glossary.json");

        MainPSEActivity activity = TestSupport.start();

        assertEquals(35, PSEApplication.getGlossaryParser(activity).getItems().size());
    }
}
