/*
 * Hosts the main screen. At start it compares the stored JSON data files against a version list.
 * If the fetched list reports newer files, it offers a download dialog; it then parses the data in
 * a background task behind a splash view before building the UI. Control runs onCreate →
 * checkToUpdateJsonFiles → versions response, then to either the update dialog (whose buttons land
 * in onClick) or the splash task, while downloads count down pendingRequests and the last answer
 * starts the splash task. After the splash, showFragment and showMenuFragment swap one data
 * fragment and one menu fragment by tag, creating fragments lazily and reusing them. The static
 * isMenuOpen flag drives the close view, the menu button and the click state of the
 * PseViewFragment; back presses walk the menu back stack, and exiting needs two presses within two
 * seconds.
 */
package com.misalia.pte;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.misalia.pte.Fragment.AbstractBaseFragment;
import com.misalia.pte.Fragment.BarChartViewFragment;
import com.misalia.pte.Fragment.ComeToMerckFragment;
import com.misalia.pte.Fragment.ElementDetailsViewController;
import com.misalia.pte.Fragment.GlossaryDetailsFragment;
import com.misalia.pte.Fragment.GridViewFragment;
import com.misalia.pte.Fragment.ImprintFragment;
import com.misalia.pte.Fragment.Menu.AtomicPropertiesMenuFragment;
import com.misalia.pte.Fragment.Menu.ClassificationMenuFragment;
import com.misalia.pte.Fragment.Menu.DiscoveryMenuFragment;
import com.misalia.pte.Fragment.Menu.GlossaryTableMenuFragment;
import com.misalia.pte.Fragment.Menu.MainMenuFragment;
import com.misalia.pte.Fragment.Menu.MenuBaseFragment;
import com.misalia.pte.Fragment.Menu.SearchMenuFragment;
import com.misalia.pte.Fragment.Menu.StateOfAggregationMenuFragment;
import com.misalia.pte.Fragment.MolarMassCalculatorFragment;
import com.misalia.pte.Fragment.PseViewFragment;
import com.misalia.pte.Fragment.SettingsFragment;
import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Model.Version;
import com.misalia.pte.Model.Versions;
import com.misalia.pte.Views.PseView;
import com.misalia.pte.net.NetworkManager;
import com.misalia.pte.net.RequestFactory;
import com.misalia.pte.net.ResponseListener;
import com.misalia.pte.net.Utf8JsonRequest;

import de.quararo.pte.R;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the menu button, the close overlay and both update dialog buttons
 * all route into onClick, which tells them apart by view id.
 */
public class MainPSEActivity extends Activity implements View.OnClickListener {

    /**
     * Screen dimensions
     * */
    public static int HEIGHT;
    public static int WIDTH;

    /**
     * Static, so its value is reachable through the class from other code and is not tied to one
     * activity instance; initViews resets it to false, and within this class only openMenu and
     * closeMenu flip it afterwards.
     */
    public static boolean isMenuOpen;

    /**
     * The fragment currently in the data container; showFragment skips the transaction when the
     * requested fragment is already this one.
     */
    private AbstractBaseFragment currentDataFragment;
    /**
     * Last menu fragment set by showMenuFragment; popping the back stack does not update it, so
     * popMenu's type checks see the fragment that was on top before the pop.
     */
    private Fragment currentMenuFragment;

    /**
     * Pairs a fragment kind with a view mode; this activity only stores and returns an instance
     * through mPreviousView and getPreviousView.
     */
    public static class PreviousView {
        public static enum fragmentTypeEnum {
            PSEVIEW,
            BARCHART
        }

        public fragmentTypeEnum fragmentType;
        public int viewMode;
    }

    private GridViewFragment gridViewFragment = null;
    private ElementDetailsViewController elementDetailsViewController = null;

    private PseViewFragment pseViewFragment = null;
    /**
     * Overlay beside the open menu; a tap on it reaches onClick and closes the menu, openMenu
     * makes it visible and closeMenu hides it.
     */
    private View mCloseView = null;
    /**
     * Inflated and stacked over the main layout in onCreate; the splash task fades it out and sets
     * it GONE once the views are built.
     */
    private View mSplashScreen = null;

    private ComeToMerckFragment comeToMerckFragment;
    public PreviousView mPreviousView = null;
    /**
     * Written only through setBackPressed and read only in popMenu, where it decides whether the
     * atomic properties selection is reset.
     */
    private boolean backPressed = false;

    private ImageView menuButton;

    private FrameLayout menuContainer;


    // Menu fragments
    private MainMenuFragment mainMenuFragment;
    private SearchMenuFragment searchMenuFragment;
    private DiscoveryMenuFragment discoveryMenuFragment;
    private GlossaryTableMenuFragment glossaryTableMenuFragment;
    private StateOfAggregationMenuFragment stateOfAggregationMenuFragment;
    private ClassificationMenuFragment classificationFragment;
    private AtomicPropertiesMenuFragment atomicPropertiesMenuFragment;

    private GlossaryDetailsFragment glossaryDetailsViewFragment;

    private Toast mToast;

    /**
     * True for 2000 ms after the first back press at the root; a second press inside that window
     * finishes the activity.
     */
    private boolean mExitConfirmed;

    /**
     * Each name serves both as the local file name handed to Utils and as the name passed to
     * RequestFactory when that file is downloaded.
     */
    public static final String
            JSON_VERSIONS = "versions.json",
            JSON_ELEMENTS = "elements.json",
            JSON_COME2MERCK = "come2merck.json",
            JSON_IMPRINT_MERCK = "imprintMerck.json",
            JSON_IMPRINT_EMD = "imprintEMD.json",
            JSON_COME2EMD = "come2emd.json",
            JSON_GLOSSARY = "glossary.json",
            JSON_CURIOSITUM = "curiositum.json";

