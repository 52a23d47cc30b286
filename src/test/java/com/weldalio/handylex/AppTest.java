package com.weldalio.handylex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.list.view.MyExpandableListView;
import com.weldalio.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The host's part for every test: a signed package, a mounted SD card, and helpers that drive
 * MainActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final File PACK = new File("stubs/data/com.weldalio.handylex.czeneuh1");

    protected Application app;

    @Before
    public void device() throws IOException {
        app = RuntimeEnvironment.getApplication();
        host(app);
    }

    @After
    public void unpaid() {
        BillingClient.setOwned("cz.basic", false);
        BillingClient.setOwned("cz.plus", false);
        BillingClient.launched.clear();
    }

    /** Signs the package (Utils.getInfo reads its certificate) and mounts an SD card. */
    static void host(Application app) throws IOException {
        try (InputStream cert = AppTest.class.getResourceAsStream("/cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        for (File f : app.getExternalFilesDirs(null)) {
            ShadowEnvironment.setExternalStorageEmulated(f, false);
            ShadowEnvironment.setExternalStorageState(f, Environment.MEDIA_MOUNTED);
        }
    }

    /** The data as the installer leaves it, in the app's files folder. */
    protected void installData() throws IOException {
        Path to = app.getFilesDir().toPath();
        try (Stream<Path> files = Files.walk(PACK.toPath())) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = to.resolve(PACK.toPath().relativize(f).toString());
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
            }
        }
        app.getSharedPreferences(Utils.PREFS, 0).edit().putString(Utils.DATA_DIR, to.toString()).commit();
    }

    protected MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on background threads. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The texts of the TextViews under view that are shown, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The text of the search field. */
    protected static String field(MainActivity activity) {
        return activity.<TextView>findViewById(R.id.search).getText().toString();
    }

    /** Types text into the search field and presses search. */
    protected static void search(MainActivity activity, String text) {
        TextView field = activity.findViewById(R.id.search);
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Opens the menu and picks item i. */
    protected static void menu(MainActivity activity, int i) {
        activity.findViewById(R.id.menuButton).performClick();
        ListView menu = activity.findViewById(R.id.menu);
        menu.performItemClick(null, i, i);
        idle();
    }

    /** Clicks row i of the list that the menu shows. */
    protected static void pick(MainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(null, i, i);
        idle();
    }

    /** Clicks a child row of the expandable list shown. */
    protected static void clickChild(MainActivity activity, int group, int child) {
        ExpandableListView list = (ExpandableListView) ((MyExpandableListView) shown(activity).getView()).getListView();
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle();
    }

    protected static ViewPager2 pager(MainActivity activity) {
        return shown(activity).getView().findViewById(R.id.pager);
    }

    /** The WebView of the entry page shown. */
    protected static WebView pageView(MainActivity activity) {
        ViewPager2 pager = pager(activity);
        long id = pager.getAdapter().getItemId(pager.getCurrentItem());
        return (WebView) shown(activity).getChildFragmentManager().findFragmentByTag("f" + id).getView();
    }

    /** The HTML of the entry page shown. */
    protected static String page(MainActivity activity) {
        return shadowOf(pageView(activity)).getLastLoadDataWithBaseURL().data;
    }

    /** Follows the page's link of the given command whose text is text. */
    protected static void follow(MainActivity activity, String cmd, String text) {
        Matcher m = Pattern.compile("href=\"(call\\?cmd=" + cmd + "&param=[^\"]*)\">" + Pattern.quote(text) + "<").matcher(page(activity));
        if (!m.find()) throw new AssertionError("no " + cmd + " link " + text + " in " + page(activity));
        WebView view = pageView(activity);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/" + m.group(1));
        idle();
    }

    protected static String pref(Context ctx, String key) {
        return ctx.getSharedPreferences(Utils.PREFS, 0).getString(key, "");
    }
}
