// Stand-in for the clinic server's message methods: the patient's messages (list, image, read,
// delete), message statistics, answers to visit confirmation dialogs and their stored transcripts,
// and feedback requests with their threads.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.o;
import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.*;

import com.google.gson.*;

import java.util.*;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // MessageRepositoryManager.startHttpLoading: the patient's messages (onlyNew: those not yet delivered to him;
        // messageType: one objectType, 0 = all)
        s.route("messages_http_loading", r -> {
            String barcode = r.s("barcode"), phone = r.s("phone"), me = who(barcode, phone);
            st.clinicEvents(barcode, phone);
            JsonArray list = new JsonArray();
            for (Message m : st.messages) {
                if (!st.addressedTo(m, barcode, phone) || m.deleted.contains(me) || r.b("onlyNew") && m.delivered.contains(me)
                        || r.i("messageType") != 0 && r.i("messageType") != m.objectType) continue;
                m.delivered.add(me);
                JsonObject o = st.messageJson(m, false);
                o.addProperty("isReaded", m.read.contains(me));
                list.add(o);
            }
            return o("messages", list);
        });

        // MessageRepositoryManager.startHttpNotificationImageLoading: one message with its image
        s.route("message_image_http_loading", r -> {
            Message m = message(st, r.o());
            return m == null ? reply(404, null) : st.messageJson(m, true);
        });

        // MessageRepositoryManager.startHttpNotificationRemoving, MessageHttpRepository.markAsReaded: a list of
        // {medorgId, phone, barcode, messageId}, one per local user; answers how many marks were added
        for (String name : new String[]{"message_http_removing", "messages_mark_as_readed"})
            s.route(name, r -> {
                int changed = 0;
                for (JsonElement e : r.body.isJsonArray() ? r.body.getAsJsonArray() : List.of(r.body)) {
                    Message m = e.isJsonObject() ? message(st, e.getAsJsonObject()) : null;
                    if (m == null) continue;
                    String me = who(string(e.getAsJsonObject(), "barcode"), string(e.getAsJsonObject(), "phone"));
                    changed += (name.startsWith("message_http") ? m.deleted : m.read).add(me) ? 1 : 0;
                }
                return changed;
            });

        s.route("notification_record_from_promotion", r -> {
            Message m = message(st, r.o());
            return m == null ? reply(404, null) : st.stats.merge("message_record/" + m.id, 1, Integer::sum);
        });

        // a visit booked from a message is marked with it
        s.route("notification_create_record", r -> {
            Message m = message(st, r.o());
            Visit v = st.visitByIdr(r.i("idr"));
            if (m == null || v == null || !st.owns(v, r.s("barcode"), r.s("phone"))) return reply(404, null);
            v.sourceMessageId = m.id;
            return st.stats.merge("message_create_record/" + m.id, 1, Integer::sum);
        });

        // ConfirmRecordRequest, the answer to a reminder: state 1 Agree (confirms a waiting visit), 2 Disagree, 3 NeedOperatorHelp
        s.route("confirm_record", r -> {
            Visit v = st.visitByIdr(r.i("logId"));
            if (v == null || r.i("clinicId") != st.clinicId) return reply(404, null);
            v.confirmState = r.i("state");
            v.patientAnswer = r.s("userAnswer");
            if (v.confirmState == 1 && v.state == 0) v.state = 1;
            st.recordAnswers.add(r.o());
            return o("Date", st.now().format(DT), "ActionGUID", UUID.randomUUID().toString());
        });

        s.route("add_appdata", r -> {
            st.appData.put(appKey(r), r.s("content"));
            return st.appData.size();
        });
        s.route("get_appdata", r -> o("content", st.appData.get(appKey(r))));

        s.route("feedback_problem_categories/{MEDORG_ID}", r -> r.var("MEDORG_ID") == st.clinicId ? st.problemCategories : new JsonArray());

        // a new request; the clinic acknowledges it in the thread at once
        s.route("feedback_create_problem", r -> {
            JsonObject cat = byId(st.problemCategories, "id", r.i("categoryId"));
            if (cat == null || empty(r.s("message")) || r.i("medorgId") != st.clinicId) return reply(400, "Не выбрана категория или пустой текст");
            Problem p = new Problem();
            p.id = st.nextProblemId();
            p.categoryId = r.i("categoryId");
            p.barcode = r.s("barcode");
            p.phone = phone(r.s("phone"));
            p.message = r.s("message");
            p.date = utc();
            st.problems.add(p);
            st.answerProblem(p, "Здравствуйте! Ваше обращение №" + p.id + " («" + str(cat, "name") + "») зарегистрировано. Мы ответим в течение рабочего дня.");
            p.stateId = 1;
            p.stateName = "Зарегистрировано";
            return o("problemId", p.id);
        });

        s.route("problems_list", r -> {
            JsonArray list = new JsonArray();
            for (int i = st.problems.size() - 1; i >= 0; i--) {
                Problem p = st.problems.get(i);
                if (st.problem(p.id, r.s("barcode"), r.s("phone")) == null) continue;
                int unread = 0;
                for (ProblemMessage m : p.messages) unread += m.source == 1 && !m.readed ? 1 : 0;
                JsonObject o = head(st, p);
                o.addProperty("unreadCount", unread);
                list.add(o);
            }
            return o("problems", list);
        });

        // ProblemInfo: the request and its thread (images without content: get_feedback_message loads them)
        s.route("problem_information", r -> {
            Problem p = st.problem(r.i("problemId"), r.s("barcode"), r.s("phone"));
            if (p == null) return reply(404, null);
            JsonArray list = new JsonArray();
            for (ProblemMessage m : p.messages) list.add(dialog(m, m.contentType == 1));
            JsonObject o = head(st, p);
            o.add("messages", list);
            return o;
        });

        // text (contentType 1) or a Base64 image (2) from the patient
        s.route("add_message_to_problem", r -> {
            Problem p = st.problem(r.i("problemId"), r.s("barcode"), r.s("phone"));
            int type = r.i("contentType");
            if (p == null) return reply(404, null);
            if (empty(r.s("message")) || type != 1 && type != 2) return reply(400, "Пустое сообщение");
            if (type == 2) Base64.getMimeDecoder().decode(r.s("message"));
            ProblemMessage m = st.addProblemMessage(p, r.s("message"), type, 2);
            m.readed = true;
            p.stateId = 2;
            p.stateName = "Ожидает ответа";
            return o("success", true, "messageId", m.messageId);
        });

        s.route("mark_problem_message_as_readed", r -> {
            ProblemMessage m = problemMessage(st, r);
            if (m == null) return reply(404, null);
            m.readed = true;
            return "1";
        });

        s.route("get_feedback_message", r -> {
            ProblemMessage m = problemMessage(st, r);
            return m == null ? reply(404, null) : dialog(m, true);
        });
    }

    static String string(JsonObject o, String key) {
        JsonElement e = ClinicServer.find(o, key);
        return e == null ? null : e.getAsString();
    }

    /** The message with this id, if addressed to the asker. */
    static Message message(ClinicState st, JsonObject o) {
        JsonElement id = ClinicServer.find(o, "messageId");
        for (Message m : st.messages)
            if (id != null && m.id == id.getAsInt() && st.addressedTo(m, string(o, "barcode"), string(o, "phone"))) return m;
        return null;
    }

    static String appKey(ClinicServer.Req r) {
        return r.i("clinicId") + "|" + who(r.s("barcode"), r.s("phone")) + "|" + r.s("udp") + "|" + r.i("type");
    }

    static JsonObject head(ClinicState st, Problem p) {
        return o("problemId", p.id, "categoryId", p.categoryId, "categoryName", str(byId(st.problemCategories, "id", p.categoryId), "name"),
                "message", p.message, "dateTime", p.date, "state", o("stateId", p.stateId, "stateName", p.stateName));
    }

    /** MessageDialog. */
    static JsonObject dialog(ProblemMessage m, boolean content) {
        return o("messageId", m.messageId, "message", content ? m.message : "", "contentType", m.contentType, "dateTime", m.dateTime,
                "source", m.source, "readed", m.readed);
    }

    static ProblemMessage problemMessage(ClinicState st, ClinicServer.Req r) {
        for (Problem p : st.problems)
            if (st.problem(p.id, r.s("barcode"), r.s("phone")) != null)
                for (ProblemMessage m : p.messages) if (m.messageId == r.i("problemMessageId")) return m;
        return null;
    }
}