    /**
     * Versions of the stored files, captured before the versions request is sent and compared
     * against its response in the callback.
     */
    private Version currentElementVersion,
            currentGlossaryVersion, currentCome2MerckVersion, currentImprintMerckVersion;
    private Version currentImprintEMDVersion, currentCome2EmdVersion;

    private ImprintFragment imprintFragment;
    private BarChartViewFragment barChartViewController;

    private SharedPreferences mPrefs;

    private ProgressDialog progressDialog;

    private SettingsFragment settingsFragment;

    /**
     * Set in the versions callback for each newer file and read by downloadNewJsons;
     * downloadCome2Emd has no initializer but, as a boolean field, also starts false.
     */
    private boolean downloadElements = false, downloadCome2Merck = false, downloadCome2Emd;
    private boolean downloadImprintMerck = false, downloadImprintEMD = false;
    private boolean downloadGlossary = false;

    private MolarMassCalculatorFragment molarMassCalculatorFragment;

    private int progressUpdateSteps;

    /**
     * Created once by getUpdateDialog and reused; onClick dismisses it when either of its buttons
     * is pressed.
     */
    private Dialog updateDialog;
    private Button updateCancelButton;
    private Button updateLoadButton;
    private TextView updatesText;
    /**
     * Locale at creation time; onConfigurationChanged restarts the activity when the new locale
     * differs from it.
     */
    private Locale locale;

    /**
     * Downloads still awaiting an answer; raised once per enqueued file and lowered in each
     * response, whether it succeeded or failed.
     */
    private int pendingRequests = 0;

    /** The versions request of the start; cancelled at destroy so no answer reaches a closed screen. */
    private Utf8JsonRequest versionsRequest;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Initialize all GUI elements
     *
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locale = getResources().getConfiguration().locale;

        // Window features must be requested before setContentView, so the title bar is removed
        // here first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);



        // set view dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Dimensions are stored independent of orientation: a 1080×1920 portrait screen gives
        // HEIGHT 1080 and WIDTH 1920, exactly as it would in landscape.
        HEIGHT = Math.min(metrics.heightPixels, metrics.widthPixels);
        WIDTH = Math.max(metrics.heightPixels, metrics.widthPixels);

        Utils.createSingletonInstance(this);

        setContentView(R.layout.main);

        this.menuButton = (ImageView) findViewById(R.id.menuButton);
        // Menu button and menu container start hidden; showMenu makes the button visible once
        // initViews runs after the splash task.
        this.menuButton.setVisibility(View.GONE);
        this.menuContainer = (FrameLayout) findViewById(R.id.menuContainer);
        this.menuContainer.setVisibility(View.GONE);

