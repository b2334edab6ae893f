// Stand-in for the clinic's database behind its patient API: the seed (clinic-seed.json) and the
// state that changes (phone codes, accounts and tokens, patient cards, visits, messages, feedback
// requests, server actions, clinic authorizations). Tests read and change it directly.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.o;

import com.google.gson.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

import javax.imageio.ImageIO;

public class ClinicState {
    public static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    public static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    public static final DateTimeFormatter RU = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public static class Account { public String phone, password, token, deleteCode; }
    public static class Code { public String code; public LocalDateTime expires; public int attempts; }
    public static class Card {
        public String barcode, surname, name, patronymic, birthdate, gender, phone;
        public double discount, bonusPoints;
        public boolean useBonusPoints;
    }
    public static class Visit {
        public int idr, branchId, workerId, doctorId, state, documents; // state: 0 waiting, 1 confirmed, 2 rejected, 3 cancelled
        public String guid, barcode, phone, review, reviewDate, patientAnswer;
        public LocalDate date;
        public LocalTime start, end;
        public boolean remote, reminded, reviewAsked;
        public Integer rating, sourceMessageId, confirmState;
        public JsonArray services = new JsonArray();
    }
    public static class Message {
        public int id, objectType, color, recordObjectType, recordObjectId; // record: 1 worker, 2 speciality, 3 service
        public boolean allowRecord;
        public String barcode, phone, title, content, date, objectId = "", type;
        public Set<String> delivered = new HashSet<>(), read = new HashSet<>(), deleted = new HashSet<>();
    }
    public static class ProblemMessage { public long messageId; public String message, dateTime; public int contentType, source; public boolean readed; }
    public static class Problem {
        public long id;
        public int categoryId, stateId;
        public String barcode, phone, message, date, stateName;
        public List<ProblemMessage> messages = new ArrayList<>();
    }
    public static class Action { public String guid, params, date, answerParams, barcode, phone; public int type, answerType; }
    public static class AuthRequest {
        public String guid, source, mainCode, message, barcode;
        public int clinicId;
        public JsonObject patient;
        public LocalDateTime readyAt;
        public Boolean success;
    }
    public static class Slot { public LocalTime start, end; public int branchId; public boolean free; }

    public final String baseUrl;
    public final JsonObject seed, clinic;
    public final JsonArray branches, doctors, workers, services, promotions, problemCategories;
    public final int clinicId;
    public final String phoneKey;
    public final Map<String, String> options = new LinkedHashMap<>();
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<String, Code> codes = new HashMap<>();
    public final List<Card> cards = new ArrayList<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Problem> problems = new ArrayList<>();
    public final Map<String, List<Action>> actions = new LinkedHashMap<>();
    public final Map<String, AuthRequest> auths = new LinkedHashMap<>();
    public final List<String> log = new ArrayList<>();
    public final Map<String, String> devices = new HashMap<>(), appData = new HashMap<>();
    public final Map<String, Integer> stats = new TreeMap<>();
    public final List<JsonObject> recordAnswers = new ArrayList<>();
    /** Why the last booking was refused. */
    public String lastError;
    /** How long a clinic authorization stays "in processing". */
    public long authDelaySeconds = 0;
    /** The clock of schedules, visits and messages; tests may move it. */
    public Clock clock = Clock.systemDefaultZone();
    private final Random random = new Random();
    private final Map<String, String> images = new HashMap<>();
    private int nextIdr = 1001, nextMessageId = 1, nextCard = 31;
    private long nextProblemId = 1, nextProblemMessageId = 1;

