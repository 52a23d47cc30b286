/*
 * Checks the search field and the search result screen of MainActivity. Typing brings up a popup
 * of neighbouring headwords, and picking one or searching runs the search and records it in
 * history. Several hits show a grouped list (Entries, Full text) in a SearchFragment, a single hit
 * opens the pager at once, and no hit shows no list. The clear button is reached by a touch at the
 * field's right edge, and the pinned group header must stay a single view while the list scrolls.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.list.view.MyExpandableListView;
import com.weldalio.Utils;
import com.weldalio.adapters.ClearableAutoCompleteTextView;
import com.weldalio.handylex.fragments.PagerFragment;
import com.weldalio.handylex.fragments.SearchFragment;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3 and 4: suggestions while typing, and the search with its grouped result list. */
public class SearchTest extends AppTest {
    private MainActivity activity;
    private ClearableAutoCompleteTextView field;

    @Before
    public void open() throws Exception {
        installData();
        activity = start();
        field = activity.findViewById(R.id.search);
    }

    @Test
    public void typingShowsNeighbourSuggestionsAndPickSearches() {
        // The search field must have focus as soon as the activity starts.
        assertTrue(activity.hasFocusSearchView());
        field.setText("do");
        idle();

        assertTrue(field.isPopupShowing());
        // "do" gives ten suggestions: dobrý first and dog at index 2.
        assertEquals(10, field.getAdapter().getCount());
        assertEquals("dobrý", field.getAdapter().getItem(0));
        assertEquals("dog", field.getAdapter().getItem(2));

        // Selecting index 2 and completing acts like a tap on a suggestion, and the completion
        // itself starts the search for dog.
        field.setListSelection(2);
        field.performCompletion();
        idle();
        assertEquals("dog", Utils.getHistory(activity)[0]);
        assertTrue(page(activity).contains(">dog<"));
    }

    @Test
    public void clearButtonEmptiesField() {
        field.setText("dog");
        idle();
        // An ACTION_UP at x = width − 1, y = 5 lands at the right end of the field, where the
        // clear control is expected.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 5, 0));

        assertEquals("", field.getText().toString());
    }

    @Test
    public void searchShowsEntriesAndFullTextGroups() {
        // "do" matches several entries, so the result list shows instead of a page, with four rows
        // under Entries.
        search(activity, "do");

        assertTrue(shown(activity) instanceof SearchFragment);
        assertEquals("do", Utils.getHistory(activity)[0]);
        ExpandableListAdapter groups = ((ExpandableListView) ((MyExpandableListView) shown(activity).getView())
                .getListView()).getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("Entries", groups.getGroup(0));
        assertEquals(4, groups.getChildrenCount(0));
        assertEquals("Full text", groups.getGroup(1));
    }

    @Test
    public void pinnedHeaderStaysOneViewWhileScrolling() {
        search(activity, "do");
        MyExpandableListView view = (MyExpandableListView) shown(activity).getView();
        ExpandableListView list = (ExpandableListView) view.getListView();
        // Full text is expanded and the list is scrolled half a row and then twice by one pixel,
        // with the first row still on top. Child 1 of the wrapper must then still hold exactly one
        // view, so repeated scrolls do not stack copies of the header.
        list.expandGroup(1);
        idle();
        list.scrollListBy(list.getChildAt(0).getHeight() / 2);
        list.scrollListBy(1);
        list.scrollListBy(1);

        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(1, ((ViewGroup) view.getChildAt(1)).getChildCount());
    }

    @Test
    public void clickedRowOpensEntryInItsMode() {
        search(activity, "do");
        clickChild(activity, 0, 0);
        assertEquals("dog", field.getText().toString());
        assertTrue(page(activity).contains(">dog<"));
        assertFalse(page(activity).contains("<mark>"));

        search(activity, "do");
        // A row from Full text opens book with the searched letters marked by <mark>, while a row
        // from Entries, as above, opens its entry with nothing marked.
        clickChild(activity, 1, 0);
        assertEquals("book", field.getText().toString());
        assertTrue(page(activity).contains("<mark>do</mark>brá kniha"));
    }

    @Test
    public void singleEntryOpensAtOnceAndNoHitShowsNoList() {
        search(activity, "dog");
        assertTrue(shown(activity) instanceof PagerFragment);
        assertTrue(page(activity).contains(">dog<"));

        // xyz finds nothing: a SearchFragment still shows, but its view is not the expandable
        // list.
        search(activity, "xyz");
        assertTrue(shown(activity) instanceof SearchFragment);
        assertFalse(shown(activity).getView() instanceof MyExpandableListView);
    }
}
