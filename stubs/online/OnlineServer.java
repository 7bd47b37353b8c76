/*
 * OnlineServer: a stand-in for the game's online server, which can't be had (the game only knows
 * placeholder ".example" hosts). It answers, on 127.0.0.1 only, the seven POST calls the game makes:
 *
 *   /customers/add, /customers/refresh, /customers/revalidate, /customers/remember_password,
 *   /customers/import, /ranking_entries/submit, /news_feeds/refresh
 *
 * Each request is parsed the way the game writes it (ScreenManager.writeRequestHeader header, then each
 * screen's fields) and answered the way the game reads it (ScreenManager.readSave envelope and the
 * screens' parsers), from what it holds: accounts, the best score per account per ranking type, and
 * the news entries in news.txt beside this file (its format is described at the top of that file).
 * Accounts and scores live in memory and, when a data directory is given, in
 * <dataDir>/online-data.txt (tab-separated lines) so a restart keeps them. E-mails are not sent:
 * they are printed to the console. The validation e-mail's link, GET /customers/validate?id=&key=,
 * marks an account validated.
 *
 * Start:   java stubs/online/OnlineServer.java [port (default 8765, 0 = any free)] [dataDir] [newsFile]
 * In a test (source root stubs/):  OnlineServer s = OnlineServer.start(0, dir);  s.port();  s.stop();
 *
 * Plain Java 8 + com.sun.net.httpserver, no dependencies. The game's code (src/main/java/unnamed)
 * is the reference for the wire format.
 */
