/*
 * Hosts the whole dictionary screen: a search field, a favourite toggle, a slide-down menu, and
 * one area that shows either a fragment or a plain list. On a start without data it runs
 * DataInstaller, whose downloadCallback leads to restartDictionary; otherwise it restarts the
 * dictionary at once, which builds the menu labels and opens the home relations screen. Searches,
 * menu choices and list clicks all end in showFragment or showList. The pager reports the entry it
 * shows through pagerCallback, which sets actId, the entry that favourites, relations and word
 * forms act on.
 */
package com.weldalio.handylex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.listeners.TaskCallback;
import com.weldalio.DataInstaller;
import com.weldalio.Dict;
import com.weldalio.DictList;
import com.weldalio.LexDic;
import com.weldalio.Utils;
import com.weldalio.adapters.ClearableAutoCompleteTextView;
import com.weldalio.adapters.ListAdapter;
import com.weldalio.billing.BillingManager;
import com.weldalio.billing.BillingProvider;
import com.weldalio.handylex.fragments.PagerFragment;
import com.weldalio.handylex.fragments.RelsFragment;
import com.weldalio.handylex.fragments.SearchFragment;
import com.weldalio.handylex.fragments.SettingFragment;
import com.weldalio.skulist.ShopFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search field, the favourite button and the menu above the screens that the menu opens.
 */
public class MainActivity extends FragmentActivity implements TaskCallback, BillingProvider {
    /**
     * Preference holding the address of the download server; Utils.DOWNLOAD_BASE when unset.
     */
    public static final String DOWNLOAD_URL = "downloadUrl";

    /**
     * The engine's labels of the menu items, in menuCallback's order: home, history, favourites,
     * relations, word forms, dictionaries, settings, shop.
     */
    private static final int[] MENU = {Dict.IDS_SDICT, Dict.IDS_HISTR, Dict.IDS_FAVOURITES, Dict.IDS_SRELS,
            Dict.IDS_MORF, Dict.IDS_DICTS, Dict.IDS_OPTIONS, Dict.IDS_OPT_BUY};