    public ClinicState(String baseUrl) {
        this.baseUrl = baseUrl;
        seed = JsonParser.parseReader(new InputStreamReader(ClinicState.class.getResourceAsStream("/clinic-seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        clinic = seed.getAsJsonObject("clinic");
        clinicId = clinic.get("ClinicId").getAsInt();
        phoneKey = seed.get("phoneKey").getAsString();
        branches = seed.getAsJsonArray("branches");
        doctors = seed.getAsJsonArray("doctors");
        workers = seed.getAsJsonArray("workers");
        services = seed.getAsJsonArray("services");
        promotions = seed.getAsJsonArray("promotions");
        problemCategories = seed.getAsJsonArray("problemCategories");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("options").entrySet())
            options.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        for (JsonElement c : seed.getAsJsonArray("cards")) cards.add(ClinicServer.GSON.fromJson(c, Card.class));
        for (JsonElement e : seed.getAsJsonArray("visits")) {
            JsonObject s = e.getAsJsonObject();
            Card c = card(str(s, "barcode"));
            Visit v = new Visit();
            v.barcode = c.barcode;
            v.phone = c.phone;
            v.workerId = s.get("workerId").getAsInt();
            v.doctorId = s.get("doctorId").getAsInt();
            v.branchId = s.get("branchId").getAsInt();
            v.date = today().plusDays(s.get("dayOffset").getAsInt());
            v.start = LocalTime.parse(str(s, "time"));
            v.end = v.start.plusMinutes(30);
            v.state = 1;
            v.documents = s.get("documents").getAsInt();
            for (int id : ints(s, "services")) v.services.add(serviceRow(service(id), v.doctorId, 1));
            if (s.has("rating")) {
                v.rating = s.get("rating").getAsInt();
                v.review = str(s, "review");
                v.reviewDate = v.date.plusDays(1).format(RU);
            }
            addVisit(v);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject s = e.getAsJsonObject();
            Message m = addMessage(null, null, str(s, "title"), str(s, "content"), str(s, "object"), "");
            m.date = now().plusDays(s.get("dayOffset").getAsInt()).format(DT);
            m.color = s.get("color").getAsInt();
            if (s.has("record")) {
                m.allowRecord = true;
                m.recordObjectType = s.getAsJsonArray("record").get(0).getAsInt();
                m.recordObjectId = s.getAsJsonArray("record").get(1).getAsInt();
            }
        }
    }

    // ---- time, identity ----

    public LocalDateTime now() {
        return LocalDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS);
    }

    public LocalDate today() {
        return now().toLocalDate();
    }

    public static String utc() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DT);
    }

    /** Ten digits of a Russian phone, whatever the mask ("+7 (900) 123-45-67" → "9001234567"). */
    public static String phone(String raw) {
        String d = raw == null ? "" : raw.replaceAll("\\D", "");
        return d.length() == 11 && (d.startsWith("7") || d.startsWith("8")) ? d.substring(1) : d;
    }

    public static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Whom a per-user mark belongs to: the clinic card if known, else the phone. */
    public static String who(String barcode, String phone) {
        return empty(barcode) ? "tel:" + phone(phone) : barcode;
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** The phone signature the app sends: hex MD5 of the phone as typed plus the shared key. */
    public boolean signed(String phone, String guid) throws Exception {
        return md5((phone + phoneKey).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(String.valueOf(guid));
    }

    /** The account of a phone, made (with a new password) if there is none. */
    public Account account(String phone) {
        return accounts.computeIfAbsent(phone(phone), p -> {
            Account a = new Account();
            a.phone = p;
            a.password = newSecret().substring(0, 12);
            return a;
        });
    }

    public String newCode() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    public String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- directory ----

    static JsonObject byId(JsonArray a, String key, int id) {
        for (JsonElement e : a) if (e.getAsJsonObject().get(key).getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    public JsonObject branch(int id) { return byId(branches, "branchId", id); }
    public JsonObject doctor(int id) { return byId(doctors, "id", id); }
    public JsonObject worker(int id) { return byId(workers, "workerId", id); }
    public JsonObject service(int id) { return byId(services, "id", id); }

    public static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    public static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    public static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The price of a service for a speciality, null when that speciality does not provide it. */
    public Double price(JsonObject service, int doctorId) {
        JsonObject p = service.getAsJsonObject("prices");
        return p.has("" + doctorId) ? p.get("" + doctorId).getAsDouble() : null;
    }

    public String fio(JsonObject w) {
        return (str(w, "surname") + " " + str(w, "name") + " " + str(w, "patronimic")).trim();
    }

    public List<Integer> workerBranches(JsonObject w) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : w.getAsJsonArray("schedule")) {
            int b = e.getAsJsonObject().get("branchId").getAsInt();
            if (!out.contains(b)) out.add(b);
        }
        return out;
    }

    /** Does the specialist see patients of this speciality (0 = any), in this branch (0 = any), of this kind (2 = remote)? */
    public boolean fits(JsonObject w, int doctorId, int branchId, int kind) {
        return (doctorId == 0 || ints(w, "doctorIds").contains(doctorId)) && (branchId == 0 || workerBranches(w).contains(branchId))
                && (kind != 2 || flag(w, "remote"));
    }

    /** A service the specialist provides for a speciality: priced for it, and in his own list if he has one. */
    public boolean provides(JsonObject w, JsonObject service, int doctorId) {
        return price(service, doctorId) != null && ints(w, "doctorIds").contains(doctorId)
                && (!w.has("serviceIds") || ints(w, "serviceIds").contains(service.get("id").getAsInt()));
    }

    /** ServiceContextRow of a visit. */
    public JsonObject serviceRow(JsonObject s, int doctorId, double count) {
        return o("servId", s.get("id").getAsInt(), "servName", str(s, "name"), "cost", price(s, doctorId), "count", count);
    }

    // ---- schedules, computed from today ----

    public int scheduleDays() {
        return seed.get("scheduleDays").getAsInt();
    }

    /** The specialist's cells of a day in a branch (0 = any); free = not past and not taken. */
    public List<Slot> slots(JsonObject w, LocalDate day, int branchId) {
        List<Slot> out = new ArrayList<>();
        int wid = w.get("workerId").getAsInt();
        if (day.isBefore(today()) || day.isAfter(today().plusDays(scheduleDays()))) return out;
        for (JsonElement e : w.getAsJsonArray("schedule")) {
            JsonObject p = e.getAsJsonObject();
            int b = p.get("branchId").getAsInt(), step = p.get("slot").getAsInt(), i = 0;
            if ((branchId != 0 && b != branchId) || !ints(p, "days").contains(day.getDayOfWeek().getValue())) continue;
            for (LocalTime t = LocalTime.parse(str(p, "start")); t.isBefore(LocalTime.parse(str(p, "end"))); t = t.plusMinutes(step), i++) {
                Slot s = new Slot();
                s.start = t;
                s.end = t.plusMinutes(step);
                s.branchId = b;
                // some cells are taken by patients who book by phone: a fixed pattern per day
                boolean byPhone = (day.getDayOfYear() * 7 + i * 3 + wid) % 5 == 0;
                s.free = !byPhone && day.atTime(t).isAfter(now()) && taken(wid, day, t, s.end) == null;
                out.add(s);
            }
        }
        return out;
    }

    public Visit taken(int workerId, LocalDate day, LocalTime start, LocalTime end) {
        for (Visit v : visits)
            if (v.workerId == workerId && v.date.equals(day) && v.state < 2 && v.start != null && v.start.isBefore(end) && start.isBefore(v.end))
                return v;
        return null;
    }

    /** Days with a free cell, earliest first. */
    public List<LocalDate> freeDays(JsonObject w, int branchId) {
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = today(); !d.isAfter(today().plusDays(scheduleDays())); d = d.plusDays(1))
            for (Slot s : slots(w, d, branchId))
                if (s.free) {
                    out.add(d);
                    break;
                }
        return out;
    }

    // ---- cards and visits ----

    public Card card(String barcode) {
        for (Card c : cards) if (c.barcode.equals(barcode)) return c;
        return null;
    }

    /** A new card number: EAN-13 with its check digit. */
    public String newBarcode() {
        String base = String.format("200000000%03d", nextCard++);
        int sum = 0;
        for (int i = 0; i < 12; i++) sum += (base.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        return base + (10 - sum % 10) % 10;
    }

    public Visit addVisit(Visit v) {
        v.idr = nextIdr++;
        v.guid = UUID.randomUUID().toString();
        visits.add(v);
        return v;
    }

    public Visit visit(String guid) {
        for (Visit v : visits) if (v.guid.equalsIgnoreCase(String.valueOf(guid))) return v;
        return null;
    }

    public Visit visitByIdr(int idr) {
        for (Visit v : visits) if (v.idr == idr) return v;
        return null;
    }

    /** A visit belongs to the asker by card, or by phone when the asker has no (known) card. */
    public boolean owns(Visit v, String barcode, String phone) {
        return card(barcode) != null ? barcode.equals(v.barcode) : phone(phone).equals(v.phone);
    }

    public LocalDateTime startOf(Visit v) {
        return v.date.atTime(v.start != null ? v.start : LocalTime.of(23, 59));
    }

    public boolean past(Visit v) {
        return startOf(v).isBefore(now());
    }

    /** The visit's document exists once the visit took place. */
    public Integer docId(Visit v) {
        return past(v) && v.state < 2 ? v.idr : null;
    }

    public double sum(Visit v) {
        double sum = 0;
        for (JsonElement e : v.services) sum += e.getAsJsonObject().get("cost").getAsDouble() * e.getAsJsonObject().get("count").getAsDouble();
        return sum;
    }

    /** The sum less the card's discount. */
    public double discounted(double sum, String barcode) {
        Card c = card(barcode);
        return Math.round(sum * (100 - (c == null ? 0 : c.discount))) / 100.0;
    }

    // ---- messages ----

    public Message addMessage(String barcode, String phone, String title, String content, String object, String objectId) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.barcode = empty(barcode) ? null : barcode;
        m.phone = phone == null ? null : phone(phone);
        m.title = title;
        m.content = content;
        m.objectType = seed.getAsJsonObject("objectTypes").get(object).getAsInt();
        m.objectId = objectId;
        m.type = object.equals("reception_record") ? "ReceptionRecord"
                : object.equals("SiMedMobileProblem") || object.equals("DocumentForReviewAdvanced") ? object : "Notification";
        m.date = now().format(DT);
        messages.add(m);
        return m;
    }

    public boolean addressedTo(Message m, String barcode, String phone) {
        return m.barcode == null && m.phone == null || m.barcode != null && m.barcode.equals(barcode)
                || m.barcode == null && phone(phone).equals(m.phone);
    }

    /** What the clinic sends on its own: a reminder within a day before a confirmed visit, a review request after it. */
    public void clinicEvents(String barcode, String phone) {
        for (Visit v : new ArrayList<>(visits)) {
            if (!owns(v, barcode, phone)) continue;
            String when = v.date.format(RU) + (v.start == null ? "" : " " + v.start.format(HM));
            String place = fio(worker(v.workerId)) + ", " + str(branch(v.branchId), "address");
            if (v.state == 1 && !v.reminded && !past(v) && startOf(v).isBefore(now().plusHours(24))) {
                v.reminded = true;
                addMessage(v.barcode, v.phone, "Напоминание о приёме", "Приём " + when + ": " + place + ". Подтвердите, пожалуйста, визит.",
                        "ReceptionRecordReminder", "" + v.idr);
            }
            if (v.state < 2 && past(v) && v.rating == null && !v.reviewAsked) {
                v.reviewAsked = true;
                addMessage(v.barcode, v.phone, "Оцените приём", "Как прошёл приём " + when + ": " + place + "? Поставьте, пожалуйста, оценку.",
                        "DocumentForReview", "" + v.idr);
            }
        }
    }

    /** A message as NotificationApp names its fields; the image (Base64) only when asked. */
    public JsonObject messageJson(Message m, boolean withImage) {
        JsonObject o = o("remoteMessageId", m.id, "clinicId", clinicId, "title", m.title, "content", m.content, "dateStart", m.date,
                "objectType", m.objectType, "objectId", m.objectId, "userBarcode", m.barcode == null ? "" : m.barcode,
                "allowRecord", m.allowRecord, "recordObjectType", m.recordObjectType, "recordObjectID", m.recordObjectId,
                "isImageExist", m.color != 0, "type", m.type);
        if (withImage && m.color != 0) o.addProperty("image", png(m.color, 320, 160));
        return o;
    }

    // ---- feedback ----

    public Problem problem(long id, String barcode, String phone) {
        for (Problem p : problems)
            if (p.id == id && (!empty(barcode) && barcode.equals(p.barcode) || phone(phone).equals(p.phone))) return p;
        return null;
    }

    public long nextProblemId() {
        return nextProblemId++;
    }

    public ProblemMessage addProblemMessage(Problem p, String text, int contentType, int source) {
        ProblemMessage m = new ProblemMessage();
        m.messageId = nextProblemMessageId++;
        m.message = text;
        m.contentType = contentType;
        m.source = source;
        m.dateTime = utc();
        p.messages.add(m);
        return m;
    }

    /** The clinic's operator answers a request (tests call this; a new request is answered on its own). */
    public ProblemMessage answerProblem(Problem p, String text) {
        p.stateId = 3;
        p.stateName = "Дан ответ";
        addMessage(p.barcode, p.phone, "Ответ на обращение №" + p.id, text, "SiMedMobileProblem", "" + p.id);
        return addProblemMessage(p, text, 1, 1);
    }

    // ---- generated files ----

    /** A plain PNG in one colour with a lighter band, Base64. */
    public String png(int rgb, int w, int h) {
        return images.computeIfAbsent(rgb + ":" + w + ":" + h, k -> {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, y > h * 2 / 3 ? rgb | 0x404040 : rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        });
    }

    /** A one-page PDF with one line of (ASCII) text. */
    public static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 50 780 Td (" + text.replaceAll("[^ -~]|[()\\\\]", "?") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
