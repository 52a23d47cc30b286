/*
 * Opens the settings screen (menu index 6) and checks that each control saves its option and takes
 * effect at once. Language, find options and colour scheme are read back through Utils. Buttons
 * that leave the app are checked through the next intent Robolectric records as started. The
 * activity is built through an ActivityController, so a test can fetch the new activity that
 * replaces it after recreation.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.list.view.MyExpandableListView;
import com.weldalio.Utils;
import com.weldalio.handylex.fragments.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 10: the settings screen and the handlers that MainActivity gives it. */
public class SettingsTest extends AppTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        installData();
        // setup runs create, start and resume. The controller is kept because a theme change
        // recreates the activity, and only controller.get() gives the new instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        menu(activity, 6);
    }

    private View view(int id) {
        return shown(activity).getView().findViewById(id);
    }

    /**
     * Clicks the view and returns the intent that the click started, or null when it started none.
     */
    private Intent clicked(int id) {
        view(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void languageChangesEngineTextsAndIsSaved() {
        assertTrue(shown(activity) instanceof SettingFragment);
        assertTrue(texts(shown(activity).getView()).contains("Search"));
        ((Spinner) view(R.id.spinnerKomunikace)).setSelection(1);
        idle();

        assertEquals(1, Utils.getActLang(activity));
        assertTrue(texts(shown(activity).getView()).contains("Vyhledávání"));
        assertEquals("Slovník", ((ListView) activity.findViewById(R.id.menu)).getItemAtPosition(0));
    }

    @Test
    public void findOptionIsSavedAndChangesSearch() {
        // The full-text option starts checked, so one click clears it and its FULLTEXT bit; the
        // search for do then shows only one group.
        view(R.id.checkFulltext).performClick();
        assertFalse(((CheckBox) view(R.id.checkFulltext)).isChecked());
        assertEquals(0, Utils.getActOptions(activity) & Utils.FULLTEXT);
        search(activity, "do");
        assertEquals(1, ((ExpandableListView) ((MyExpandableListView) shown(activity).getView()).getListView())
                .getExpandableListAdapter().getGroupCount());

        menu(activity, 6);
        // Unchecking this option clears the BOTH bit of the saved options.
        view(R.id.checkHlVObou).performClick();
        idle();
        assertEquals(0, Utils.getActOptions(activity) & Utils.BOTH);
        // the search runs again, in one direction only: "dog" alone is found and opened
        assertTrue(page(activity).contains(">dog<"));
    }

    @Test
    public void colourSchemeIsSavedAndScreenRecreated() {
        ((TextView) activity.findViewById(R.id.search)).setText("dog");
        // Theme 3 is the blue scheme. Picking it recreates the activity with AppThemeBlue, and the
        // new instance must still show the text dog typed beforehand.
        view(R.id.styleBlue).performClick();
        idle();

        assertEquals(3, Utils.getActTheme(activity));
        assertNotSame(activity, controller.get());
        assertEquals(R.style.AppThemeBlue, (int) shadowOf(controller.get()).callGetThemeResId());
        assertEquals("dog", field(controller.get()));
    }

    @Test
    public void reviewWebLicenceAndEmailStartIntents() {
        // Review opens the store page for this package through a market URI. Web and licence open
        // the URLs held in string resources, and support email uses ACTION_SENDTO with a mailto
        // URI.
        Intent review = clicked(R.id.buttonReview);
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), review.getDataString());
        assertEquals(activity.getString(R.string.web), clicked(R.id.buttonWeb).getDataString());
        assertEquals(activity.getString(R.string.licenceWeb), clicked(R.id.buttonLicence).getDataString());
        Intent mail = clicked(R.id.buttonSupportEmail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.emailSupport), mail.getDataString());
    }

    @Test
    public void exitFinishes() {
        // Exit finishes the whole activity, not only the settings screen.
        view(R.id.buttonExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
