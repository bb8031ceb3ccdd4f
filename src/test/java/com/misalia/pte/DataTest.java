/*
 * Loads the shipped JSON assets through the application's parsers and checks their content in
 * several languages. The language is switched with Locale.getDefault, because the parsers pick
 * their texts by it. The tests also check that edited copies saved with Utils.saveJsonFile still
 * load, that full chemical series names map to class numbers, and that discoverer bitmaps stay
 * usable after a thumbnail is made and after recycle(). tearDown restores the locale, so later
 * tests do not run in the last language set here.
 */
package com.misalia.pte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misalia.pte.Model.Curiositum;
import com.misalia.pte.Model.Discoverer;
import com.misalia.pte.Model.PseElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Issue 3: the app's parsers read the shipped assets in each of its languages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DataTest {

    /**
     * The locale is captured when the test instance is created, before any test changes it.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void parsersReadAllElementsWithClassAndCellAndTheTextsInEachLanguage() {
        PSEApplication app = (PSEApplication) RuntimeEnvironment.getApplication();
        for (String language : new String[] {"de", "en", "es", "fr"}) {
            Locale.setDefault(new Locale(language));

            PseElement[] elements = app.getPseElementParser().getElements();
            // There are 119 entries: index 0 holds a Curiositum, and indexes 1 to 118 hold the
            // elements by atomic number.
            assertEquals(119, elements.length);
            assertTrue(elements[0] instanceof Curiositum);
            Map<Integer, Integer> classes = new TreeMap<>();
            Set<Integer> cells = new HashSet<>();
            for (int number = 1; number <= 118; number++) {
                PseElement element = elements[number];
                assertEquals(number, element.atomicNumber);
                assertNotNull(element.symbol);
                assertNotNull(element.designation);
                classes.merge(element.pseElementClass, 1, Integer::sum);
                // The grid is 18 columns by 9 rows.
                assertTrue(element.symbol, element.xPos >= 0 && element.xPos < 18 && element.yPos >= 0 && element.yPos < 9);
                // yPos * 18 + xPos gives each cell its own index. For example, column 17 of row 0
                // is 17 and column 0 of row 1 is 18. Set.add returns false on a repeat, which
                // flags two elements in one cell.
                assertTrue(element.symbol + " shares a cell", cells.add(element.yPos * 18 + element.xPos));
            }
            // class -> count: nonmetals 7, noble gases 7, alkali 6, alkaline earth 6, semimetals 6,
            // halogens 6, other metals 12, transition metals 38, lanthanides 15, actinides 15
            assertEquals(Map.of(1, 7, 2, 7, 3, 6, 4, 6, 5, 6, 6, 6, 7, 12, 8, 38, 9, 15, 10, 15), classes);

            assertEquals(35, app.getGlossaryParser().getItems().size());
            assertTrue(app.getImprintParser().getImprint().startsWith("<h3"));
            assertNotNull(app.getComeToMerckParser().getTitle());
            assertNotNull(app.getComeToMerckParser().getFooterContent());
        }
        // After the loop the default locale is still French, so the French name is expected.
        assertEquals("Hydrogène", app.getPseElementParser().getElements()[1].designation);
        assertEquals("Og", app.getPseElementParser().getElements()[118].symbol);
    }

    /** Files as a download may bring them: without createDate, the come-to page without English. */
    @Test
    public void filesWithoutCreateDateOrTheAppLanguageStillLoad() throws Exception {
        PSEApplication app = (PSEApplication) RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.ENGLISH);
        for (String file : new String[] {"elements.json", "glossary.json", "imprintEMD.json", "come2emd.json"}) {
            JSONObject json = Utils.getJsonObjectFromAsset(file, app);
            // Both keys are removed and the file is saved. The loads below then go through these
            // saved copies.
            json.remove("createDate");
            json.remove("EN");
            Utils.saveJsonFile(app, json, file);
        }

        assertEquals("Og", app.getPseElementParser().getElements()[118].symbol);
        assertEquals(35, app.getGlossaryParser().getItems().size());
        assertTrue(app.getImprintParser().getImprint().startsWith("<h3"));
        // Without an English section the title is null rather than an error.
        assertNull(app.getComeToMerckParser().getTitle());
    }

    @Test
    public void fullSeriesNamesGiveTheirClass() {
        PseElement element = new PseElement(57);
        element.setChemicalSeries("lanthanides");
        // The series names give the same class numbers as the count table above, and the second
        // call replaces the class set by the first.
        assertEquals(9, element.pseElementClass);
        element.setChemicalSeries("halogens");
        assertEquals(6, element.pseElementClass);
    }

    /** An unknown image name gives the square stand-in, which the thumbnail must not recycle. */
    @Test
    public void discovererImagesStayUsableAfterTheThumbnailAndAfterRecycle() {
        PSEApplication app = (PSEApplication) RuntimeEnvironment.getApplication();
        Discoverer discoverer = new Discoverer();
        discoverer.image = "img_discovery_g_unknown";

        // The small image is made first. Making it must not recycle the full image, and recycle()
        // must not leave either getter returning a recycled bitmap.
        assertFalse(discoverer.getSmallDiscovererImage(app).isRecycled());
        assertFalse(discoverer.getDiscovererImage(app).isRecycled());
        discoverer.recycle();
        assertFalse(discoverer.getDiscovererImage(app).isRecycled());
        assertFalse(discoverer.getSmallDiscovererImage(app).isRecycled());
    }
}
