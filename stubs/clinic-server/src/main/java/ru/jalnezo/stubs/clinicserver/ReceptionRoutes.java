// Stand-in for the clinic server's booking methods: free times, the basket, booking and confirming a
// visit, the patient's visits, reviews, the server "actions" (cancel a visit, send its documents)
// and billing (a stand-in: no payment order is made, visits stay unpaid).
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.o;
import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.*;

import com.google.gson.*;

import java.time.LocalDate;
import java.util.*;

final class ReceptionRoutes {
    private ReceptionRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // ReceptionTimesDateHTTPLoader and ReceptionTimesHTTPLoader: the cells of each fitting specialist, day by day
        s.route("reception_times_http_loader", r -> {
            JsonArray workers = new JsonArray();
            LocalDate from = date(r.s("date_start")), to = date(r.s("date_end"));
            if (from == null || to == null || r.i("medorg_id") != st.clinicId) return reply(400, "Неверный период");
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                int id = w.get("workerId").getAsInt();
                if (r.i("worker_id") != 0 && id != r.i("worker_id") || !st.fits(w, r.i("doctor_id"), r.i("branch_id"), r.i("reception_kind"))) continue;
                JsonArray schedule = new JsonArray();
                for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(st.today().plusDays(st.scheduleDays())); d = d.plusDays(1)) {
                    JsonArray cells = new JsonArray();
                    for (Slot c : st.slots(w, d, r.i("branch_id")))
                        cells.add(o("time_start", c.start.format(HM), "time_end", c.end.format(HM), "date", d.toString(), "free", c.free, "branch_id", c.branchId));
                    if (cells.size() > 0) schedule.add(o("date", d.toString(), "cells", cells));
                }
                workers.add(o("worker_id", id, "schedule", schedule));
            }
            return o("workers", workers);
        });

        // the sum at the clinic's prices for the speciality, and less the card's discount
        s.route("prepare_internet_entry_basket", r -> {
            JsonArray rows = new JsonArray();
            double sum = 0;
            for (JsonElement e : array(r.get("services"))) {
                JsonObject sv = st.service(e.getAsJsonObject().get("servId").getAsInt());
                Double price = sv == null ? null : st.price(sv, r.i("doctorId"));
                if (price == null) return reply(400, "Услуга не оказывается по этой специальности");
                int count = Math.max(1, e.getAsJsonObject().has("count") ? e.getAsJsonObject().get("count").getAsInt() : 1);
                rows.add(o("servId", sv.get("id").getAsInt(), "count", count, "price", price));
                sum += price * count;
            }
            return o("sum", sum, "sumDiscount", st.discounted(sum, r.s("barcode")), "services", rows);
        });

        // InternetRecordModel → the new visit's id (IDR), -1 when refused (the reason in state.lastError)
        s.route("reception_record_mobile", r -> {
            Visit v = new Visit();
            JsonObject w = st.worker(r.i("WORK_ID")), doctor = st.doctor(r.i("DOCT_ID"));
            v.date = date(r.s("Date"));
            v.branchId = r.i("BRA_ID");
            v.remote = r.b("remote");
            String error = r.i("MEDORG_ID") != st.clinicId ? "клиника"
                    : w == null || doctor == null || !st.fits(w, r.i("DOCT_ID"), v.branchId, v.remote ? 2 : 1) ? "специалист, специальность или отделение"
                    : v.date == null ? "дата" : empty(r.s("Phone")) || empty(r.s("Name")) ? "пациент" : null;
            List<Slot> day = error == null ? st.slots(w, v.date, v.branchId) : List.of();
            for (String part : (r.s("timeInterval") == null ? "" : r.s("timeInterval")).split(";")) {
                Slot hit = null;
                for (Slot c : day) if (c.free && (c.start.format(HM) + "-" + c.end.format(HM)).equals(part.replace(" ", ""))) hit = c;
                if (error != null || part.isBlank()) continue;
                if (hit == null) error = "время " + part.trim() + " занято или не найдено";
                else {
                    if (v.start == null || hit.start.isBefore(v.start)) v.start = hit.start;
                    if (v.end == null || hit.end.isAfter(v.end)) v.end = hit.end;
                }
            }
            if (error == null && v.start == null && (!flag(doctor, "recordWithoutTime") || day.isEmpty())) error = "не выбрано время";
            for (JsonElement e : array(r.get("services"))) {
                JsonObject in = e.getAsJsonObject(), sv = st.service(in.has("servId") ? in.get("servId").getAsInt() : 0);
                if (error != null) break;
                if (sv == null || !st.provides(w, sv, doctor.get("id").getAsInt())) error = "услуга " + in.get("servId") + " не оказывается специалистом";
                else v.services.add(st.serviceRow(sv, doctor.get("id").getAsInt(), in.has("count") && in.get("count").getAsDouble() > 0 ? in.get("count").getAsDouble() : 1));
            }
            if (error == null && v.services.size() == 0 && !"true".equals(st.options.get("AllowRecordWithoutServices"))) error = "не выбраны услуги";
            if (error != null) {
                st.lastError = "Запись отклонена: " + error;
                return -1;
            }
            Card c = st.card(r.s("clientCardNumber"));
            v.barcode = c == null ? "" : c.barcode;
            v.phone = phone(r.s("Phone"));
            v.workerId = w.get("workerId").getAsInt();
            v.doctorId = doctor.get("id").getAsInt();
            v.documents = 1;
            st.addVisit(v);
            st.addMessage(v.barcode, v.phone, "Запись на приём создана", v.date.format(RU) + (v.start == null ? "" : " " + v.start.format(HM))
                    + ", " + st.fio(w) + ", " + str(st.branch(v.branchId), "address") + ". Запись ожидает подтверждения.", "reception_record", "" + v.idr);
            return v.idr;
        });

        // GET: confirms a waiting visit; 1 confirmed, 0 refused (unknown, cancelled, or prepaid only and unpaid)
        s.route("reception_record_confirmation_mobile/{MEDORG_ID}/{IDR}", r -> {
            Visit v = r.var("MEDORG_ID") == st.clinicId ? st.visitByIdr(r.var("IDR")) : null;
            if (v == null || v.state > 1 || flag(st.worker(v.workerId), "recordPrepaidOnly")) return 0;
            v.state = 1;
            return 1;
        });

        // UserRecords: waiting and confirmed visits to come, then the history (past or cancelled), newest first
        s.route("reception_records_history_api", r -> {
            List<Visit> mine = new ArrayList<>();
            for (Visit v : st.visits) if (st.owns(v, r.s("barcode"), r.s("phone"))) mine.add(v);
            mine.sort(Comparator.comparing(st::startOf));
            JsonArray waiting = new JsonArray(), approved = new JsonArray(), history = new JsonArray();
            for (Visit v : mine)
                if (st.past(v) || v.state > 1) history.add(record(st, v));
                else (v.state == 0 ? waiting : approved).add(record(st, v));
            JsonArray newestFirst = new JsonArray();
            for (int i = history.size() - 1; i >= 0; i--) newestFirst.add(history.get(i));
            return o("waiting", waiting, "approved", approved, "history", newestFirst);
        });

        // one visit by its document id (the docId of a DocumentForReview message)
        s.route("one_reception_record_history", r -> {
            Visit v = st.visitByIdr(r.i("docId", "doctorId"));
            return v == null || st.docId(v) == null || !st.owns(v, r.s("barcode"), r.s("phone")) ? reply(404, null) : record(st, v);
        });

        // the status is the body: 200 saved, 400 rating not 1..5, 404 not the patient's visit, 409 not taken place yet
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

        // billing stand-in: the visit must exist; no payment order or contract is made, so the visit stays unpaid
        ClinicServer.Handler order = r -> {
            Visit v = r.path.endsWith("idr") ? st.visitByIdr(r.i("idr")) : st.visit(r.s("recordGUID"));
            return v == null || r.i("medorgId") != st.clinicId ? reply(404, null) : o("paid", false,
                    "orderSum", st.discounted(st.sum(v), v.barcode), "message", "Онлайн-оплата недоступна, оплатите приём в клинике");
        };
        s.route("create_order_at_guid", order);
        s.route("create_order_at_idr", order);

        s.route("conference/{GUID}", r -> {
            Visit v = st.visit(r.vars.get("GUID"));
            return v == null || !v.remote ? reply(404, null)
                    : ClinicServer.html("Видеоконсультация " + v.date.format(RU) + " " + v.start.format(HM) + ": " + st.fio(st.worker(v.workerId)));
        });

        // ActionsRepositoryManager.createAction: the request is queued for the clinic (5 cancel → 6, 7 documents → 8)
        s.route("actions_create", r -> {
            Action a = new Action();
            a.type = r.i("actionType");
            a.params = r.s("params");
            JsonObject p = a.params != null && a.params.trim().startsWith("{") ? JsonParser.parseString(a.params).getAsJsonObject() : new JsonObject();
            a.guid = !empty(r.s("actionGUID")) ? r.s("actionGUID") : p.has("guid") ? str(p, "guid") : UUID.randomUUID().toString();
            a.date = st.now().format(DT);
            a.barcode = p.has("barcode") ? str(p, "barcode") : r.s("barcode");
            a.phone = r.s("phone");
            st.actions.computeIfAbsent(a.guid, k -> new ArrayList<>()).add(a);
            return o("Date", a.date, "ActionGUID", a.guid);
        });

        // ActionsHttpRepository.checkActionsRequest: the clinic handles the queued requests of the asked GUIDs
        // (a cancel request cancels the visit), then the answers; unknown GUIDs listed apart
        s.route("actions_check", r -> {
            JsonArray found = new JsonArray(), missing = new JsonArray();
            for (JsonElement g : array(r.get("GUIDs")))
                if (!st.actions.containsKey(g.getAsString())) missing.add(g);
                else for (Action a : st.actions.get(g.getAsString())) {
                    if (a.answerParams == null) answer(st, a);
                    found.add(o("ActionGUID", a.guid, "actionType", a.answerType, "params", a.answerParams, "Date", a.date));
                }
            return o("Actions", found, "NotFoundedActions", missing);
        });
    }

    /** The clinic's answer to a patient's action: cancels the visit (5) or sends its documents (7). */
    static void answer(ClinicState st, Action a) throws Exception {
        JsonObject p = a.params != null && a.params.trim().startsWith("{") ? JsonParser.parseString(a.params).getAsJsonObject() : new JsonObject();
        Visit v = st.visit(str(p, "guid"));
        JsonObject answer = o("guid", str(p, "guid"));
        String error = v == null || !st.owns(v, a.barcode, a.phone) ? "Запись не найдена" : null;
        a.answerType = a.type + 1;
        if (a.type == 5 && error == null) {
            error = v.state > 1 ? "Запись уже отменена" : st.past(v) ? "Приём уже состоялся" : null;
            if (error == null) {
                v.state = 3;
                st.addMessage(v.barcode, v.phone, "Запись отменена", "Запись на " + v.date.format(RU) + " отменена по вашей просьбе.",
                        "reception_record", "" + v.idr);
            }
        } else if (a.type == 7 && error == null) {
            if (st.docId(v) == null || v.documents == 0) error = "Документы по приёму ещё не готовы";
            else answer.add("documents", documents(v));
        } else if (a.type != 5 && a.type != 7) error = "Неизвестный тип действия";
        answer.addProperty("success", error == null);
        answer.addProperty("error", error);
        a.answerParams = answer.toString();
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static LocalDate date(String s) {
        try {
            return s.contains(".") ? LocalDate.parse(s.substring(0, 10), RU) : LocalDate.parse(s.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** ReceptionRecord: a visit as "My visits" reads it. */
    static JsonObject record(ClinicState st, Visit v) {
        Integer doc = st.docId(v);
        String doctor = str(st.doctor(v.doctorId), "name"), room = st.baseUrl + "conference/" + v.guid;
        JsonObject o = o("medorgId", st.clinicId, "branchId", v.branchId, "idr", v.idr, "internetEntryGUID", v.guid, "date", v.date.toString(),
                "timeString", v.start == null ? null : v.start.format(HM), "time", (v.start == null ? v.date.atStartOfDay() : st.startOf(v)).format(DT), "branchName", str(st.branch(v.branchId), "name"),
                "doctorName", doctor, "workerName", st.fio(st.worker(v.workerId)), "docId", doc, "documentType", doc == null ? 0 : 7,
                "documentName", doc == null ? null : "Приём: " + doctor, "conferenceUrl", v.remote ? room : null,
                "conferenceUrlDirect", v.remote ? room : null, "conferenceType", v.remote ? "trueconf" : null, "sum", st.sum(v),
                "sumDiscount", st.discounted(st.sum(v), v.barcode), "paymentStatus", false, "internetRecordState", v.state, "services", v.services,
                "medicalDataCount", doc == null ? 0 : v.documents);
        if (v.rating != null) o.add("review", o("rating", v.rating, "review", v.review, "date", v.reviewDate));
        return o;
    }

    /** The visit's documents (one-page PDFs, Base64) for the type-8 answer. */
    static JsonArray documents(Visit v) throws Exception {
        JsonArray out = new JsonArray();
        for (int k = 1; k <= v.documents; k++) {
            byte[] pdf = ClinicState.pdf("Visit " + v.idr + " of " + v.date + ", document " + k + " of " + v.documents);
            out.add(o("receptionRecordGUID", v.guid, "documentGUID", v.guid + "-" + k, "title", k == 1 ? "Протокол приёма" : "Результаты обследования " + (k - 1),
                    "fileName", "visit_" + v.idr + "_" + k + ".pdf", "hash", md5(pdf), "data", Base64.getEncoder().encodeToString(pdf)));
        }
        return out;
    }
}
