/*
 * Checks the entry pager. A found entry opens at its place among all headwords of the dictionary,
 * and Next and Prev move one page and record the move in history. Links inside a page open
 * entries, play sound and copy text. Sound is captured by a ShadowAudioTrack listener that is
 * added in @Before and removed in @After, so no listener is left behind for later tests. Settings
 * options reached by menu index 6 decide whether paging plays sound and whether copy reaches the
 * clipboard.
 */
package com.weldalio.handylex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.weldalio.LexDic;
import com.weldalio.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 5 and 6: entry pages, their links, sound and copy. */
public class PagerTest extends AppTest {
    private MainActivity activity;
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Robolectric calls this on each AudioTrack write; appending every block lets a test compare
     * the whole played stream with the file.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener player = (track, data, format) -> played.write(data, 0, data.length);

    @Before
    public void open() throws Exception {
        installData();
        activity = start();
        ShadowAudioTrack.addAudioDataListener(player);
    }

    @After
    public void close() {
        ShadowAudioTrack.removeAudioDataListener(player);
    }

    @Test
    public void entryOpensAmongNeighboursAndPagesMove() {
        search(activity, "dog");
        // English → Czech: home page, big, book, cat, day, dog, eat, go, good, hello, home, house, water
        assertEquals(13, pager(activity).getAdapter().getItemCount());
        // With the home page at 0, dog sits at index 5 of that list.
        assertEquals(5, pager(activity).getCurrentItem());
        assertTrue(page(activity).contains(">dog<"));

        shown(activity).getView().findViewById(R.id.Next).performClick();
        idle();
        assertEquals(6, pager(activity).getCurrentItem());
        assertEquals("eat", field(activity));
        // History holds entry numbers, newest first. wordRead(…, 0) turns each back into its
        // headword, so paging to eat is recorded ahead of dog.
        long[] history = Utils.getHistoryNum(activity);
        assertEquals("eat", LexDic.wordRead(history[0], 0));
        assertEquals("dog", LexDic.wordRead(history[1], 0));

        shown(activity).getView().findViewById(R.id.Prev).performClick();
        idle();
        assertEquals("dog", field(activity));
    }

    @Test
    public void homePageIsNotKeptInHistory() {
        search(activity, "big");
        long[] before = Utils.getHistoryNum(activity);
        // big is page 1, so Prev reaches the home page at 0. The history array must stay as it
        // was, because the home page is not an entry.
        shown(activity).getView().findViewById(R.id.Prev).performClick();
        idle();

        assertEquals(0, pager(activity).getCurrentItem());
        assertTrue(page(activity).contains("English → Czech"));
        assertArrayEquals(before, Utils.getHistoryNum(activity));
    }

    @Test
    public void linkOpensOtherEntry() {
        search(activity, "dog");
        follow(activity, "goto", "pes");

        assertEquals("pes", field(activity));
        assertTrue(page(activity).contains(">dog</a>"));
    }

    @Test
    public void soundLinkAndSoundOptionPlayEntrySound() throws Exception {
        // The first 44 bytes, the size of a canonical WAV header, are skipped, so only the sample
        // data is compared with what the audio track received.
        byte[] wav = Files.readAllBytes(Paths.get(PACK.getPath(), "audio", "hello.wav"));
        search(activity, "hello");
        follow(activity, "sound", "&#9835;");
        // Waits until at least the sample bytes have arrived before comparing.
        await(() -> played.size() >= wav.length - 44);
        assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), played.toByteArray());

        played.reset();
        // With the pronounce option checked in settings, moving from good to the next page, hello,
        // plays hello's sound with no link clicked. The exact size shows the sound played once.
        menu(activity, 6);
        shown(activity).getView().findViewById(R.id.checkVyslovovat).performClick();
        search(activity, "good");
        shown(activity).getView().findViewById(R.id.Next).performClick();
        await(() -> played.size() >= wav.length - 44);
        assertEquals("hello", field(activity));
        assertEquals(wav.length - 44, played.size());
    }

    @Test
    public void copyLandsOnClipboardOnlyWithOption() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        search(activity, "dog");
        follow(activity, "copy", "dog");
        // The clipboard option starts off, so the copy link leaves the clipboard empty.
        assertFalse(clipboard.hasPrimaryClip());

        menu(activity, 6);
        shown(activity).getView().findViewById(R.id.checkClipboard).performClick();
        search(activity, "dog");
        follow(activity, "copy", "dog");
        assertEquals("dog", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
