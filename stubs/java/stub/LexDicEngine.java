/*
 * STAND-IN for the maker's native dictionary engine (libLexDic), which cannot be had.
 * stubs/native/LexDic.c is the JNI library; it hands each com.weldalio.LexDic call that the app
 * makes to the static method of the same name here, which does the work on a plain-text
 * dictionary.
 *
 * Data (UTF-8 text, fields split by tabs, lines starting with # are comments), under the data
 * directory given to initSci:
 *   data/hlx-ui.lld    "@loc" and the localization codes, "@name" and their names, then
 *                      "<string id>" and the string in each localization.
 *   data/hlx-sets.lld  the dictionary sets, one a line: "<file under data/>", "<lg code>", "<name>".
 *   data/<set file>    "@dir" and the names of the two directions, then one entry a line:
 *                      "<direction 0|1>", "<headword>", "<text>", "<forms>", "<sound>".
 *                      [word] in a text links to the headword "word" of the other direction;
 *                      forms are "form:label" split by ","; sound is a WAV file under audio/.
 * Positions: (direction << 31 | index) as an int, index 1..n in sort order of the headwords;
 * index 0x7FFFFF is the direction's home page. Group headers: 0x02000000 entries, 0x04000000
 * full text. initSci's key, language and server, and makeFtxSamp's relation mask, are not used.
 */
package stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class LexDicEngine {
    private static final long ENTRIES = 0x02000000, FULLTEXT = 0x04000000;
    private static final int HOME = 0x7FFFFF, BOTH = 1, MORF = 1 << 1, FTX = 1 << 3, SOUND = 1 << 8;
    private static final int IDS_SENTR = 102, IDS_SFULL = 105, IDS_SAMPLES = 207;
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)]");
    private static final Collator ORDER = Collator.getInstance(Locale.ROOT);

    private static final class Entry {
        String word, text, sound;
        String[] forms;
    }

    private static String dir = "";
    private static String[] locCodes, locNames, dirNames;
    private static final Map<Integer, String[]> strings = new HashMap<>();
    private static final List<String[]> sets = new ArrayList<>();
    private static final List<List<Entry>> lex = new ArrayList<>();
    private static int set, loc, show, options;
    private static long cursor, soundIdx;
    private static String lastWord = "";

    private LexDicEngine() {
    }

    private static List<String[]> read(String name) {
        try {
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(dir, "data", name)))
                if (!line.isEmpty() && !line.startsWith("#"))
                    rows.add(line.split("\t", -1));
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void initSci(String workDir, String key, String preferredLang, String server) {
        dir = workDir;
    }

    public static void initDict() {
        strings.clear();
        for (String[] row : read("hlx-ui.lld")) {
            String[] values = Arrays.copyOfRange(row, 1, row.length);
            if (row[0].equals("@loc")) locCodes = values;
            else if (row[0].equals("@name")) locNames = values;
            else strings.put(Integer.parseInt(row[0]), values);
        }
        sets.clear();
        sets.addAll(read("hlx-sets.lld"));
        setActDictSet(0);
    }

    public static boolean isMono() {
        return lex.get(1).isEmpty();
    }

    public static void setActDictSet(int d) {
        set = d;
        lex.clear();
        lex.add(new ArrayList<>());
        lex.add(new ArrayList<>());
        for (String[] row : read(sets.get(d)[0])) {
            if (row[0].equals("@dir")) {
                dirNames = new String[]{row[1], row[2]};
                continue;
            }
            Entry e = new Entry();
            e.word = row[1];
            e.text = row[2];
            e.forms = row[3].isEmpty() ? new String[0] : row[3].split(",");
            e.sound = row[4].isEmpty() ? null : row[4];
            lex.get(Integer.parseInt(row[0])).add(e);
        }
        for (List<Entry> l : lex)
            l.sort((a, b) -> ORDER.compare(a.word, b.word));
    }

    public static String getStringActDictSet() {
        return dir + "data/lg_" + sets.get(set)[1] + "/";
    }

    public static String[] getAllDictSet() {
        return sets.stream().map(s -> s[2]).toArray(String[]::new);
    }

    public static String[] getAllLocalizations(String val) {
        return locNames.clone();
    }

    public static String getActLocalizationString() {
        return locCodes[loc];
    }

    public static void setActLocalization(int lang) {
        loc = lang;
    }

    public static String getString(int id) {
        String[] s = strings.get(id);
        return s == null ? "" : s[loc];
    }

    public static void setFindOptions(int flag) {
        options = flag;
    }

    public static int getSetCapabs() {
        int capabs = BOTH | MORF | FTX;
        for (List<Entry> l : lex)
            for (Entry e : l)
                if (e.sound != null) capabs |= SOUND;
        return capabs;
    }

    public static void setShow(int i) {
        show = i;
    }

    private static int dirOf(long pos) {
        return (int) (pos >>> 31) & 1;
    }

    private static int index(long pos) {
        return (int) (pos & HOME);
    }

    private static long pos(int d, int index) {
        return d << 31 | index;
    }

    private static Entry entry(long pos) {
        List<Entry> l = lex.get(dirOf(pos));
        int i = index(pos);
        return i >= 1 && i <= l.size() ? l.get(i - 1) : null;
    }

    private static long find(String word, int d) {
        List<Entry> l = lex.get(d);
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).word.equalsIgnoreCase(word)) return pos(d, i + 1);
        return 0;
    }

    private static String plain(String text) {
        return text.replace("[", "").replace("]", "");
    }

    private static int[] directions() {
        return (options & BOTH) != 0 ? new int[]{0, 1} : new int[]{0};
    }

    public static String wordRead(long pos, int type) {
        if (pos == ENTRIES) return getString(IDS_SENTR);
        if (pos == FULLTEXT) return getString(IDS_SFULL);
        if (index(pos) == HOME) return dirNames[dirOf(pos)];
        Entry e = entry(pos);
        if (e == null) return "";
        return type == 0 ? e.word : "<b>" + e.word + "</b> " + plain(e.text);
    }

    public static short getMark(long pos) {
        return (short) (pos == ENTRIES || pos == FULLTEXT || index(pos) == HOME ? 2 : dirOf(pos));
    }

    private static long[] toArray(List<Long> l) {
        return l.stream().mapToLong(Long::longValue).toArray();
    }

    public static long[] MkFirst() {
        List<Long> l = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            l.add(pos(d, HOME));
            for (int i = 1; i <= lex.get(d).size(); i++)
                l.add(pos(d, i));
        }
        return toArray(l);
    }

    public static long[] entrFind(String word, int size) {
        lastWord = word.trim().toLowerCase();
        List<Long> hits = new ArrayList<>(), ftx = new ArrayList<>();
        for (int d : directions()) {
            List<Entry> l = lex.get(d);
            for (int i = 0; i < l.size(); i++) {
                Entry e = l.get(i);
                boolean form = false;
                for (String f : e.forms)
                    form |= f.split(":")[0].equalsIgnoreCase(lastWord);
                if (e.word.toLowerCase().startsWith(lastWord) || (options & MORF) != 0 && form)
                    hits.add(pos(d, i + 1));
                else if ((options & FTX) != 0 && plain(e.text).toLowerCase().contains(lastWord))
                    ftx.add(pos(d, i + 1));
            }
        }
        if (!hits.isEmpty()) hits.add(0, ENTRIES);
        if (!ftx.isEmpty()) {
            hits.add(FULLTEXT);
            hits.addAll(ftx);
        }
        return toArray(hits);
    }

    public static String[] fillNeib(String word) {
        List<String> words = new ArrayList<>();
        for (int d : directions())
            for (Entry e : lex.get(d))
                words.add(e.word);
        words.sort(ORDER);
        int from = 0;
        while (from < words.size() && ORDER.compare(words.get(from), word) < 0) from++;
        return words.subList(from, Math.min(from + 10, words.size())).toArray(new String[0]);
    }

    public static String redraw(long pos, int showType, int doFormat) {
        soundIdx = 0;
        int d = dirOf(pos);
        if (index(pos) == HOME)
            return "<h3>" + dirNames[d] + "</h3>";
        Entry e = entry(pos);
        if (e == null) return "";
        StringBuilder html = new StringBuilder("<h3><a href=\"call?cmd=copy&param=")
                .append(URLEncoder.encode(e.word, StandardCharsets.UTF_8)).append("\">").append(e.word).append("</a>");
        if (e.sound != null) {
            soundIdx = pos;
            html.append(" <a href=\"call?cmd=sound&param=").append(Integer.toHexString((int) pos)).append("\">&#9835;</a>");
        }
        Matcher m = LINK.matcher(e.text);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            long to = find(m.group(1), 1 - d);
            m.appendReplacement(text, to == 0 ? m.group(1)
                    : "<a href=\"call?cmd=goto&param=" + Integer.toHexString((int) to) + "\">" + m.group(1) + "</a>");
        }
        m.appendTail(text);
        return html.append("</h3><p>").append(text).append("</p>").toString();
    }

    public static long getSoundIndx() {
        return soundIdx;
    }

    public static String makeFtxSamp(long pos, int relMask) {
        Entry e = entry(pos);
        if (e == null || lastWord.isEmpty()) return "";
        StringBuilder samples = new StringBuilder();
        for (String part : plain(e.text).split(";"))
            if (part.toLowerCase().contains(lastWord))
                samples.append("<p>").append(show == 1
                        ? part.replaceAll("(?i)" + Pattern.quote(lastWord), "<mark>$0</mark>") : part).append("</p>");
        return samples.length() == 0 ? "" : "<h4>" + getString(IDS_SAMPLES) + "</h4>" + samples;
    }

    private static long neighbour(long pos, int step) {
        int d = dirOf(pos), i = index(pos), n = lex.get(d).size();
        if (step < 0)
            return i == HOME ? 0 : i == 1 ? pos(d, HOME) : pos(d, i - 1);
        return i == HOME ? (n > 0 ? pos(d, 1) : 0) : i < n ? pos(d, i + 1) : 0;
    }

    public static boolean hasPrev(long pos) {
        cursor = pos;
        return neighbour(pos, -1) != 0;
    }

    public static boolean hasNext(long pos) {
        cursor = pos;
        return neighbour(pos, 1) != 0;
    }

    public static long drawPrev() {
        return cursor = neighbour(cursor, -1);
    }

    public static long drawNext() {
        return cursor = neighbour(cursor, 1);
    }

    public static long[] MkRels(long pos, int flag) {
        List<Long> rels = new ArrayList<>();
        rels.add(pos);
        Entry e = entry(pos);
        if (e != null) {
            Matcher m = LINK.matcher(e.text);
            while (m.find()) {
                long to = find(m.group(1), 1 - dirOf(pos));
                if (to != 0 && !rels.contains(to)) rels.add(to);
            }
        }
        return toArray(rels);
    }

    public static int existMrf(long pos) {
        Entry e = entry(pos);
        return e == null ? 0 : e.forms.length;
    }

    public static String[] showMrf(long pos, String word) {
        List<String> groups = new ArrayList<>();
        for (String f : entry(pos).forms) {
            String[] form = f.split(":", 2);
            groups.addAll(Arrays.asList("0", "0", form[0], form.length > 1 ? form[1] : ""));
        }
        return groups.toArray(new String[0]);
    }

    public static byte[] getSoundBuffer(long pos) {
        Entry e = entry(pos);
        try {
            return e == null || e.sound == null ? null : Files.readAllBytes(Paths.get(dir, "audio", e.sound));
        } catch (IOException ex) {
            return null;
        }
    }

    public static String getRequest(int action, String param1, String param2, String param3, String param4) {
        return action + ";" + param1 + ";" + param2 + ";" + param3 + ";" + param4;
    }

    /**
     * Unzips the pack into dataDir and lists the extracted files, one a line, in the key file
     * dataDir/packBase. Returns the number of files.
     */
    public static int extractPackage(String packBase, String zip, String dataDir, String key) {
        List<String> paths = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry ze : Collections.list(z.entries())) {
                if (ze.isDirectory()) continue;
                File f = new File(dataDir, ze.getName());
                f.getParentFile().mkdirs();
                try (InputStream in = z.getInputStream(ze); FileOutputStream out = new FileOutputStream(f)) {
                    in.transferTo(out);
                }
                paths.add(f.getAbsolutePath());
            }
            Files.write(Paths.get(dataDir, packBase), paths);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return paths.size();
    }
}
