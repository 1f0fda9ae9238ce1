/*
 * Stand-in for the company's HTTP server, which cannot be had here. It answers the app's
 * /api/<name> calls (see the R.string.url_* callers in src/main/java) from its own state:
 *
 *   - companies (business number, name, owner) and users (mobile, name, company, password,
 *     member type, auth token), kept in memory only;
 *   - the last SMS auth number sent to each mobile, and which mobiles have confirmed one;
 *   - each user's spec lists (construction names, work types, locations, memos, and subfolders
 *     per construction name);
 *   - uploaded photos, written to <dataDir>/uploads/<mobile>/<id>_<filename> with their text
 *     fields next to them in <id>_<filename>.properties;
 *   - a storage allowance of storageAllowance bytes per user: login answers available_size 1
 *     while the user's upload folder holds less than that, else 0.
 *
 * There is no SMS: every text it would send is printed to the log as "SMS to <mobile>: <body>".
 * Every user it creates is a FREE member; membership is a purchase, so only test code may set
 * User.memberType to "MEMBER".
 *
 * Start it alone (runs until killed, logs to stdout):
 *   java stubs/server/companyserver/CompanyServer.java [port=18090] [dataDir=server-data]
 * or in-process from a test:
 *   CompanyServer s = new CompanyServer(18090, dataDir, logStream); s.start(); ... s.stop();
 */
package companyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompanyServer {

    public static final List<String> DEFAULT_GONGJONG = List.of(
            "철근콘크리트공사", "토공사", "조적공사", "미장공사", "방수공사", "타일공사", "도장공사", "수장공사");
    public static final List<String> SPEC_TYPES = List.of("constnm", "gongjong", "location", "memo", "subfolder");

    public static class Company {
        public final String officeno, officename, preName;

        public Company(String officeno, String officename, String preName) {
            this.officeno = officeno;
            this.officename = officename;
            this.preName = preName;
        }
    }

    public static class User {
        /** Volatile so that a test thread may change them (e.g. memberType = "MEMBER"). */
        public volatile String mobile, name, officeno, password, memberType = "FREE", authtoken;
        /** Spec lists by type; subfolders under "subfolder/" + construction name. Guarded by the server. */
        public final Map<String, List<Spec>> specs = new LinkedHashMap<>();
    }

    public record Spec(String id, String value) {}

    /** By business number. */
    public final Map<String, Company> companies = new ConcurrentHashMap<>();
    /** By mobile number. */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The last auth number sent to each mobile. */
    public final Map<String, String> authNumbers = new ConcurrentHashMap<>();
    /** Mobiles that confirmed their auth number through sms_confirm and have not signed up since. */
    public final Set<String> verifiedMobiles = ConcurrentHashMap.newKeySet();
    /** Bytes of uploads each user may keep on the server. */
    public volatile long storageAllowance = 100L * 1024 * 1024;

    private final int port;
    private final File dataDir;
    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    private long nextSpecId = 1;
    private HttpServer server;
    private ExecutorService executor;

    public CompanyServer(int port, File dataDir, PrintStream log) {
        this.port = port;
        this.dataDir = dataDir;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        File dataDir = new File(args.length > 1 ? args[1] : "server-data");
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        CompanyServer s = new CompanyServer(port, dataDir, out);
        s.start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    public synchronized void start() throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("CompanyServer listening on port " + port() + ", data in " + dataDir.getAbsolutePath());
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        log("CompanyServer stopped");
    }

    /** The bound port (useful when constructed with port 0). */
    public synchronized int port() {
        return server == null ? port : server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- HTTP

    private record Reply(boolean ok, String msg, int code, Map<String, Object> data, int status) {}

    private static Reply ok(String msg, Map<String, Object> data) {
        return new Reply(true, msg, 0, data, 200);
    }

    private static Reply fail(String msg) {
        return fail(1, msg, map());
    }

    private static Reply fail(int code, String msg, Map<String, Object> data) {
        return new Reply(false, msg, code, data, 200);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String mobile = "";
            Reply r;
            try {
                Params p = readParams(ex);
                mobile = p.values.containsKey("mobile") ? p.get("mobile") : p.get("AddMobileUserForm[mobile]");
                r = dispatch(path, p);
            } catch (Exception e) {
                log("ERROR " + path + ": " + e);
                r = new Reply(false, "서버 오류: " + e, 500, map(), 500);
            }
            log(ex.getRequestMethod() + " " + path + " mobile=" + mobile
                    + " -> ok=" + r.ok() + " code=" + r.code() + " msg=" + r.msg());
            byte[] body = Json.write(map("ok", r.ok(), "msg", r.msg(), "code", r.code(), "data", r.data()))
                    .getBytes(StandardCharsets.US_ASCII);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(r.status(), body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(String path, Params p) throws IOException {
        return switch (path) {
            case "/api/search_officeno" -> searchOfficeno(p);
            case "/api/check_member" -> checkMember(p);
            case "/api/sms_cert" -> smsCert(p);
            case "/api/sms_confirm" -> smsConfirm(p);
            case "/api/master_signup" -> masterSignup(p);
            case "/api/user_signup" -> userSignup(p);
            case "/api/signup" -> signup(p);
            case "/api/login_nosync" -> login(p);
            case "/api/password_reset" -> passwordReset(p);
            case "/api/spec_list" -> specList(p);
            case "/api/spec_add" -> specAdd(p);
            case "/api/photo_upload_notsync" -> photoUpload(p);
            default -> new Reply(false, "없는 주소입니다: " + path, 404, map(), 404);
        };
    }

    // ---------------------------------------------------------------- companies and signup

    private synchronized Reply searchOfficeno(Params p) {
        Company c = companies.get(p.get("officeno"));
        if (c == null) return fail("등록되지 않은 사업자번호입니다.");
        return ok(c.officename, map("officeno", c.officeno, "officename", c.officename));
    }

    private synchronized Reply checkMember(Params p) {
        Company c = companies.get(p.get("officeno"));
        if (c != null) return fail(c.officename);
        return ok("가입 가능한 사업자번호입니다.", map());
    }

    private synchronized Reply masterSignup(Params p) {
        String officeno = p.get("officeno"), officename = p.get("officename"), preName = p.get("pre_name");
        String mobile = p.get("mobile"), name = p.get("name");
        String password = p.raw("password"), repeat = p.raw("password_repeat");
        if (anyEmpty(officeno, officename, preName, mobile, name, password, repeat, p.get("agree")))
            return fail("비어있는 항목이 있습니다.");
        if (!officeno.matches("\\d{10}")) return fail("사업자번호는 10자리 숫자입니다.");
        if (!p.get("agree").equals("Y")) return fail("약관 및 개인정보 정책에 동의해 주십시오.");
        if (companies.containsKey(officeno)) return fail("이미 가입된 사업자번호입니다.");
        if (!password.equals(repeat)) return fail("비밀번호가 일치하지 않습니다.");
        if (users.containsKey(mobile)) return fail("이미 가입된 번호입니다.");
        if (!verifiedMobiles.contains(mobile)) return fail("휴대폰 인증을 완료해주십시오.");
        Company c = new Company(officeno, officename, preName);
        companies.put(officeno, c);
        User u = newUser(mobile, name, officeno, password);
        return ok("가입이 완료되었습니다.", map("officeno", c.officeno, "officename", c.officename, "mobile", u.mobile));
    }

    private synchronized Reply userSignup(Params p) {
        String mobile = p.get("mobile"), officeno = p.get("officeno"), name = p.get("name");
        if (anyEmpty(mobile, officeno, name)) return fail("비어있는 항목이 있습니다.");
        if (!companies.containsKey(officeno)) return fail("등록되지 않은 사업자번호입니다.");
        if (users.containsKey(mobile)) return fail("이미 가입된 번호입니다.");
        if (!verifiedMobiles.contains(mobile)) return fail("휴대폰 인증을 완료해주십시오.");
        String password = sixDigits();
        User u = newUser(mobile, name, officeno, password);
        sms(mobile, "[Web발신]\n임시 비밀번호: " + password);
        return ok("가입신청이 완료되었습니다.", map("officeno", officeno, "mobile", u.mobile));
    }

    private synchronized Reply signup(Params p) {
        String officeno = p.get("AddMobileUserForm[officeno]"), mobile = p.get("AddMobileUserForm[mobile]");
        String name = p.get("AddMobileUserForm[name]"), password = p.raw("AddMobileUserForm[pass]");
        if (anyEmpty(officeno, mobile, name, password)) return fail("비어있는 항목이 있습니다.");
        if (!companies.containsKey(officeno)) return fail("등록되지 않은 사업자번호입니다.");
        if (users.containsKey(mobile)) return fail("이미 가입된 번호입니다.");
        if (password.length() < 4) return fail("비밀번호는 4자 이상이어야 합니다.");
        User u = newUser(mobile, name, officeno, password);
        return ok("가입이 완료되었습니다.", map("officeno", officeno, "mobile", u.mobile));
    }

    private User newUser(String mobile, String name, String officeno, String password) {
        User u = new User();
        u.mobile = mobile;
        u.name = name;
        u.officeno = officeno;
        u.password = password;
        List<Spec> gongjong = new ArrayList<>();
        for (int i = 0; i < DEFAULT_GONGJONG.size(); i++)
            gongjong.add(new Spec("DEFAULT_" + (i + 1), DEFAULT_GONGJONG.get(i)));
        u.specs.put("gongjong", gongjong);
        users.put(mobile, u);
        verifiedMobiles.remove(mobile);
        return u;
    }

    // ---------------------------------------------------------------- SMS, login, password

    private synchronized Reply smsCert(Params p) {
        String type = p.get("type"), mobile = p.get("mobile");
        if (mobile.isEmpty()) return fail("mobile");
        switch (type) {
            case "join" -> {
                if (users.containsKey(mobile)) return fail("이미 가입된 번호입니다.");
            }
            case "find" -> {
                if (!users.containsKey(mobile)) return fail("mobile");
            }
            default -> {
                return fail("type");
            }
        }
        String number = sixDigits();
        authNumbers.put(mobile, number);
        sms(mobile, "[Web발신]\n[" + number + "] 현장사진 인증번호입니다.");
        return ok("인증번호가 발송되었습니다.", map());
    }

    private synchronized Reply smsConfirm(Params p) {
        String mobile = p.get("mobile");
        if (!takeAuthNumber(mobile, p.get("authnum"))) return fail("인증번호가 일치하지 않습니다.");
        verifiedMobiles.add(mobile);
        return ok("인증이 완료되었습니다.", map("mobile", mobile));
    }

    private synchronized Reply passwordReset(Params p) {
        String mobile = p.get("mobile");
        User u = users.get(mobile);
        if (u == null || !takeAuthNumber(mobile, p.get("authnum"))) return fail("인증번호가 일치하지 않습니다.");
        u.password = sixDigits();
        sms(mobile, "[Web발신]\n임시 비밀번호: " + u.password);
        return ok("임시 비밀번호를 발송하였습니다.", map());
    }

    /** True when authnum is the last number sent to mobile; a matched number is used up. */
    private boolean takeAuthNumber(String mobile, String authnum) {
        String sent = authNumbers.get(mobile);
        if (sent == null || !sent.equals(authnum)) return false;
        authNumbers.remove(mobile);
        return true;
    }

    private synchronized Reply login(Params p) {
        User u = users.get(p.get("mobile"));
        if (u == null) return fail(101, "등록되지 않은 사용자입니다.", map());
        if (!u.password.equals(p.raw("password"))) return fail(102, "비밀번호가 일치하지 않습니다.", map());
        u.authtoken = UUID.randomUUID().toString();
        Company c = companies.get(u.officeno);
        long used = 0;
        File[] files = uploadDir(u).toFile().listFiles();
        if (files != null) for (File f : files) used += f.length();
        return ok("로그인되었습니다.", map("authtoken", u.authtoken, "member_type", u.memberType,
                "available_size", used < storageAllowance ? 1 : 0,
                "name", u.name, "mobile", u.mobile, "officeno", u.officeno,
                "officename", c == null ? "" : c.officename));
    }

    /** The user whose mobile and authtoken match, or null. */
    private User authorized(Params p) {
        User u = users.get(p.get("mobile"));
        String token = p.get("authtoken");
        return u != null && u.authtoken != null && u.authtoken.equals(token) ? u : null;
    }

    private static Reply unauthorized(Map<String, Object> data) {
        return fail(401, "인증이 필요합니다.", data);
    }

    // ---------------------------------------------------------------- spec lists

    private static String specKey(Params p) {
        String type = p.get("type");
        return type.equals("subfolder") ? "subfolder/" + p.get("constnm") : type;
    }

    private synchronized Reply specList(Params p) {
        User u = authorized(p);
        if (u == null) return unauthorized(map());
        if (!SPEC_TYPES.contains(p.get("type"))) return fail("알 수 없는 종류입니다: " + p.get("type"));
        List<Object> list = new ArrayList<>();
        for (Spec s : u.specs.getOrDefault(specKey(p), List.of())) list.add(map("id", s.id(), "value", s.value()));
        return ok("", map("list", list));
    }

    private synchronized Reply specAdd(Params p) {
        User u = authorized(p);
        if (u == null) return unauthorized(map());
        if (!SPEC_TYPES.contains(p.get("type"))) return fail("알 수 없는 종류입니다: " + p.get("type"));
        String value = p.get("value");
        if (value.isEmpty()) return fail("값을 입력해주세요.");
        List<Spec> list = u.specs.computeIfAbsent(specKey(p), k -> new ArrayList<>());
        for (Spec s : list) if (s.value().equals(value)) return fail("이미 등록된 항목입니다.");
        Spec s = new Spec(String.valueOf(nextSpecId++), value);
        list.add(s);
        return ok("등록되었습니다.", map("id", s.id(), "value", s.value()));
    }

    // ---------------------------------------------------------------- photo upload

    private Reply photoUpload(Params p) throws IOException {
        String id = p.get("id");
        Map<String, Object> data = map("id", id);
        User u;
        synchronized (this) {
            u = authorized(p);
            if (u == null) return unauthorized(data);
            if (u.memberType == null || u.memberType.equals("FREE")) return fail(1, "유료회원만 가능합니다.", data);
        }
        FilePart photo = p.files.get("photo");
        if (photo == null) return fail(1, "사진 파일이 없습니다.", data);
        if (id.isEmpty()) return fail(1, "id가 없습니다.", data);

        String name = safe(id) + "_" + safe(baseName(photo.filename()));
        Path dir = uploadDir(u);
        Files.createDirectories(dir);
        Path file = dir.resolve(name);
        Files.write(file, photo.data());
        Properties props = new Properties();
        p.values.forEach((k, v) -> { if (!k.equals("authtoken")) props.setProperty(k, v); });
        props.setProperty("photo.filename", photo.filename());
        props.setProperty("photo.size", String.valueOf(photo.data().length));
        try (Writer w = Files.newBufferedWriter(dir.resolve(name + ".properties"), StandardCharsets.UTF_8)) {
            props.store(w, "photo_upload_notsync");
        }
        log("UPLOAD " + u.mobile + " id=" + id + " -> " + file + " (" + photo.data().length + " bytes)");
        return ok("업로드되었습니다.", data);
    }

    private Path uploadDir(User u) {
        return dataDir.toPath().resolve("uploads").resolve(safe(u.mobile));
    }

    private static String baseName(String filename) {
        return filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
    }

    /** Keeps letters, digits, '.', '_' and '-'; a leading dot becomes '_' so no name is "." or "..". */
    private static String safe(String s) {
        String r = s.replaceAll("[^\\p{L}\\p{N}._-]", "_");
        return r.isEmpty() ? "_" : r.startsWith(".") ? "_" + r.substring(1) : r;
    }

    // ---------------------------------------------------------------- helpers

    private void sms(String mobile, String body) {
        log("SMS to " + mobile + ": " + body);
    }

    private void log(String line) {
        synchronized (log) {
            log.println(line);
            log.flush();
        }
    }

    private String sixDigits() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static boolean anyEmpty(String... values) {
        for (String v : values) if (v == null || v.trim().isEmpty()) return true;
        return false;
    }

    /** An insertion-ordered map from alternating keys and values. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- request parameters

    private record FilePart(String filename, byte[] data) {}

    private static final class Params {
        final Map<String, String> values = new LinkedHashMap<>();
        final Map<String, FilePart> files = new LinkedHashMap<>();

        /** Trimmed value, "" when absent. */
        String get(String key) {
            return raw(key).trim();
        }

        /** Value as sent, "" when absent. */
        String raw(String key) {
            String v = values.get(key);
            return v == null ? "" : v;
        }
    }

    /** Query string first, then the body (urlencoded or multipart); body values win. */
    private static Params readParams(HttpExchange ex) throws IOException {
        Params p = new Params();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), p.values);
        byte[] body;
        try (var in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
            parseMultipart(body, boundary(type), p);
        else if (body.length > 0)
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), p.values);
        return p;
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^;\\s\"]+)");
    private static final byte[] CRLF = {'\r', '\n'}, CRLFCRLF = {'\r', '\n', '\r', '\n'};

    private static String boundary(String contentType) throws IOException {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) throw new IOException("multipart without boundary");
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Binary-safe: parts are cut on CRLF--boundary in the raw bytes. */
    private static void parseMultipart(byte[] body, String boundary, Params p) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelim = concat(CRLF, delim);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int after = pos + delim.length;                       // at CRLF, or at "--" when closing
            if (after + 1 >= body.length || (body[after] == '-' && body[after + 1] == '-')) return;
            int headerEnd = indexOf(body, CRLFCRLF, after);
            if (headerEnd < 0) return;
            String headers = headerEnd > after ? new String(body, after + 2, headerEnd - after - 2, StandardCharsets.UTF_8) : "";
            int dataStart = headerEnd + 4;
            int end = indexOf(body, nextDelim, dataStart);
            if (end < 0) return;
            addPart(headers, Arrays.copyOfRange(body, dataStart, end), p);
            pos = end + 2;
        }
    }

    private static void addPart(String headers, byte[] data, Params p) {
        String disposition = "", contentType = "";
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase(Locale.ROOT), value = line.substring(colon + 1);
            if (key.equals("content-disposition")) disposition = value;
            else if (key.equals("content-type")) contentType = value;
        }
        Matcher name = NAME.matcher(disposition.trim());
        if (!name.find()) return;
        Matcher filename = FILENAME.matcher(disposition);
        if (filename.find()) {
            p.files.put(name.group(1), new FilePart(filename.group(1), data));
        } else {
            Matcher cs = CHARSET.matcher(contentType);
            Charset charset = StandardCharsets.UTF_8;
            if (cs.find() && Charset.isSupported(cs.group(1))) charset = Charset.forName(cs.group(1));
            p.values.put(name.group(1), new String(data, charset));
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    // ---------------------------------------------------------------- JSON

    /** Writes Map/List/String/Number/Boolean/null; every char outside printable ASCII is a \\uXXXX escape. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            value(sb, o);
            return sb.toString();
        }

        private static void value(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map<?, ?> m) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    sb.append(sep);
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    value(sb, e.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof List<?> l) {
                sb.append('[');
                String sep = "";
                for (Object v : l) {
                    sb.append(sep);
                    value(sb, v);
                    sep = ",";
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                string(sb, o.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        }
    }
}
