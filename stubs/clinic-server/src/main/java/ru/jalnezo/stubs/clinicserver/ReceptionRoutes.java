// Stand-in for the clinic server's booking methods: free times, the basket, booking and confirming a
// visit, the patient's visits, reviews, the server "actions" (cancel a visit, request its documents)
// and billing (a stand-in: no payment order is made, visits stay unpaid).
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.RU;
import static ru.jalnezo.stubs.clinicserver.ClinicState.DT;
import static ru.jalnezo.stubs.clinicserver.ClinicState.HM;
import static ru.jalnezo.stubs.clinicserver.ClinicState.empty;
import static ru.jalnezo.stubs.clinicserver.ClinicState.flag;
import static ru.jalnezo.stubs.clinicserver.ClinicState.phone;
import static ru.jalnezo.stubs.clinicserver.ClinicState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import ru.jalnezo.stubs.clinicserver.ClinicServer.Req;
import ru.jalnezo.stubs.clinicserver.ClinicState.Action;
import ru.jalnezo.stubs.clinicserver.ClinicState.Card;
import ru.jalnezo.stubs.clinicserver.ClinicState.Slot;
import ru.jalnezo.stubs.clinicserver.ClinicState.Visit;

final class ReceptionRoutes {
    private ReceptionRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // ReceptionTimesDateHTTPLoader and ReceptionTimesHTTPLoader: the cells of each fitting specialist per day
        s.route("reception_times_http_loader", r -> {
            JsonArray workers = new JsonArray();
            LocalDate from = date(r.s("date_start")), to = date(r.s("date_end"));
            if (from == null || to == null || r.i("medorg_id", "medorgId") != st.clinicId) return reply(400, "Неверный период");
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                int id = w.get("workerId").getAsInt();
                if ((r.i("worker_id") != 0 && id != r.i("worker_id")) || !st.fits(w, r.i("doctor_id"), r.i("branch_id"), r.i("reception_kind"))) continue;
                JsonArray schedule = new JsonArray();
                for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(st.today().plusDays(60)); d = d.plusDays(1)) {
                    JsonArray cells = new JsonArray();
                    for (Slot sl : st.slots(w, d, r.i("branch_id"))) {
                        JsonObject c = new JsonObject();
                        c.addProperty("time_start", sl.start.format(HM));
                        c.addProperty("time_end", sl.end.format(HM));
                        c.addProperty("date", d.toString());
                        c.addProperty("free", sl.free);
                        c.addProperty("branch_id", sl.branchId);
                        cells.add(c);
                    }
                    if (cells.size() == 0) continue;
                    JsonObject day = new JsonObject();
                    day.addProperty("date", d.toString());
                    day.add("cells", cells);
                    schedule.add(day);
                }
                JsonObject o = new JsonObject();
                o.addProperty("worker_id", id);
                o.add("schedule", schedule);
                workers.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("workers", workers);
            return out;
        });

        s.route("prepare_internet_entry_basket", r -> {
            JsonArray rows = new JsonArray();
            double sum = 0;
            JsonElement list = r.get("services");
            if (list != null && list.isJsonArray())
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject sv = st.service(in.get("servId").getAsInt());
                    Double price = sv == null ? null : st.price(sv, r.i("doctorId"));
                    if (price == null) return reply(400, "Услуга " + in.get("servId") + " не оказывается по этой специальности");
                    int count = Math.max(1, in.has("count") ? in.get("count").getAsInt() : 1);
                    JsonObject o = new JsonObject();
                    o.addProperty("servId", sv.get("id").getAsInt());
                    o.addProperty("count", count);
                    o.addProperty("price", price);
                    rows.add(o);
                    sum += price * count;
                }
            Card c = st.card(r.s("barcode"));
            JsonObject out = new JsonObject();
            out.addProperty("sum", sum);
            out.addProperty("sumDiscount", Math.round(sum * (100 - (c == null ? 0 : c.discount))) / 100.0);
            out.add("services", rows);
            return out;
        });

        // InternetRecordModel → the new visit's id (IDR) as a number, -1 when refused (reason in state.lastError)
        s.route("reception_record_mobile", r -> {
            String error = null;
            Visit v = new Visit();
            JsonObject w = st.worker(r.i("WORK_ID"));
            JsonObject doctor = st.doctor(r.i("DOCT_ID"));
            v.date = date(r.s("Date"));
            v.branchId = r.i("BRA_ID");
            v.remote = r.b("remote");
            if (r.i("MEDORG_ID") != st.clinicId) error = "клиника";
            else if (w == null || doctor == null || !st.fits(w, r.i("DOCT_ID"), v.branchId, v.remote ? 2 : 1)) error = "специалист, специальность или отделение";
            else if (v.date == null) error = "дата";
            else if (empty(r.s("Phone")) || empty(r.s("Name"))) error = "пациент";
            if (error == null) {
                List<Slot> day = st.slots(w, v.date, v.branchId);
                String intervals = r.s("timeInterval") == null ? "" : r.s("timeInterval");
                for (String part : intervals.split(";")) {
                    if (part.trim().isEmpty()) continue;
                    String[] t = part.trim().split("-");
                    Slot hit = null;
                    for (Slot sl : day)
                        if (t.length == 2 && sl.free && sl.start.format(HM).equals(t[0].trim()) && sl.end.format(HM).equals(t[1].trim())) hit = sl;
                    if (hit == null) {
                        error = "время " + part.trim() + " занято или не найдено";
                        break;
                    }
                    if (v.start == null || hit.start.isBefore(v.start)) v.start = hit.start;
                    if (v.end == null || hit.end.isAfter(v.end)) v.end = hit.end;
                }
                if (error == null && v.start == null && (!flag(doctor, "recordWithoutTime") || day.isEmpty() || v.date.isBefore(st.today())))
                    error = "не выбрано время приёма";
            }
            JsonElement list = r.get("services");
            if (error == null && list != null && list.isJsonArray())
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject in = e.getAsJsonObject();
                    JsonObject sv = st.service(in.has("servId") ? in.get("servId").getAsInt() : 0);
                    if (sv == null || !st.provides(w, sv, doctor.get("id").getAsInt())) {
                        error = "услуга " + in.get("servId") + " не оказывается специалистом";
                        break;
                    }
                    double count = in.has("count") && in.get("count").getAsDouble() > 0 ? in.get("count").getAsDouble() : 1;
                    v.services.add(st.serviceRow(sv, doctor.get("id").getAsInt(), count));
                }
            if (error == null && v.services.size() == 0 && !"true".equals(st.options.get("AllowRecordWithoutServices")))
                error = "не выбраны услуги";
            if (error != null) {
                st.lastError = "Запись отклонена: " + error;
                return -1;
            }
            Card c = st.card(r.s("clientCardNumber"));
            v.barcode = c == null ? "" : c.barcode;
            v.phone = phone(r.s("Phone"));
            v.name = r.s("Name");
            v.workerId = w.get("workerId").getAsInt();
            v.doctorId = doctor.get("id").getAsInt();
            v.documents = 1;
            st.addVisit(v);
            st.addMessage(c == null ? null : c.barcode, v.phone, "Запись на приём создана", v.date.format(RU) + (v.start == null ? ""
                    : " " + v.start.format(HM)) + ", " + st.fio(w) + ", " + str(st.branch(v.branchId), "address")
                    + ". Запись ожидает подтверждения.", "reception_record", "" + v.idr);
            return v.idr;
        });

        // GET: confirms a waiting visit; "1" confirmed, "0" refused (unknown, cancelled, or prepaid-only and unpaid)
        s.route("reception_record_confirmation_mobile/{MEDORG_ID}/{IDR}", r -> {
            Visit v = r.var("MEDORG_ID") == st.clinicId ? st.visitByIdr(r.var("IDR")) : null;
            if (v == null || v.state > 1 || flag(st.worker(v.workerId), "recordPrepaidOnly")) return 0;
            v.state = 1;
            return 1;
        });

        s.route("reception_records_history_api", r -> {
            List<Visit> mine = new ArrayList<>();
            for (Visit v : st.visits) if (st.owns(v, r.s("barcode"), r.s("phone"))) mine.add(v);
            mine.sort(Comparator.comparing(st::startOf));
            JsonArray waiting = new JsonArray(), approved = new JsonArray(), history = new JsonArray();
            for (Visit v : mine) {
                if (st.past(v) || v.state > 1) history.add(record(st, v));
                else (v.state == 0 ? waiting : approved).add(record(st, v));
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = history.size() - 1; i >= 0; i--) newestFirst.add(history.get(i));
            JsonObject out = new JsonObject();
            out.add("waiting", waiting);
            out.add("approved", approved);
            out.add("history", newestFirst);
            return out;
        });

        // one visit by its document id (docId of a DocumentForReview message)
        s.route("one_reception_record_history", r -> {
            for (Visit v : st.visits)
                if (v.idr == r.i("docId", "doctorId", "documentId") && st.docId(v) != null && st.owns(v, r.s("barcode"), r.s("phone")))
                    return record(st, v);
            return reply(404, null);
        });

        // status in the body: 200 saved, 400 rating not 1..5, 404 not the patient's visit, 409 not taken place
        s.route("set_reception_record_review", r -> {
            Visit v = st.visit(r.s("recordGUID"));
            if (v == null || !st.owns(v, r.s("barcode"), r.s("phone"))) return 404;
            if (r.i("rating") < 1 || r.i("rating") > 5) return 400;
            if (st.docId(v) == null) return 409;
            v.rating = r.i("rating");
            v.review = r.s("review");
            v.reviewDate = st.today().format(RU);
            return 200;
        });

        // billing stand-in: the visit must exist; no payment order or contract is made, so it stays unpaid
        ClinicServer.Handler order = r -> {
            Visit v = r.path.endsWith("idr") ? st.visitByIdr(r.i("idr")) : st.visit(r.s("recordGUID"));
            if (v == null || r.i("medorgId") != st.clinicId) return reply(404, null);
            JsonObject out = new JsonObject();
            out.addProperty("paid", false);
            out.addProperty("orderSum", st.toPay(v));
            out.addProperty("message", "Онлайн-оплата недоступна, оплатите приём в клинике");
            return out;
        };
        s.route("create_order_at_guid", order);
        s.route("create_order_at_idr", order);

        s.route("conference/{GUID}", r -> {
            Visit v = st.visit(r.vars.get("GUID"));
            return v == null || !v.remote ? reply(404, null) : ClinicServer.html("<html><head><meta charset=\"utf-8\"></head><body>"
                    + "Видеоконсультация " + v.date.format(RU) + " " + v.start.format(HM) + ": " + st.fio(st.worker(v.workerId)) + "</body></html>");
        });

        // ActionsRepositoryManager.createAction: the clinic answers at once (5 cancel → 6, 7 documents → 8)
        s.route("actions_create", r -> {
            Action a = new Action();
            a.type = r.i("actionType");
            a.params = r.s("params");
            JsonObject p = a.params != null && a.params.trim().startsWith("{") ? JsonParser.parseString(a.params).getAsJsonObject() : new JsonObject();
            a.guid = r.s("actionGUID", "guid");
            if (empty(a.guid)) a.guid = p.has("guid") ? p.get("guid").getAsString() : UUID.randomUUID().toString();
            a.barcode = p.has("barcode") && !p.get("barcode").isJsonNull() ? p.get("barcode").getAsString() : r.s("barcode");
            a.phone = r.s("phone");
            a.date = st.now().format(DT);
            Visit v = st.visit(str(p, "guid"));
            boolean mine = v != null && st.owns(v, a.barcode, a.phone);
            JsonObject answer = new JsonObject();
            answer.addProperty("guid", str(p, "guid"));
            String error = null;
            if (a.type == 5) {
                a.answerType = 6;
                if (!mine) error = "Запись не найдена";
                else if (v.state > 1) error = "Запись уже отменена";
                else if (st.past(v)) error = "Приём уже состоялся";
                else {
                    v.state = 3;
                    st.addMessage(empty(v.barcode) ? null : v.barcode, v.phone, "Запись отменена", "Запись на "
                            + v.date.format(RU) + " отменена по вашей просьбе.", "reception_record", "" + v.idr);
                }
            } else if (a.type == 7) {
                a.answerType = 8;
                if (!mine) error = "Запись не найдена";
                else if (st.docId(v) == null || v.documents == 0) error = "Документы по приёму ещё не готовы";
                else answer.add("documents", documents(st, v));
            } else {
                a.answerType = a.type + 1;
                error = "Неизвестный тип действия";
            }
            answer.addProperty("success", error == null);
            if (error != null) answer.addProperty("error", error);
            a.answerParams = answer.toString();
            st.actions.computeIfAbsent(a.guid, k -> new ArrayList<>()).add(a);
            JsonObject out = new JsonObject();
            out.addProperty("Date", a.date);
            out.addProperty("ActionGUID", a.guid);
            return out;
        });

        // ActionsHttpRepository.checkActionsRequest: the answers to the asked GUIDs; unknown GUIDs listed apart
        s.route("actions_check", r -> {
            JsonArray found = new JsonArray(), missing = new JsonArray();
            JsonElement guids = r.get("GUIDs");
            if (guids != null && guids.isJsonArray())
                for (JsonElement g : guids.getAsJsonArray()) {
                    List<Action> list = st.actions.get(g.getAsString());
                    if (list == null) missing.add(g.getAsString());
                    else for (Action a : list) {
                        JsonObject o = new JsonObject();
                        o.addProperty("ActionGUID", a.guid);
                        o.addProperty("actionType", a.answerType);
                        o.addProperty("params", a.answerParams);
                        o.addProperty("Date", a.date);
                        found.add(o);
                    }
                }
            JsonObject out = new JsonObject();
            out.add("Actions", found);
            out.add("NotFoundedActions", missing);
            return out;
        });
    }

    static LocalDate date(String s) {
        if (empty(s)) return null;
        try {
            return s.contains(".") ? LocalDate.parse(s.substring(0, 10), DateTimeFormatter.ofPattern("dd.MM.yyyy")) : LocalDate.parse(s.substring(0, 10));
        } catch (Exception e) {
            return null;
        }
    }

    /** ReceptionRecord: a visit as "My visits" reads it. */
    static JsonObject record(ClinicState st, Visit v) {
        JsonObject w = st.worker(v.workerId), b = st.branch(v.branchId);
        JsonObject o = new JsonObject();
        o.addProperty("medorgId", st.clinicId);
        o.addProperty("branchId", v.branchId);
        o.addProperty("idr", v.idr);
        o.addProperty("internetEntryGUID", v.guid);
        o.addProperty("date", v.date.toString());
        if (v.start != null) o.addProperty("timeString", v.start.format(HM));
        o.addProperty("time", st.startOf(v).format(DT));
        o.addProperty("branchName", str(b, "name"));
        o.addProperty("doctorName", str(st.doctor(v.doctorId), "name"));
        o.addProperty("workerName", w == null ? "" : st.fio(w));
        Integer doc = st.docId(v);
        if (doc != null) {
            o.addProperty("docId", doc);
            o.addProperty("documentType", 7);
            o.addProperty("documentName", "Приём: " + str(st.doctor(v.doctorId), "name"));
        }
        if (v.remote) {
            o.addProperty("conferenceUrl", st.baseUrl + "conference/" + v.guid);
            o.addProperty("conferenceUrlDirect", st.baseUrl + "conference/" + v.guid);
            o.addProperty("conferenceType", "trueconf");
        }
        double sum = 0;
        for (JsonElement e : v.services) sum += e.getAsJsonObject().get("cost").getAsDouble() * e.getAsJsonObject().get("count").getAsDouble();
        o.addProperty("sum", sum);
        o.addProperty("sumDiscount", st.toPay(v));
        o.addProperty("paymentStatus", false);
        o.addProperty("internetRecordState", v.state);
        o.add("services", v.services);
        if (v.rating != null) {
            JsonObject review = new JsonObject();
            review.addProperty("rating", v.rating);
            review.addProperty("review", v.review);
            review.addProperty("date", v.reviewDate);
            o.add("review", review);
        }
        o.addProperty("medicalDataCount", doc == null ? 0 : v.documents);
        return o;
    }

    /** The visit's documents (PDF, Base64) for the type-8 answer. */
    static JsonArray documents(ClinicState st, Visit v) throws Exception {
        JsonArray out = new JsonArray();
        for (int k = 1; k <= v.documents; k++) {
            byte[] pdf = ClinicState.pdf("Visit " + v.idr + " of " + v.date + ", document " + k + " of " + v.documents);
            JsonObject d = new JsonObject();
            d.addProperty("receptionRecordGUID", v.guid);
            d.addProperty("documentGUID", v.guid + "-" + k);
            d.addProperty("title", k == 1 ? "Протокол приёма" : "Результаты обследования " + (k - 1));
            d.addProperty("fileName", "visit_" + v.idr + "_" + k + ".pdf");
            d.addProperty("hash", ClinicState.md5(new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1)));
            d.addProperty("data", Base64.getEncoder().encodeToString(pdf));
            out.add(d);
        }
        return out;
    }
}