package online;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class OnlineServer {

    /** The 9 bytes every request starts with (ScreenManager.pngSignature); echoed before replies. */
    static final byte[] SIGNATURE = {-119, 78, 65, 78, 79, 13, 10, 26, 10};
    static final long VALIDITY = 7L * 24 * 60 * 60 * 1000; // time given to validate an e-mail address
    static final int TOP = 20;                              // size of the ranking's top list
    static final int MAX_NEWS = 20;                         // NewsScreen.load keeps the 20 newest

    /** An account. validateBefore is -1 once the e-mail address is validated. */
    static final class Account implements Cloneable {
        int id;
        String nick = "", password = "", email = "", first = "", last = "", phone = "";
        char gender = 'n';
        long birth = -1, created, timestamp, validateBefore = -1, validatedAt = -1;

        Account copy() {
            try {
                return (Account) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An account's best score in one ranking type. */
    static final class Score {
        final int id;
        final long score, time;

        Score(int id, long score, long time) {
            this.id = id;
            this.score = score;
            this.time = time;
        }
    }

    /** A news entry; one with a version is the featured "new version available" entry. */
    static final class News {
        String id = "", title = "", link = "", version;
        long time;
        StringBuilder text = new StringBuilder();
    }

    /** The common request header (ScreenManager.writeRequestHeader). */
    static final class Header {
        int profileId = -1, lang;
        String appVersion = "0.0.0", newsSeen;
        long newsLastUpdate;
        int[] pending = new int[0];
    }

    /** What goes back: result code, news block, validation states and the operation's data. */
    static final class Reply {
        short rc;
        byte[] news;
        final List<Account> states = new ArrayList<Account>();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(bytes);
    }

    private final HttpServer http;
    private final File dataFile, newsFile;
    private final Map<Integer, Account> accounts = new TreeMap<Integer, Account>();
    /** ranking type as the game sends it (category, negative = lower is better) -> account id -> best. */
    private final Map<Integer, Map<Integer, Score>> scores = new TreeMap<Integer, Map<Integer, Score>>();
    private int nextId = 1;

    private OnlineServer(int port, File dataDir, File newsFile) throws IOException {
        this.dataFile = dataDir == null ? null : new File(dataDir, "online-data.txt");
        this.newsFile = newsFile != null ? newsFile : defaultNewsFile();
        if (dataFile != null && dataFile.isFile())
            load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port); dataDir may be null (memory only). */
    public static OnlineServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, null);
    }

    /** Same, reading the news from newsFile (null = stubs/online/news.txt). */
    public static OnlineServer start(int port, File dataDir, File newsFile) throws IOException {
        if (dataDir != null && !dataDir.isDirectory() && !dataDir.mkdirs())
            throw new IOException("cannot create " + dataDir);
        return new OnlineServer(port, dataDir, newsFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the game should use (the JAD's ONLINE_URL). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        OnlineServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                args.length > 1 ? new File(args[1]) : null, args.length > 2 ? new File(args[2]) : null);
        log("listening on " + s.url() + ", data " + (s.dataFile == null ? "in memory only" : s.dataFile)
                + ", news " + s.newsFile);
    }

    /** news.txt beside this source file when run by the source launcher, else stubs/online/news.txt. */
    private static File defaultNewsFile() {
        try {
            URL where = OnlineServer.class.getProtectionDomain().getCodeSource().getLocation();
            if (where != null && where.getPath().endsWith(".java"))
                return new File(new File(where.toURI()).getParentFile(), "news.txt");
        } catch (Exception ignored) {
        }
        return new File("stubs/online/news.txt");
    }

    static void log(String s) {
        System.out.println("[online] " + s);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream body = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = body.read(buf)) > 0; )
                in.write(buf, 0, n);
            String path = ex.getRequestURI().getPath();
            byte[] out;
            String type = "application/octet-stream";
            if ("GET".equals(ex.getRequestMethod()) && "/customers/validate".equals(path)) {
                out = validateLink(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                out = answer(path, in.toByteArray());
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length); // the game never checks the status: always 200
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** Parses a request body for one of the seven paths and builds the binary reply. */
    synchronized byte[] answer(String path, byte[] body) {
        Reply r = new Reply();
        StringBuilder note = new StringBuilder(path);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            Header h = readHeader(in);
            note.append(" profile=").append(h.profileId).append(" lang=").append(h.lang)
                .append(" version=").append(h.appVersion).append(" pending=").append(Arrays.toString(h.pending));
            if (path.equals("/customers/add")) add(readFields(in, note), r);
            else if (path.equals("/customers/refresh")) refresh(readFields(in, note), r);
            else if (path.equals("/customers/revalidate")) revalidate(readFields(in, note), h, r);
            else if (path.equals("/customers/remember_password")) remember(readFields(in, note), r);
            else if (path.equals("/customers/import")) login(readFields(in, note), r);
            else if (path.equals("/ranking_entries/submit")) ranking(in, h, r, note);
            else if (path.equals("/news_feeds/refresh")) news(h, r, note);
            else r.rc = -1;
            for (int id : h.pending) // the validation state of the game's profiles that we know
                if (accounts.containsKey(id))
                    r.states.add(accounts.get(id));
        } catch (Exception e) { // a malformed body (IOException) or a bug: a generic error
            note.append(" !! ").append(e);
            r = new Reply();
            r.rc = -1;
        }
        log(note.append(" -> rc ").append(r.rc).toString());
        try {
            return reply(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** ScreenManager.writeRequestHeader: signature, tagged items, ending with -121. */
    static Header readHeader(DataInputStream in) throws IOException {
        byte[] sig = new byte[SIGNATURE.length];
        in.readFully(sig);
        if (!Arrays.equals(sig, SIGNATURE))
            throw new IOException("bad signature");
        Header h = new Header();
        for (int tag; (tag = in.readByte()) != -121; ) {
            switch (tag) {
                case -125: in.readUTF(); break;                  // online SDK version "0.0.31"
                case -128: in.readUTF(); break;                  // application short name "LUXG"
                case -123: h.profileId = in.readInt(); break;
                case -126: h.lang = in.readByte(); break;
                case -127: h.appVersion = in.readUTF(); break;   // MIDlet-Version
                case -118: in.readLong(); break;                 // the game's clock
                case -120:                                       // NewsScreen.save
                    for (int sub; (sub = in.readByte()) != 11; ) {
                        if (sub == 2) in.readUTF();
                        else if (sub == 0) h.newsLastUpdate = in.readLong();
                        else if (sub == 1) h.newsSeen = in.readUTF();
                        else throw new IOException("unknown news tag " + sub);
                    }
                    break;
                case -117:                                       // profiles awaiting validation
                    h.pending = new int[in.readByte()];
                    for (int i = 0; i < h.pending.length; i++)
                        h.pending[i] = in.readInt();
                    break;
                default:
                    throw new IOException("unknown header tag " + tag);
            }
        }
        return h;
    }

    /**
     * The customer calls' tagged fields, up to tag 8 or the end of the body: UTF for 0-6 (in
     * /customers/import tag 1 is the password, elsewhere the first name; 6 is the password),
     * char 9 gender, long 10 birth date, int 11 id, long 12 server timestamp.
     */
    static Map<Integer, Object> readFields(DataInputStream in, StringBuilder note) throws IOException {
        Map<Integer, Object> f = new TreeMap<Integer, Object>();
        int tag;
        while (in.available() > 0 && (tag = in.readByte()) != 8) {
            if (tag >= 0 && tag <= 6) f.put(tag, in.readUTF());
            else if (tag == 9) f.put(tag, in.readChar());
            else if (tag == 10 || tag == 12) f.put(tag, in.readLong());
            else if (tag == 11) f.put(tag, in.readInt());
            else throw new IOException("unknown field tag " + tag);
        }
        note.append(" fields=").append(f);
        return f;
    }


    /** The envelope ScreenManager.readSave parses: -124 rc, -120 news, -117 states, -121 data last. */
    static byte[] reply(Reply r) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.write(SIGNATURE); // none of these bytes is a reply tag: readSave skips them
        o.writeByte(-124);
        o.writeShort(r.rc);
        if (r.news != null) {
            o.writeByte(-120);
            o.write(r.news);
        }
        if (!r.states.isEmpty()) { // only ids the game sent: an id it doesn't hold makes it NPE
            o.writeByte(-117);
            o.writeByte(r.states.size());
            for (Account a : r.states) {
                o.writeInt(a.id);
                o.writeLong(a.validateBefore);
            }
        }
        if (r.rc == 0 && r.bytes.size() > 0) { // readSave takes everything after -121
            o.writeByte(-121);
            o.write(r.bytes.toByteArray());
        }
        return b.toByteArray();
    }

    /** The account record AccountSettings.readRecords reads (never tags 5, 6 or 7), ending with 8. */
    static void writeAccount(DataOutputStream o, Account a) throws IOException {
        o.writeByte(11); o.writeInt(a.id);
        o.writeByte(0); o.writeUTF(a.nick);
        o.writeByte(1); o.writeUTF(a.first);
        o.writeByte(2); o.writeUTF(a.last);
        o.writeByte(3); o.writeUTF(a.phone);
        o.writeByte(4); o.writeUTF(a.email);
        o.writeByte(9); o.writeChar(a.gender);
        o.writeByte(10); o.writeLong(a.birth);
        o.writeByte(12); o.writeLong(a.timestamp);
        o.writeByte(13); o.writeLong(a.validateBefore);
        o.writeByte(14); o.writeLong(a.validatedAt);
        o.writeByte(8);
    }

    // ---------------------------------------------------------------- customers

    static String text(Map<Integer, Object> f, int tag) {
        Object v = f.get(tag);
        return v == null ? "" : ((String) v).trim();
    }

    /** Copies the add/refresh form fields that are present into a. */
    static Account apply(Account a, Map<Integer, Object> f) {
        if (f.containsKey(0)) a.nick = text(f, 0);
        if (f.containsKey(1)) a.first = text(f, 1);
        if (f.containsKey(2)) a.last = text(f, 2);
        if (f.containsKey(3)) a.phone = text(f, 3);
        if (f.containsKey(4)) a.email = text(f, 4).toLowerCase(Locale.ENGLISH); // see RegistrationForm:425
        if (f.containsKey(6)) a.password = (String) f.get(6);
        if (f.containsKey(9)) a.gender = (Character) f.get(9);
        if (f.containsKey(10)) a.birth = (Long) f.get(10);
        return a;
    }

    /** The codes RegistrationForm understands for the form: 0 if a may be stored. */
    private short check(Account a, Account self) {
        if (a.nick.length() < 2) return 3;                          // too short
        if (!Character.isLetter(a.nick.charAt(0))) return 2;        // must start with a letter
        for (Account o : accounts.values())
            if (o != self && o.nick.equalsIgnoreCase(a.nick)) return 1;   // nickname taken
        String e = a.email;
        if (e.length() < 6) return 5;
        int at = e.indexOf('@');
        if (!Character.isLetterOrDigit(e.charAt(0)) || e.indexOf(' ') >= 0 || at < 1 || at == e.length() - 1
                || at != e.lastIndexOf('@') || e.contains("@.") || e.contains(".@") || e.contains(".."))
            return 4;                                               // invalid e-mail
        for (Account o : accounts.values())
            if (o != self && o.email.equalsIgnoreCase(e)) return 15;      // e-mail taken
        String p = a.password;
        boolean letter = false, digit = false;
        for (int i = 0; i < p.length(); i++) {
            letter |= Character.isLetter(p.charAt(i));
            digit |= Character.isDigit(p.charAt(i));
        }
        return (short) (p.length() < 6 || !letter || !digit ? 6 : 0); // needs letters and digits
    }

    /** By nickname, or by e-mail address (the login field takes 40 characters). */
    private Account find(String nickOrEmail) {
        for (Account a : accounts.values())
            if (a.nick.equalsIgnoreCase(nickOrEmail)) return a;
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(nickOrEmail)) return a;
        return null;
    }

    private Account byId(Map<Integer, Object> f) {
        Object id = f.get(11);
        return id == null ? null : accounts.get(id);
    }

    private void add(Map<Integer, Object> f, Reply r) throws IOException {
        Account a = apply(new Account(), f);
        if ((r.rc = check(a, null)) != 0)
            return;
        a.id = nextId++;
        a.created = a.timestamp = System.currentTimeMillis();
        accounts.put(a.id, a);
        askValidation(a);
        save();
        writeAccount(r.data, a);
    }

    private void refresh(Map<Integer, Object> f, Reply r) throws IOException {
        Account old = byId(f);
        if (old == null) {
            r.rc = -1;
            return;
        }
        Account a = apply(old.copy(), f);
        if ((r.rc = check(a, old)) != 0)
            return;
        Long seen = (Long) f.get(12);
        if (seen != null && seen.longValue() != old.timestamp)
            log("account " + a.id + " changed since the game last saw it (" + seen + " vs " + old.timestamp + ")");
        a.timestamp = System.currentTimeMillis();
        accounts.put(a.id, a);
        if (!a.email.equalsIgnoreCase(old.email))
            askValidation(a);
        save();
        writeAccount(r.data, a);
    }

    private void revalidate(Map<Integer, Object> f, Header h, Reply r) throws IOException {
        Account a = f.containsKey(11) ? byId(f) : accounts.get(h.profileId);
        if (a == null) {
            r.rc = -1;
            return;
        }
        if (a.validateBefore != -1) // not validated yet: a new deadline and a new e-mail
            askValidation(a);
        save();
        writeAccount(r.data, a);
    }

    /** /customers/remember_password: the game reads [4 UTF e-mail, 8]. */
    private void remember(Map<Integer, Object> f, Reply r) throws IOException {
        Account a = find(text(f, 0));
        if (a == null) {
            r.rc = 1;
            return;
        }
        mail(a, "Your password", "Hello " + a.nick + ",\n\nyour password is: " + a.password + "\n");
        r.data.writeByte(4);
        r.data.writeUTF(a.email);
        r.data.writeByte(8);
    }

    /** /customers/import: log in with nickname (or e-mail) and password. */
    private void login(Map<Integer, Object> f, Reply r) throws IOException {
        Account a = find(text(f, 0));
        if (a == null)
            r.rc = 1;
        else if (!a.password.equals(f.get(1)))
            r.rc = 2;
        else
            writeAccount(r.data, a);
    }

    private void askValidation(Account a) {
        a.validateBefore = System.currentTimeMillis() + VALIDITY;
        a.validatedAt = -1;
        mail(a, "Validate your e-mail address", "Hello " + a.nick + ",\n\nto validate this address before "
                + new Date(a.validateBefore) + " open:\n" + url() + "/customers/validate?id=" + a.id
                + "&key=" + a.validateBefore + "\n");
    }

    /** GET /customers/validate?id=&key= (the link in the validation e-mail). */
    private synchronized String validateLink(String query) {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : (query == null ? "" : query).split("&"))
            if (kv.indexOf('=') > 0)
                q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        Account a = null;
        try {
            a = accounts.get(Integer.valueOf(q.get("id")));
        } catch (NumberFormatException ignored) {
        }
        long now = System.currentTimeMillis();
        String result;
        if (a == null || a.validateBefore == -1 || !String.valueOf(a.validateBefore).equals(q.get("key")))
            result = "unknown or outdated link";
        else if (a.validateBefore < now)
            result = "too late: ask the game for a new validation e-mail";
        else {
            a.validateBefore = -1;
            a.validatedAt = now;
            save();
            result = "e-mail address " + a.email + " of " + a.nick + " validated";
        }
        log("GET /customers/validate?" + query + " -> " + result);
        return result + "\n";
    }

    private void mail(Account a, String subject, String body) {
        String m = "To: " + a.email + "\nSubject: " + subject + "\n\n" + body;
        System.out.println("----- e-mail (not sent: this is a stand-in) -----\n" + m + "-----");
    }

    // ---------------------------------------------------------------- ranking

    /**
     * RankingScreen's body: byte 0, short N, then [1, byte type, N x (int id, long score, long time)]
     * and [2, short M, M x int id] (only "0, short 0" if the player unticked "send records").
     * Reply: [0 short n {int id, long score, UTF nick}] [2 short m {int id, long score, UTF nick,
     * int rank}] 3, list 2 holding the player's profiles that are not in list 0.
     */
    private void ranking(DataInputStream in, Header h, Reply r, StringBuilder note) throws IOException {
        if (in.readByte() != 0)
            throw new IOException("ranking body must start with 0");
        int n = in.readShort(), type = 0;
        Set<Integer> mine = new LinkedHashSet<Integer>();
        if (h.profileId >= 0)
            mine.add(h.profileId);
        List<String> sent = new ArrayList<String>();
        while (in.available() > 0) {
            int tag = in.readByte();
            if (tag == 1) {
                type = in.readByte();
                for (int i = 0; i < n; i++) {
                    int id = in.readInt();
                    long score = in.readLong(), time = in.readLong();
                    sent.add(id + ":" + score);
                    mine.add(id);
                    record(type, id, score, time == Long.MIN_VALUE ? System.currentTimeMillis() : time);
                }
            } else if (tag == 2) {
                for (int i = in.readShort(); i > 0; i--)
                    mine.add(in.readInt());
            } else {
                throw new IOException("unknown ranking tag " + tag);
            }
        }
        note.append(" type=").append(type).append(" scores=").append(sent).append(" profiles=").append(mine);
        List<Score> list = ranked(type);
        DataOutputStream o = r.data;
        o.writeByte(0);
        o.writeShort(Math.min(TOP, list.size()));
        for (int i = 0; i < list.size() && i < TOP; i++)
            writeScore(o, list.get(i));
        List<Integer> own = new ArrayList<Integer>(); // positions beyond the top list (a byte loop: <= 127)
        for (int i = TOP; i < list.size() && own.size() < 127; i++)
            if (mine.contains(list.get(i).id))
                own.add(i);
        if (!own.isEmpty()) {
            o.writeByte(2);
            o.writeShort(own.size());
            for (int i : own) {
                writeScore(o, list.get(i));
                o.writeInt(i + 1);
            }
        }
        o.writeByte(3);
    }

    private void writeScore(DataOutputStream o, Score s) throws IOException {
        o.writeInt(s.id);
        o.writeLong(s.score);
        o.writeUTF(accounts.get(s.id).nick);
    }

    /** Keeps an account's best score; type >= 0: higher is better, < 0: lower is better. */
    private void record(int type, int id, long score, long time) {
        if (!accounts.containsKey(id)) {
            log("score " + score + " of unknown account " + id + " ignored");
            return;
        }
        Map<Integer, Score> board = scores.get(type);
        if (board == null)
            scores.put(type, board = new TreeMap<Integer, Score>());
        Score best = board.get(id);
        if (best == null || (type < 0 ? score < best.score : score > best.score)) {
            board.put(id, new Score(id, score, time));
            save();
        }
    }

    /** The best scores of a type in ranking order (ties: the earlier first). */
    private List<Score> ranked(final int type) {
        List<Score> list = new ArrayList<Score>();
        if (scores.containsKey(type))
            for (Score s : scores.get(type).values())
                if (accounts.containsKey(s.id))
                    list.add(s);
        Collections.sort(list, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                int c = type < 0 ? Long.compare(a.score, b.score) : Long.compare(b.score, a.score);
                if (c == 0) c = Long.compare(a.time, b.time);
                return c != 0 ? c : a.id - b.id;
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- news

    /**
     * The -120 block NewsScreen.load reads: [12, boolean, UTF version, entry] for the featured entry
     * if the game's MIDlet-Version is older (string order, as SaveState compares) and it has not seen
     * it yet, then 8, byte n, n entries newer than the game's last update (newest first), byte 11.
     * Entry = long date, UTF id, boolean read, UTF title, UTF text, UTF link, byte 0 (no tracks).
     */
    private void news(Header h, Reply r, StringBuilder note) throws IOException {
        List<News> fresh = new ArrayList<News>();
        News featured = null;
        for (News e : readNews(newsFile))
            if (e.version != null)
                featured = e;
            else if (e.time > h.newsLastUpdate)
                fresh.add(e);
        Collections.sort(fresh, new Comparator<News>() {
            public int compare(News a, News b) {
                return Long.compare(b.time, a.time);
            }
        });
        fresh = fresh.subList(0, Math.min(MAX_NEWS, fresh.size()));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        if (featured != null && featured.version.compareTo(h.appVersion) > 0 && !featured.version.equals(h.newsSeen)) {
            o.writeByte(12);
            o.writeBoolean(false);
            o.writeUTF(featured.version);
            writeNews(o, featured);
            note.append(" featured=").append(featured.version);
        }
        o.writeByte(8);
        o.writeByte(fresh.size());
        for (News e : fresh)
            writeNews(o, e);
        o.writeByte(11);
        r.news = b.toByteArray();
        note.append(" since=").append(h.newsLastUpdate).append(" seen=").append(h.newsSeen).append(" sent=").append(fresh.size());
    }

    static void writeNews(DataOutputStream o, News e) throws IOException {
        o.writeLong(e.time);
        o.writeUTF(e.id);
        o.writeBoolean(false);
        o.writeUTF(e.title);
        o.writeUTF(e.text.toString().trim());
        o.writeUTF(e.link);
        o.writeByte(0);
    }

    /** Reads news.txt (format at the top of that file); read again for every request. */
    static List<News> readNews(File file) throws IOException {
        List<News> list = new ArrayList<News>();
        if (!file.isFile()) {
            log("no news file " + file);
            return list;
        }
        News e = null;
        boolean inText = false;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#"))
                continue;
            if (line.trim().equals("---")) {
                e = null;
                continue;
            }
            if (e == null) {
                if (line.trim().isEmpty())
                    continue;
                list.add(e = new News());
                inText = false;
            }
            int colon = line.indexOf(':');
            if (inText) {
                e.text.append(line).append('\n');
            } else if (line.trim().isEmpty()) {
                inText = true;
            } else if (colon < 0) {
                throw new IOException(file + ": expected \"key: value\": " + line);
            } else {
                String key = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (key.equals("id")) e.id = value;
                else if (key.equals("title")) e.title = value;
                else if (key.equals("link")) e.link = value;
                else if (key.equals("version")) e.version = value;
                else if (key.equals("date")) e.time = parseDate(value);
                else throw new IOException(file + ": unknown key " + key);
            }
        }
        return list;
    }

    static long parseDate(String s) throws IOException {
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException x) {
            throw new IOException("bad date " + s);
        }
    }

    // ---------------------------------------------------------------- data file

    /*
     * <dataDir>/online-data.txt, one record per line, fields separated by tabs (tab, newline, CR and
     * backslash escaped as \t \n \r \\):
     *   account  id nick password email first last phone gender birth created timestamp validateBefore validatedAt
     *   score    type id score time
     */
    private synchronized void save() {
        if (dataFile == null)
            return;
        StringBuilder s = new StringBuilder("# OnlineServer data (see OnlineServer.java)\n");
        for (Account a : accounts.values())
            s.append(line("account", a.id, a.nick, a.password, a.email, a.first, a.last, a.phone, a.gender,
                    a.birth, a.created, a.timestamp, a.validateBefore, a.validatedAt));
        for (Map.Entry<Integer, Map<Integer, Score>> board : scores.entrySet())
            for (Score sc : board.getValue().values())
                s.append(line("score", board.getKey(), sc.id, sc.score, sc.time));
        try {
            File tmp = new File(dataFile.getPath() + ".tmp");
            Files.write(tmp.toPath(), s.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log("cannot save " + dataFile + ": " + e);
        }
    }

    static String line(Object... fields) {
        StringBuilder s = new StringBuilder();
        for (Object f : fields) {
            if (s.length() > 0)
                s.append('\t');
            s.append(String.valueOf(f).replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
        }
        return s.append('\n').toString();
    }

    static String[] split(String line) {
        String[] f = line.split("\t", -1);
        for (int i = 0; i < f.length; i++) {
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < f[i].length(); j++) {
                char c = f[i].charAt(j);
                if (c == '\\' && j + 1 < f[i].length()) {
                    c = f[i].charAt(++j);
                    c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                s.append(c);
            }
            f[i] = s.toString();
        }
        return f;
    }

    private void load() throws IOException {
        for (String l : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (l.isEmpty() || l.startsWith("#"))
                continue;
            String[] f = split(l);
            if (f[0].equals("account") && f.length == 14) {
                Account a = new Account();
                a.id = Integer.parseInt(f[1]);
                a.nick = f[2]; a.password = f[3]; a.email = f[4]; a.first = f[5]; a.last = f[6]; a.phone = f[7];
                a.gender = f[8].isEmpty() ? 'n' : f[8].charAt(0);
                a.birth = Long.parseLong(f[9]);
                a.created = Long.parseLong(f[10]);
                a.timestamp = Long.parseLong(f[11]);
                a.validateBefore = Long.parseLong(f[12]);
                a.validatedAt = Long.parseLong(f[13]);
                accounts.put(a.id, a);
                nextId = Math.max(nextId, a.id + 1);
            } else if (f[0].equals("score") && f.length == 5) {
                int type = Integer.parseInt(f[1]);
                if (!scores.containsKey(type))
                    scores.put(type, new TreeMap<Integer, Score>());
                int id = Integer.parseInt(f[2]);
                scores.get(type).put(id, new Score(id, Long.parseLong(f[3]), Long.parseLong(f[4])));
            } else {
                throw new IOException(dataFile + ": bad line: " + l);
            }
        }
        log("loaded " + accounts.size() + " accounts from " + dataFile);
    }
}