    private ClearableAutoCompleteTextView search;
    private ImageButton favorite;
    private ListView menu;
    private ListView list;
    private View content;
    /**
     * Created in onCreate before any screen is shown, so getViewController and isProductOwned have
     * a manager from the first fragment on.
     */
    private BillingManager billingManager;
    /**
     * The entry currently shown; it holds the home value until a pager reports an entry.
     */
    private long actId = Utils.HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        setTheme(Utils.THEMES[Utils.getActTheme(this)]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        billingManager = new BillingManager(this);

        search = findViewById(R.id.search);
        search.setCallback(this);
        favorite = findViewById(R.id.favorite);
        favorite.setImageResource(Utils.NOT_FAVORITE_BTN[Utils.getActTheme(this)]);
        favorite.setOnClickListener(v -> changeFavorite());
        menu = findViewById(R.id.menu);
        menu.setOnItemClickListener((parent, view, position, id) -> menuCallback(position));
        findViewById(R.id.menuButton).setOnClickListener(
                v -> menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        list = findViewById(R.id.list);
        content = findViewById(R.id.content);

        // Without installed data, the installer is started with the saved server address (or
        // Utils.DOWNLOAD_BASE) and with this activity as its callback.
        if (Utils.InstalledData(this))
            restartDictionary();
        else
            new DataInstaller(this, getSharedPreferences(Utils.PREFS, 0).getString(DOWNLOAD_URL, Utils.DOWNLOAD_BASE),
                    getPackageName(), this).execute();
        if (Utils.getStartWithKeyboard(this))
            Utils.showSoftKeyboard(this, search);
    }

    @Override
    public BillingManager getViewController() {
        return billingManager;
    }

    @Override
    public boolean isProductOwned(String sku) {
        return billingManager.isProductOwned(sku);
    }

    public boolean hasFocusSearchView() {
        return search.hasFocus();
    }

    private void show(View screen) {
        menu.setVisibility(View.GONE);
        // Afterwards exactly one of the two screen areas is visible and the menu is always closed;
        // any view other than content or list hides both.
        content.setVisibility(screen == content ? View.VISIBLE : View.GONE);
        list.setVisibility(screen == list ? View.VISIBLE : View.GONE);
    }

    private void showFragment(Fragment fragment) {
        show(content);
        // The commit is asynchronous, so the new fragment is attached only after the main looper
        // runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void showList(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        show(list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
    }

    private void showEntries(long[] ids) {
        final List<Long> items = new ArrayList<>();
        // A null id array is shown as an empty list; each row opens its entry without full-text
        // mode.
        for (long id : ids == null ? new long[0] : ids)
            items.add(id);
        showList(new ListAdapter(items, this), (parent, view, position, id) -> searchCallback(items.get(position)));
    }

    private void setFavoriteIcon() {
        favorite.setImageResource((Utils.isFavorite(this, actId) ? Utils.FAVORITE_BTN : Utils.NOT_FAVORITE_BTN)
                [Utils.getActTheme(this)]);
    }

    @Override
    public void menuCallback(int position) {
        // Positions follow the order of MENU; any position outside 0 to 7 does nothing.
        switch (position) {
            case 0:
                showFragment(new RelsFragment(-1, this));
                break;
            case 1:
                showEntries(Utils.getHistoryNum(this));
                break;
            case 2:
                showEntries(Utils.getFavorite(this));
                break;
            case 3:
                showFragment(new RelsFragment(actId, this));
                break;
            case 4:
                // Forms are listed only when the engine reports some for actId, read from its
                // headword; otherwise the DictList gets null. Picking a form types it into the
                // field and searches for it.
                DictList forms = new DictList(LexDic.existMrf(actId) > 0
                        ? LexDic.showMrf(actId, LexDic.wordRead(actId, 0)) : null, actId);
                final List<String> words = new ArrayList<>();
                for (DictList.DictListItem item : forms.item)
                    words.add(item.getInfo());
                showList(new ArrayAdapter<>(this, R.layout.whisper_item, words),
                        (parent, view, i, id) -> morfCallback(words.get(i)));
                break;
            case 5:
                final String[] sets = LexDic.getAllDictSet();
                showList(new ArrayAdapter<>(this, R.layout.whisper_item, sets), (parent, view, i, id) -> {
                    // Saves the chosen set with its index, then reloads the engine and returns to
                    // the home screen.
                    Utils.setActDict(this, sets[i], i);
                    restartDictionary();
                });
                break;
            case 6:
                showFragment(new SettingFragment(this));
                break;
            case 7:
                showFragment(new ShopFragment(this));
                break;
        }
    }

    @Override
    public void restartDictionary() {
        // Reloads the engine, rebuilds the menu labels in the current language, then shows the
        // home screen through menu item 0.
        Dict.afterCreate(this);
        changeLocale();
        menuCallback(0);
    }

    @Override
    public void downloadCallback() {
        restartDictionary();
    }

    @Override
    public void changeLocale() {
        Utils.setLocale(this);
        String[] labels = new String[MENU.length];
        for (int i = 0; i < MENU.length; i++)
            labels[i] = Dict.getString(this, MENU[i]);
        menu.setAdapter(new ArrayAdapter<>(this, R.layout.whisper_item, labels));
    }

    @Override
    public void findCallback(String text) {
        Utils.saveHistory(this, text);
        Utils.hideSoftKeyboard(this, search);
        long[] found = Dict.entrFind(text, 255);
        // found[1] is the first id used. When the engine does not want the result list and at
        // least two values came back, the pager opens straight at found[1]; for example, {n, 42}
        // opens entry 42. A null or shorter result, or one to be listed, shows the search fragment
        // instead.
        if (!Dict.showItems(found) && found != null && found.length > 1)
            searchCallback(found[1], Dict.markFtx(found, found[1]));
        else
            showFragment(new SearchFragment(text, this));
    }

    @Override
    public void searchCallback(long id) {
        searchCallback(id, false);
    }

    @Override
    public void searchCallback(long id, boolean ftx) {
        // The flag is stored in the engine before the pager is made, because PageAdapter reads it
        // through Dict.isFTX when it is built.
        Dict.setFTX(ftx);
        showFragment(new PagerFragment(id, this, Utils.isTablet(this)));
    }

    @Override
    public void pagerCallback(long id) {
        // Every page the pager settles on is recorded in history and becomes the target of the
        // favourite button.
        actId = id;
        Utils.saveHistoryNum(this, id);
        setFavoriteIcon();
        changeSearchText(id);
    }

    @Override
    public void changeSearchText(long value) {
        search.setText(LexDic.wordRead(value, 0), false);
    }

    @Override
    public void changeFavorite() {
        if (Utils.isFavorite(this, actId))
            Utils.saveFavorites(this, Arrays.stream(Utils.getFavorite(this)).filter(f -> f != actId).toArray());
        else
            Utils.saveFavorite(this, actId);
        setFavoriteIcon();
    }

    @Override
    public void morfCallback(String morf) {
        search.setText(morf, false);
        findCallback(morf);
    }

    @Override
    public void copyCallback(String text) {
        // Copying happens only when the clipboard preference is above 0; the text serves as both
        // the clip's label and its content.
        if (Utils.getIntPref(this, Utils.CLIPBOARD) > 0)
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
    }

    @Override
    public void callDirection() {
        String text = search.getText().toString();
        // An empty field starts no search.
        if (!text.isEmpty())
            findCallback(text);
    }

    @Override
    public void restartApplication() {
        recreate();
    }

    @Override
    public void callOpenGPStorePage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void callReview() {
        // Opens the same store page as callOpenGPStorePage.
        callOpenGPStorePage();
    }

    @Override
    public void openWeb(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void sendEmail(String emailAddress) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
    }

    @Override
    public void closeDictionary() {
        finish();
    }
}
