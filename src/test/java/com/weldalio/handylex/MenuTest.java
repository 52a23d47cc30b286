/*
 * Drives the main menu of a started MainActivity and checks the screens its entries open: the menu
 * labels, the relations of an entry, favourites, history, word forms and switching to another
 * dictionary. Each test begins with data installed afresh in the @Before method. It then opens a
 * menu entry by its index, and the index used (1 History, 2 Favourites, 3 Related, 4 Forms of the
 * word, 5 Dictionaries) matches the label order that menuShowsEngineLabels checks. The rows helper
 * reduces a list screen to one word per row, so list checks compare plain words.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.list.view.MyExpandableListView;
import com.weldalio.Utils;
import com.weldalio.handylex.fragments.RelsFragment;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7, 8, 9, 11, 13 and 14: the menu and the screens it opens. */
public class MenuTest extends AppTest {
    private MainActivity activity;

    @Before
    public void open() throws Exception {
        installData();
        activity = start();
    }

    /**
     * Builds each row's view through the adapter with no recycled view and keeps only its first
     * text, so a row counts as its headword. The visibility check fails at once when the menu
     * entry did not open a list screen.
     */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        return rows;
    }

    @Test
    public void menuShowsEngineLabels() {
        ListView menu = activity.findViewById(R.id.menu);
        activity.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++)
            labels.add((String) menu.getItemAtPosition(i));
        assertEquals(Arrays.asList("Dictionary", "History", "Favourites", "Related", "Forms of the word",
                "Dictionaries", "Settings", "Shop"), labels);
    }

    @Test
    public void relationsOfShownEntryOpenEntries() {
        search(activity, "dobrý den");
        menu(activity, 3);

        // The relation screen is a MyExpandableListView wrapping an ExpandableListView. Group 0 is
        // the shown entry, with its headword in bold and its three related entries as children.
        ExpandableListAdapter rels = ((ExpandableListView) ((MyExpandableListView) shown(activity).getView())
                .getListView()).getExpandableListAdapter();
        assertEquals("<b>dobrý den</b> hello; good day", rels.getGroup(0));
        assertEquals(3, rels.getChildrenCount(0));
        // Child 1 of group 0 is expected to be "good". Clicking it opens that entry and puts the
        // word in the search field.
        clickChild(activity, 0, 1);
        assertEquals("good", field(activity));
    }

    @Test
    public void favouriteAddedListedAndRemoved() {
        ImageButton favorite = activity.findViewById(R.id.favorite);
        search(activity, "dog");
        favorite.performClick();
        // The star's drawable is compared with the favourite icon for the active theme, because
        // Utils keeps one icon per theme, indexed by getActTheme.
        assertEquals(Utils.FAVORITE_BTN[Utils.getActTheme(activity)], shadowOf(favorite.getDrawable()).getCreatedFromResId());
        search(activity, "cat");
        favorite.performClick();

        menu(activity, 2);
        // cat is expected before dog, although dog was added first.
        assertEquals(Arrays.asList("cat", "dog"), rows());
        pick(activity, 1);
        assertEquals("dog", field(activity));
        // Clicking the star again on an entry that is already a favourite removes it, so the list
        // shrinks to cat.
        favorite.performClick();
        assertEquals(Utils.NOT_FAVORITE_BTN[Utils.getActTheme(activity)], shadowOf(favorite.getDrawable()).getCreatedFromResId());
        menu(activity, 2);
        assertEquals(Arrays.asList("cat"), rows());
    }

    @Test
    public void historyListsNewestFirstAndOpensEntry() {
        search(activity, "dog");
        search(activity, "cat");
        // Searching dog a second time moves it back to the top instead of adding a second row, so
        // history reads dog, cat.
        search(activity, "dog");
        menu(activity, 1);

        assertEquals(Arrays.asList("dog", "cat"), rows());
        pick(activity, 1);
        assertEquals("cat", field(activity));
    }

    @Test
    public void wordFormSearchesThePickedForm() {
        search(activity, "go");
        clickChild(activity, 0, 0);
        // The forms list comes from the entry opened just before, here go, and gives went, gone
        // and goes.
        menu(activity, 4);
        assertEquals(Arrays.asList("went", "gone", "goes"), rows());

        // Picking a form searches that form, so went heads the history, while the page shown is
        // go's entry.
        pick(activity, 0);
        assertEquals("went", Utils.getHistory(activity)[0]);
        assertTrue(page(activity).contains(">go<"));
    }

    @Test
    public void otherDictionaryShowsItsHomeList() {
        menu(activity, 5);
        assertEquals(Arrays.asList("English – Czech", "German – Czech"), rows());

        // Picking the second dictionary sets the active dictionary set to 1 and shows its home
        // list in a RelsFragment; searching afterwards finds German headwords.
        pick(activity, 1);
        assertTrue(shown(activity) instanceof RelsFragment);
        assertTrue(texts(shown(activity).getView()).contains("German → Czech"));
        assertEquals(1, Utils.getActDicSet(activity));
        search(activity, "hund");
        assertTrue(page(activity).contains(">Hund<"));
    }
}