        // init splash screen
        this.mSplashScreen = getLayoutInflater().inflate(R.layout.splash_screen, null, false);
        // Added on top of the main layout so it covers the UI while the splash task parses the
        // data.
        this.addContentView(mSplashScreen, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));


        // check jsonFiles
        if (NetworkManager.hasNetworkConnection(this)) {
            checkToUpdateJsonFiles();
        } else {
            this.mSplashTask.execute();
        }

        // tempUnitCelsius reads mPrefs, so it can only be used once onCreate has returned.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    }


    /**
     * Check to update the json files
     *
     */
    private void checkToUpdateJsonFiles() {

        // Each lookup yields the File of one stored data file; the versions file gates the whole
        // check below.
        File fileVersions = Utils.getJsonFile(this, JSON_VERSIONS);
        File fileElements = Utils.getJsonFile(this, JSON_ELEMENTS);
        File fileCome2Merck = Utils.getJsonFile(this, JSON_COME2MERCK);
        File fileCome2Emd = Utils.getJsonFile(this, JSON_COME2EMD);
        File fileImprintMerck = Utils.getJsonFile(this, JSON_IMPRINT_MERCK);
        File fileImprintEMD = Utils.getJsonFile(this, JSON_IMPRINT_EMD);
        File fileGlossary = Utils.getJsonFile(this, JSON_GLOSSARY);

        // check if versions file exists
        if (fileVersions != null && fileVersions.exists()) {
            // The version list compared here comes from the asset helper, while each Version below
            // is built from the contents of the matching stored file.
            JSONObject jsonVersions = Utils.getJsonObjectFromAsset(JSON_VERSIONS, this);

            Versions versions = new Versions(jsonVersions);

            this.currentElementVersion = new Version(Utils.getJsonObjectFromFile
                    (fileElements, this));
            // If the list marks the elements as newer than the stored file, the file is looked up
            // again with the extra true flag and its version re-read, so the later comparison with
            // the server response uses that result.
            if (versions.getElements().isNewerThen(currentElementVersion)) {
                fileElements = Utils.getJsonFile(this, JSON_ELEMENTS, true);
                this.currentElementVersion = new Version(Utils.getJsonObjectFromFile(fileElements,
                        this));
            }

            // backup versions of the other json files of the activity, compared below and again
            // on request success
            this.currentGlossaryVersion = new Version(Utils.getJsonObjectFromFile(fileGlossary,
                    this));
            this.currentCome2MerckVersion = new Version(Utils.getJsonObjectFromFile(fileCome2Merck,
                    this));
            this.currentCome2EmdVersion = new Version(Utils.getJsonObjectFromFile(fileCome2Emd,
                    this));
            this.currentImprintMerckVersion = new Version(Utils.getJsonObjectFromFile
                    (fileImprintMerck, this));
            this.currentImprintEMDVersion = new Version(Utils.getJsonObjectFromFile(fileImprintEMD,
                    this));

            // The same refresh applies in turn to the come-to, glossary and imprint files of both
            // package variants.
            if (versions.getCome2merck().isNewerThen(currentCome2MerckVersion)) {
                fileCome2Merck = Utils.getJsonFile(this, JSON_COME2MERCK, true);
                this.currentCome2MerckVersion = new Version(Utils.getJsonObjectFromFile
                        (fileCome2Merck, this));
            }
            if (versions.getCome2emd().isNewerThen(currentCome2EmdVersion)) {
                fileCome2Emd = Utils.getJsonFile(this, JSON_COME2EMD, true);
                this.currentCome2EmdVersion = new Version(Utils.getJsonObjectFromFile
                        (fileCome2Emd, this));
            }

            if (versions.getGlossary().isNewerThen(currentGlossaryVersion)) {
                fileGlossary = Utils.getJsonFile(this, JSON_GLOSSARY, true);
                this.currentGlossaryVersion = new Version(Utils.getJsonObjectFromFile(fileGlossary,
                        this));
            }

            if (versions.getImprintMerck().isNewerThen(currentImprintMerckVersion)) {
                fileImprintMerck = Utils.getJsonFile(this, JSON_IMPRINT_MERCK, true);
                this.currentImprintMerckVersion = new Version(Utils.getJsonObjectFromFile
                        (fileImprintMerck, this));
            }

            if (versions.getImprintEMD().isNewerThen(currentImprintEMDVersion)) {
                fileImprintEMD = Utils.getJsonFile(this, JSON_IMPRINT_EMD, true);
                this.currentImprintEMDVersion = new Version(Utils.getJsonObjectFromFile
                        (fileImprintEMD, this));
            }


            // VERSIONS.json
            Utf8JsonRequest request = RequestFactory.createGetVersionsRequest(new ResponseListener() {

                @Override
                public void onFinish(VolleyError error, JSONObject response) {

                    // versions received
                    if (response != null) {

                        // The fresh version list is stored before the comparison, so it becomes
                        // the stored versions file for the next start.
                        Utils.saveJsonFile(MainPSEActivity.this, response, JSON_VERSIONS);

                        String updateString = "";
                        float updateSize = 0.0f;

                        Versions versions = new Versions(response);

                        // ELEMENTS
                        if (versions.getElements().isNewerThen(currentElementVersion)) {
                            updateString += getResources().getString(R.string.ProductGroup1) + " (" + versions.getElements()
                                    .getVersion() + ")";
                            updateSize += versions.getElements().getSize();

                            downloadElements = true;
                        }


                        // GLOSSARY
                        if (versions.getGlossary().isNewerThen(currentGlossaryVersion)) {

                            // A separator goes only between entries, so the first entry has no
                            // leading comma.
                            if (updateString.length() > 0) {
                                updateString += ", ";
                            }
                            updateString += getResources().getString(R.string.Glossary) + " (" + versions.getGlossary().getVersion() + ")";
                            updateSize += versions.getGlossary().getSize();
                            downloadGlossary = true;
                        }

                        // IMPRINT
                        if (checkForMerckVersion()) {
                            if (versions.getImprintMerck().isNewerThen(currentImprintMerckVersion)) {

                                if (updateString.length() > 0) {
                                    updateString += ", ";
                                }
                                updateString += getResources().getString(R.string.Legal_notice) + " (" + versions.getImprintMerck().getVersion() + ")";
                                updateSize += versions.getImprintMerck().getSize();

                                downloadImprintMerck = true;
                            }

                        } else {
                            if (versions.getImprintEMD().isNewerThen(currentImprintEMDVersion)) {

                                if (updateString.length() > 0) {
                                    updateString += ", ";
                                }

                                updateString += getResources().getString(R.string.Legal_notice) + " (" + versions.getImprintEMD().getVersion() + ")";
                                updateSize += versions.getImprintEMD().getSize();
                                downloadImprintEMD = true;
                            }
                        }

                        // COME2MERCK or COME2EMD, depending on the package
                        if (checkForMerckVersion()) {
                            if (versions.getCome2merck().isNewerThen(currentCome2MerckVersion)) {

                                if (updateString.length() > 0) {
                                    updateString += ", ";
                                }
                                updateString += getResources().getString(R.string.Come2merck) +
                                        " (" + versions.getCome2merck().getVersion() + ")";
                                updateSize += versions.getCome2merck().getSize();
                                downloadCome2Merck = true;
                            }
                        } else {
                            if (versions.getCome2emd().isNewerThen(currentCome2EmdVersion)) {

                                if (updateString.length() > 0) {
                                    updateString += ", ";
                                }
                                updateString += getResources().getString(R.string.Come2merck) + " (" + versions.getCome2emd().getVersion() + ")";
                                updateSize += versions.getCome2emd().getSize();
                                downloadCome2Emd = true;
                            }
                        }

                        String updateMessage = updateString;
                        // Appends the size label and total, for example " <Update size> 12.5 KB"
                        // for the case above.
                        updateMessage += " " + getResources().getString(R.string.Update_Size) + " " + updateSize + " KB";

                        // A total of 0 means nothing newer was found, so the data is parsed at
                        // once; otherwise the user picks update or cancel in the dialog, and
                        // onClick handles the choice.
                        if (updateSize != 0) {
                            getUpdateDialog(updateMessage).show();
                        }

                        // no update
                        else {
                            mSplashTask.execute();
                        }


                    } else {
                        mSplashTask.execute();
                    }


                }
            });


            // Enqueued on the request queue of the application object obtained from this activity.
            PSEApplication.fromActivity(this).enqueRequest(request);
            this.versionsRequest = request;
        }
    }

    /**
     * Starts one request per flagged file and counts them; each flag set in the versions callback
     * leads to exactly one downloadJson call.
     */
    private void downloadNewJsons() {

        if (downloadElements) {
            downloadJson(JSON_ELEMENTS);
            // Raising the counter after enqueueing still comes before any callback, since Volley
            // delivers responses later through the main thread.
            pendingRequests++;
        }
        if (downloadCome2Merck) {
            downloadJson(JSON_COME2MERCK);
            pendingRequests++;
        }
        if (downloadCome2Emd) {
            downloadJson(JSON_COME2EMD);
            pendingRequests++;
        }
        if (downloadGlossary) {
            downloadJson(JSON_GLOSSARY);
            pendingRequests++;

        }
        if (downloadImprintMerck) {
            downloadJson(JSON_IMPRINT_MERCK);
            pendingRequests++;
        }
        if (downloadImprintEMD) {
            downloadJson(JSON_IMPRINT_EMD);
            pendingRequests++;
        }

        progressUpdateSteps = pendingRequests;

    }


    /**
     * Fetches one data file and stores it under the same name; the last request to answer closes
     * the progress dialog and starts parsing.
     */
    private void downloadJson(final String filename) {

        Utf8JsonRequest jsonRequest = RequestFactory.createGetJsonRequest(filename, new ResponseListener() {
            @Override
            public void onFinish(VolleyError error, JSONObject response) {

                // A failed download leaves the stored file as it was but still counts down, so one
                // error does not hold up startup.
                if (response != null) {
                    Utils.saveJsonFile(MainPSEActivity.this, response, filename);
                }

                --pendingRequests;

                if (pendingRequests == 0) {
                    dismissProgressDialog();
                    // An AsyncTask can execute only once; the status check keeps a second execute
                    // from throwing IllegalStateException.
                    if (mSplashTask.getStatus() == AsyncTask.Status.PENDING) {
                        mSplashTask.execute();
                    }
                }

            }
        });

        PSEApplication.fromActivity(this).enqueRequest(jsonRequest);
    }

    /**
     * Nulled after dismissal so that showProgressDialog builds a new dialog next time.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Runs from the splash task's onPostExecute after parsing; it wires the details controller
     * into both table fragments and shows the start state.
     */
    private void initViews() {

        this.elementDetailsViewController = new ElementDetailsViewController(this);

        this.getPseViewFragment().setElementDetailsViewController(this.elementDetailsViewController);
        // The bar chart fragment is created here and made non-clickable and disabled.
        this.getBarChartViewFragment().setClickable(false);
        this.getBarChartViewFragment().setEnabled(false);

        this.getBarChartViewFragment().setElementDetailsViewController(elementDetailsViewController);
        initCloseView();

        MainPSEActivity.isMenuOpen = false;

        // MAIN_MENU is pushed first, so it is the bottom back-stack entry that popMenu(true)
        // returns to.
        this.showMenuFragment("MAIN_MENU", null);
        // show=false makes showMenu close the menu and make the menu button visible.
        this.showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, false, false);

    }

    /**
     * The overlay starts hidden and transparent but stays clickable, so taps beside the open menu
     * reach onClick.
     */
    private void initCloseView() {
        this.mCloseView = findViewById(R.id.closeView);
        this.mCloseView.setOnClickListener(this);
        this.mCloseView.setVisibility(View.GONE);
        this.mCloseView.setBackgroundColor(Color.TRANSPARENT);
        this.mCloseView.setEnabled(true);
        this.mCloseView.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        if (this.mSplashTask != null) {
            // Cancelling the splash task keeps initViews from running on a destroyed activity.
            this.mSplashTask.cancel(true);
        }
        if (this.versionsRequest != null) {
            this.versionsRequest.cancel();
        }

        if (this.elementDetailsViewController != null) {
            this.elementDetailsViewController = null;
        }
        if (this.barChartViewController != null) {
            // recycle is called on the bar chart fragment before its reference is dropped.
            this.barChartViewController.recycle();
            this.barChartViewController = null;
        }

        System.gc();

        super.onDestroy();

    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.menuButton:
            case R.id.closeView:
                // From the grid view both views return to the PseViewFragment with the menu open;
                // elsewhere the menu button opens the menu and the close overlay closes it.
                if (this.currentDataFragment == getGridViewFragment()) {
                    this.showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, false);
                } else {
                    this.showMenu(v.getId() == R.id.menuButton, false);
                }
                break;
            // Cancel skips the downloads and parses the stored data; the status check avoids a
            // second execute.
            case R.id.cancelButton:
                updateDialog.dismiss();

                if (mSplashTask.getStatus() == AsyncTask.Status.PENDING) {
                    mSplashTask.execute();
                }

                break;
            // The progress dialog is shown before the downloads start, so it is already up when
            // the last response dismisses it.
            case R.id.updateButton:
                updateDialog.dismiss();
                showProgressDialog();
                downloadNewJsons();
                break;
        }
    }


    /**
     * Created lazily and kept for the activity's lifetime; the other fragment getters below follow
     * the same pattern.
     */
    public PseViewFragment getPseViewFragment() {
        if (pseViewFragment == null) {
            pseViewFragment = new PseViewFragment(this);
        }
        return this.pseViewFragment;
    }

    /**
     * Hides every overlay info, shows only the classification info, then returns to the normal
     * mode with the menu open.
     */
    public void resetPseViewMode() {
        getPseViewFragment().hideRelativeAtomicMassInfo();
        getPseViewFragment().hideAggregationInfo();
        getPseViewFragment().hideElectroNegativityInfo();
        getPseViewFragment().hideAtomicRadiusInfo();
        getPseViewFragment().hideLegendClassification();

        getPseViewFragment().showClassificationInfo();

        this.showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, false);
    }

    public void showMenu(boolean show, boolean canReuse) {

        if (show) {
            this.openMenu();
            getPseViewFragment().hideLegendAndReset();
        } else {
            this.closeMenu();
            getPseViewFragment().showLegendAndReset();

            // On close, the search menu hides the keyboard if it is the fragment on top.
            MenuBaseFragment fragment = this.getCurrentMenuFragment();


            if (fragment != null) {
                if (SearchMenuFragment.class == fragment.getClass()) {
                    ((SearchMenuFragment) fragment).hideKeyboard();
                }
            }

        }

        // The menu button is hidden while the menu is open and shown otherwise; its alpha is reset
        // to fully opaque each time.
        this.menuButton.setAlpha(1f);
        this.menuButton.setVisibility(show ? View.GONE : View.VISIBLE);


        // close view should be gone if a glossaryDetailsViewFragment is open
        if (this.currentDataFragment != getGlossaryDetailsViewFragment()) {
            this.mCloseView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            this.mCloseView.setVisibility(View.GONE);
        }

        if (this.currentDataFragment != null) {
            // The data fragment hears the new state after openMenu or closeMenu has updated
            // isMenuOpen.
            this.currentDataFragment.onMenuChanged(isMenuOpen);
        }
    }


    /**
     * Maps a tag to its menu fragment and swaps it into the menu container with a fade and a
     * back-stack entry named after the tag, then returns it; an unknown tag returns null and
     * changes nothing.
     */
    public MenuBaseFragment showMenuFragment(String fragmentTag, PseElement elem) {
        MenuBaseFragment fragment = null;
        switch (fragmentTag) {
            case "MAIN_MENU":
                fragment = getMainMenuFragment();
                break;
            case "SEARCH":
                fragment = getSearchMenuFragment();
                break;
            case "CLASSIFICATION":
                // The classification and state-of-aggregation getters also switch the info shown
                // on the PseViewFragment, so selecting those tags changes the table view even when
                // that fragment is already on top.
                fragment = getClassificationMenuFragment();
                break;
            case "ATOMIC_PROPERTIES":
                fragment = getAtomicPropertiesMenuFragment();
                break;
            case "STATE_OF_AGGREGATION":
                fragment = getStateOfAggregationMenuFragment();
                break;
            case "DISCOVERY":
                fragment = getDiscoveryMenuFragment();
                break;

            case "GLOSSARY_TABLE":
                fragment = getGlossaryTableMenuFragment();
                break;

        }

        // Requesting the fragment already on top only returns it; no duplicate back-stack entry is
        // pushed.
        if (fragment != null && fragment != this.getCurrentMenuFragment()) {

            this.currentMenuFragment = fragment;

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.replace(R.id.menuContainer, fragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
            // commitAllowingStateLoss lets the swap happen even after state has been saved, at the
            // cost of it being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

        }
        return fragment;
    }

    public GlossaryTableMenuFragment getGlossaryTableMenuFragment() {
        if (glossaryTableMenuFragment == null) {
            glossaryTableMenuFragment = new GlossaryTableMenuFragment(this);
        }

        return glossaryTableMenuFragment;
    }

    private DiscoveryMenuFragment getDiscoveryMenuFragment() {
        if (discoveryMenuFragment == null) {
            discoveryMenuFragment = new DiscoveryMenuFragment(this);
        }

        return discoveryMenuFragment;
    }

    /**
     * Uses the pseViewFragment field directly, so it must only be reached after getPseViewFragment
     * has created it, as initViews does.
     */
    private StateOfAggregationMenuFragment getStateOfAggregationMenuFragment() {
        if (stateOfAggregationMenuFragment == null) {
            stateOfAggregationMenuFragment = new StateOfAggregationMenuFragment(this);
        }

        this.pseViewFragment.hideClassificationInfo();
        this.pseViewFragment.showAggregationInfo();
        return stateOfAggregationMenuFragment;
    }

    public AtomicPropertiesMenuFragment getAtomicPropertiesMenuFragment() {
        if (atomicPropertiesMenuFragment == null) {
            atomicPropertiesMenuFragment = new AtomicPropertiesMenuFragment(this);
        }

        return atomicPropertiesMenuFragment;
    }

    /**
     * Same precondition on pseViewFragment as the state-of-aggregation getter.
     */
    private ClassificationMenuFragment getClassificationMenuFragment() {

        if (classificationFragment == null) {
            classificationFragment = new ClassificationMenuFragment(this);
        }

        this.pseViewFragment.hideClassificationInfo();
        this.pseViewFragment.showLegendClassification();

        return classificationFragment;
    }

    protected SearchMenuFragment getSearchMenuFragment() {
        if (searchMenuFragment == null) {
            searchMenuFragment = new SearchMenuFragment(this);
        }
        return searchMenuFragment;
    }


    /**
     * Pops the menu back stack when more than the bottom MAIN_MENU entry exists, then resets the
     * menu fragment that was current; the result tells whether anything was popped.
     */
    public boolean popMenu(boolean toMainMenu) {

        FragmentManager manager = this.getFragmentManager();

        boolean hasBackStack = manager.getBackStackEntryCount() > 1;

        if (hasBackStack) {
            if (toMainMenu) {
                // Flag 0 pops every entry above the MAIN_MENU entry and keeps that entry itself.
                manager.popBackStack("MAIN_MENU", 0);
            } else {
                manager.popBackStack();
            }

            // currentMenuFragment is not updated by popping, so this still names the fragment just
            // left.
            if (this.currentMenuFragment instanceof StateOfAggregationMenuFragment) {
                this.getPseViewFragment().hideAggregationInfo();
            }

        }

        // These resets run even when nothing was popped.
        if (this.currentMenuFragment instanceof DiscoveryMenuFragment) {
            ((DiscoveryMenuFragment) this.currentMenuFragment).resetDiscoveryView();
        } else if (this.currentMenuFragment instanceof StateOfAggregationMenuFragment) {

            ((StateOfAggregationMenuFragment) this.currentMenuFragment).resetAggregationView();

        } else if (this.currentMenuFragment instanceof AtomicPropertiesMenuFragment) {
            // the checked property is only reset when the back button was pressed
            if (backPressed) {
                ((AtomicPropertiesMenuFragment) this.currentMenuFragment).resetCheckedId();
            }
        }

        return hasBackStack;
    }


    private MainMenuFragment getMainMenuFragment() {

        if (mainMenuFragment == null) {
            mainMenuFragment = new MainMenuFragment(this);
        }
        return mainMenuFragment;
    }

    /**
     * Maps a tag to its data fragment and applies the view mode for the table and bar chart tags;
     * the fragment goes into the data container when it differs from the current one, and the
     * method always ends with showMenu(show, canReuse).
     */
    public void showFragment(String fragmentTag, int viewMode, boolean show,
                             boolean canReuse) {
        AbstractBaseFragment baseFragment = null;

        switch (fragmentTag) {
            case "PSE":
                baseFragment = this.getPseViewFragment();
                if (getPseViewFragment() != null) {
                    this.getPseViewFragment().setPseViewMode(viewMode);
                }

                // close details preview
                ElementDetailsViewController elementDetailsViewController = this.getElementDetailsViewController();
                if (elementDetailsViewController != null) {
                    elementDetailsViewController.hideDetailsPreview(true);
                }
                break;
            case "BAR_CHART":
                baseFragment = this.getBarChartViewFragment();
                if (getBarChartViewFragment() != null) {
                    this.getBarChartViewFragment().setMode(viewMode);
                }
                break;
            case "IMPRINT":
                baseFragment = this.getImprintFragment();
                break;
            case "MOLAR_MASS_CALCULATOR":
                baseFragment = this.getMolarMassCalculatorFragment();
                break;
            case "GLOSSARY_DETAILS":
                baseFragment = this.getGlossaryDetailsViewFragment();
                break;
            case "GRID_VIEW":
                baseFragment = this.getGridViewFragment();
                break;
            case "COME2MERCK":
                baseFragment = this.getComeToMerckFragment();
                break;
            case "SettingsFragment":
                baseFragment = this.getSettingsFragment();
                break;

        }

        if (baseFragment != null && baseFragment != this.currentDataFragment) {

            this.currentDataFragment = baseFragment;

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    android.R.animator.fade_in, android.R.animator.fade_out);
            // Unlike menu swaps, data swaps get no back-stack entry; onBackPressed handles the
            // return to the table itself.
            fragmentTransaction.replace(R.id.dataContainer, baseFragment, fragmentTag);
            fragmentTransaction.commitAllowingStateLoss();

        }
        this.showMenu(show, canReuse);
    }

    /**
     * Both tracking methods forward to the application object obtained from this activity.
     */
    public void trackScreen(String title) {
        PSEApplication.fromActivity(this).trackScreen(title);
    }

    public void trackOptOut(boolean optOut) {
        PSEApplication.fromActivity(this).setOptOut(optOut);
    }

    public GridViewFragment getGridViewFragment() {
        if (this.gridViewFragment == null) {
            this.gridViewFragment = new GridViewFragment();
        }
        return this.gridViewFragment;
    }

    public ComeToMerckFragment getComeToMerckFragment() {
        if (this.comeToMerckFragment == null) {
            this.comeToMerckFragment = new ComeToMerckFragment();
        }
        return this.comeToMerckFragment;
    }


    public SettingsFragment getSettingsFragment() {
        if (this.settingsFragment == null) {
            this.settingsFragment = new SettingsFragment();

        }
        return this.settingsFragment;
    }


    public GlossaryDetailsFragment getGlossaryDetailsViewFragment() {
        if (this.glossaryDetailsViewFragment == null) {
            this.glossaryDetailsViewFragment = new GlossaryDetailsFragment();
        }
        return glossaryDetailsViewFragment;
    }

    public BarChartViewFragment getBarChartViewFragment() {
        if (this.barChartViewController == null) {
            this.barChartViewController = new BarChartViewFragment(this);
        }
        return barChartViewController;
    }


    public ImprintFragment getImprintFragment() {
        if (this.imprintFragment == null) {
            this.imprintFragment = new ImprintFragment();
        }
        return imprintFragment;
    }

    public MolarMassCalculatorFragment getMolarMassCalculatorFragment() {
        if (this.molarMassCalculatorFragment == null) {
            this.molarMassCalculatorFragment = new MolarMassCalculatorFragment(this);
        }
        return molarMassCalculatorFragment;
    }

    /**
     * Null until initViews runs, and again after onDestroy.
     */
    public ElementDetailsViewController getElementDetailsViewController() {
        return elementDetailsViewController;
    }

    /**
     * Returns at once when the menu is already open, so repeated calls leave the state unchanged;
     * the PseViewFragment is disabled while the menu covers it.
     */
    public void openMenu() {
        if (MainPSEActivity.isMenuOpen) {
            return;
        }
        MainPSEActivity.isMenuOpen = true;
        this.menuContainer.setVisibility(View.VISIBLE);
        // Looks up the overlay if initCloseView has not run yet.
        if (this.mCloseView == null) {
            this.initCloseView();
        }
        this.mCloseView.setVisibility(View.VISIBLE);

        this.pseViewFragment.hideInfoTipView();
        this.pseViewFragment.setClickable(false);
        this.pseViewFragment.setEnabled(false);

        if (this.getPseViewFragment().getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL) {
            this.pseViewFragment.showClassificationInfo();
        }
    }

    /**
     * Mirrors openMenu: does nothing when already closed, otherwise hides the overlay and menu and
     * re-enables the PseViewFragment.
     */
    public void closeMenu() {
        if (!MainPSEActivity.isMenuOpen) {
            return;
        }
        MainPSEActivity.isMenuOpen = false;
        this.mCloseView.setVisibility(View.GONE);
        this.menuContainer.setVisibility(View.GONE);

        this.pseViewFragment.setClickable(true);
        this.pseViewFragment.setEnabled(true);

        if (this.getPseViewFragment().getPseViewMode() == PseView.PSE_VIEW_MODE_NORMAL) {
            this.pseViewFragment.showClassificationInfo();
        }
    }

    /**
     * Three cases: from any other data fragment, go back to the main menu and the table with the
     * menu open; on the table with the menu open, step back one menu, or close the menu when only
     * the main menu is left; otherwise ask for exit confirmation.
     */
    @Override
    public void onBackPressed() {
        if (!(this.currentDataFragment instanceof PseViewFragment)) {
            popMenu(true);
            showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, true);
        } else if (MainPSEActivity.isMenuOpen) {
            // popMenu returns false when only MAIN_MENU remains, so the menu closes instead.
            if (!popMenu(false)) {
                showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, false, true);
            } else {
                showFragment("PSE", PseView.PSE_VIEW_MODE_NORMAL, true, true);
            }
        } else {
            this.onClose();
        }

    }

    /**
     * First press shows a toast and arms mExitConfirmed for 2000 ms, and a second press in that
     * time finishes the activity; presses at 0 and 1.5 s exit, while at 0 and 2.5 s the second
     * press only shows the toast again.
     */
    private void onClose() {
        if (this.mExitConfirmed) {
            this.finish();
            if (this.mToast != null) {
                this.mToast.cancel();
            }
            return;
        }
        this.mExitConfirmed = true;
        this.mToast = Toast.makeText(this, R.string.msg_confirm_exit, Toast.LENGTH_SHORT);
        this.mToast.show();
        // Created on the main thread, the Handler is bound to its looper, so the reset also runs
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mExitConfirmed = false;
            }
        }, 2000);
    }

    /**
     * Reads the fragment actually in the menu container from the FragmentManager, unlike the
     * currentMenuFragment field; no fragment, or one that is not a MenuBaseFragment, gives null.
     */
    public MenuBaseFragment getCurrentMenuFragment() {

        Fragment currentFragment =
                this.getFragmentManager().findFragmentById(R.id.menuContainer);
        if (currentFragment instanceof MenuBaseFragment) {
            return (MenuBaseFragment) currentFragment;
        }
        return null;
    }

    /**
     * Defaults to Celsius (true) when the temperature preference was never saved.
     */
    public boolean tempUnitCelsius() {
        return this.mPrefs.getBoolean("temperature", true);
    }

    public boolean isMenuOpen() {
        return MainPSEActivity.isMenuOpen;
    }

    /**
     * Gives the content layout of the current data fragment a weight of 1 when the menu is open
     * and 0.8 when it is closed, with a base width of 100 px and 10 px margins; fragment types not
     * listed below are left alone.
     */
    public void resizeContent() {

        float layoutWeight = MainPSEActivity.isMenuOpen ? 1f : 0.8f;

        // The same params object is applied to whichever layout matches below; the come-to
        // fragment gets it on both content and footer.
        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, layoutWeight);
        param.setMargins(10, 10, 10, 10);

        // currentDataFragment must already be set when this is called.
        Class<? extends AbstractBaseFragment> clazz =
                this.currentDataFragment.getClass();
        // Exact class comparisons, so subclasses of these fragments do not match.
        if (GlossaryDetailsFragment.class == clazz) {
            if (((GlossaryDetailsFragment) this.currentDataFragment).layoutContent != null) {
                ((GlossaryDetailsFragment) this.currentDataFragment).layoutContent.
                        setLayoutParams(param);
            }
        } else {
            if (MolarMassCalculatorFragment.class == clazz) {
                if (((MolarMassCalculatorFragment) this.currentDataFragment).layoutContent != null) {
                    ((MolarMassCalculatorFragment) this.currentDataFragment).layoutContent.
                            setLayoutParams(param);
                }
            } else {
                if (SettingsFragment.class == clazz) {
                    if (((SettingsFragment) this.currentDataFragment).layoutContent != null) {
                        ((SettingsFragment) this.currentDataFragment).layoutContent.
                                setLayoutParams(param);
                    }
                } else {
                    if (ComeToMerckFragment.class == clazz) {
                        if (((ComeToMerckFragment) this.currentDataFragment).layoutContent != null) {
                            ((ComeToMerckFragment) this.currentDataFragment).layoutContent.
                                    setLayoutParams(param);
                            ((ComeToMerckFragment) this.currentDataFragment).layoutFooter.
                                    setLayoutParams(param);
                        }
                    } else {
                        if (ImprintFragment.class == clazz) {
                            if (((ImprintFragment) this.currentDataFragment).layoutContent != null) {
                                ((ImprintFragment) this.currentDataFragment).layoutContent.
                                        setLayoutParams(param);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Analytics are enabled here and disabled again in onStop, so they follow the started
        // state of the activity.
        PSEApplication.fromActivity(this).enableAnalytics(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        PSEApplication.fromActivity(this).enableAnalytics(this, false);
    }

    public PreviousView getPreviousView() {
        return this.mPreviousView;
    }

    public AbstractBaseFragment getCurrentFragment() {
        return this.currentDataFragment;
    }

    /**
     * Creates and shows the dialog only when none exists, so repeated calls return the same
     * instance; the user cannot cancel it, only dismissProgressDialog closes it.
     */
    public ProgressDialog showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The custom layout is set after show(), once the dialog has been created, so it
            // replaces the content the dialog installed.
            progressDialog.setContentView(R.layout.progressdialog);
        }

        return progressDialog;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A locale other than the one captured in onCreate finishes this instance and starts a new
        // one, so the text loads in the new language.
        if (!newConfig.locale.equals(locale)) {
            this.finish();
            this.restartPTE();
        }
    }

    protected void restartPTE() {
        final Intent intent = new Intent(this,
                (((PSEApplication) this.getApplication()).getClass(MainPSEActivity.class)));
        this.startActivity(intent);
    }

    /**
     * Builds the dialog once, then on each call rewrites its text and rebinds both buttons to this
     * activity; setCancelable(false) forces a choice through the buttons, which onClick tells
     * apart by id.
     */
    public Dialog getUpdateDialog(String updateText) {

        if (this.updateDialog == null) {

            this.updateDialog = new Dialog(this);
            updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateDialog.setContentView(R.layout.update_dialog);
        }

        updatesText = (TextView) updateDialog.findViewById(R.id.updateText);
        updatesText.setText(updateText);

        updateCancelButton = (Button) updateDialog.findViewById(R.id.cancelButton);
        updateLoadButton = (Button) updateDialog.findViewById(R.id.updateButton);

        updateCancelButton.setOnClickListener(this);
        updateLoadButton.setOnClickListener(this);

        updateDialog.setCancelable(false);

        return updateDialog;
    }

    /**
     * Parses the data files off the main thread, then builds the UI and fades out the splash; it
     * runs at most once, started by whichever of onCreate, the versions callback, the cancel
     * button or the last download gets there first.
     */
    private class SplashTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(final Integer... params) {

            // The return values are dropped; the calls are made only for their effect inside
            // PSEApplication.
            PSEApplication.getPseElementParser(MainPSEActivity.this);
            PSEApplication.getGlossaryParser(MainPSEActivity.this);
            PSEApplication.getImprintParser(MainPSEActivity.this);
            PSEApplication.getComeToMerckParser(MainPSEActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Guards the case where onDestroy cancelled the task.
            if (this.isCancelled()) {
                return;
            }

            MainPSEActivity.this.initViews();

            // The menu button fades in over 600 ms; only when the fade ends does it get its click
            // listener and the PseViewFragment become enabled.
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(600);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    MainPSEActivity.this.menuButton.setOnClickListener(MainPSEActivity.this);
                    MainPSEActivity.this.pseViewFragment.setClickable(true);
                    MainPSEActivity.this.pseViewFragment.setEnabled(true);
                }
            });
            MainPSEActivity.this.menuButton.startAnimation(anim);
            // The splash fades out over 1000 ms and is then set GONE, so it no longer covers the
            // UI.
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(1000);
            fadeOut.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    MainPSEActivity.this.mSplashScreen.setVisibility(View.GONE);

                }
            });
            MainPSEActivity.this.mSplashScreen.startAnimation(fadeOut);
        }
    }

    /**
     * The result picks which of the two imprint and come-to file pairs the versions callback
     * compares and flags.
     */
    public boolean checkForMerckVersion() {

        // Only the exact package "de.quararo.pte" counts as the Merck version. Any other package
        // name gets the EMD files.
        if (this.getPackageName().equals("de.quararo.pte")) {
            return true;
        }

        return false;
    }

    public static String getLanguage() {
        // Upper-casing with Locale.US keeps the result free of locale-specific casing; "fr" gives
        // "FR", while any language outside DE, EN, ES and FR, such as "it", falls back to "EN".
        String lang = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
        if (lang.equals("DE") || lang.equals("EN") || lang.equals("ES") || lang.equals("FR")) {
            return lang;
        }
        return "EN";
    }

    /**
     * A single AsyncTask instance, so the splash runs at most once per activity; the execute calls
     * in the download callback and on the cancel button check for PENDING first.
     */
    private final AsyncTask<Integer, Integer, Integer> mSplashTask = new SplashTask();


}
