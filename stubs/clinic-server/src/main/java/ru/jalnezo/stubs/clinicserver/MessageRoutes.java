// Stand-in for the clinic server's message methods: the patient's messages (list, image, read,
// delete), message statistics, answers to visit confirmation dialogs and their stored transcripts,
// and feedback requests with their threads.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.empty;
import static ru.jalnezo.stubs.clinicserver.ClinicState.who;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import ru.jalnezo.stubs.clinicserver.ClinicServer.Req;
import ru.jalnezo.stubs.clinicserver.ClinicState.Message;
import ru.jalnezo.stubs.clinicserver.ClinicState.Problem;
import ru.jalnezo.stubs.clinicserver.ClinicState.ProblemMessage;
import ru.jalnezo.stubs.clinicserver.ClinicState.Visit;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // MessageRepositoryManager.startHttpLoading: the patient's messages (onlyNew: not yet delivered to him)
        s.route("messages_http_loading", r -> {
            String barcode = r.s("barcode"), phone = r.s("phone"), me = who(barcode, phone);
            st.clinicEvents(barcode, phone);
            JsonArray list = new JsonArray();
            for (Message m : st.messages) {
                if (!st.addressedTo(m, barcode, phone) || m.deleted.contains(me) || (r.b("onlyNew") && m.delivered.contains(me))
                        || (r.i("messageType") != 0 && r.i("messageType") != m.objectType)) continue;
                m.delivered.add(me);
                JsonObject o = st.messageJson(m, false);
                o.addProperty("isReaded", m.read.contains(me));
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("messages", list);
            return out;
        });

        // MessageRepositoryManager.startHttpNotificationImageLoading: one message with its image (Base64)
        s.route("message_image_http_loading", r -> {
            Message m = message(st, r.o());
            return m == null ? reply(404, null) : st.messageJson(m, true);
        });

        // MessageRepositoryManager.startHttpNotificationRemoving / MessageHttpRepository.markAsReaded:
        // a list of {medorgId, phone, barcode, messageId}, one per local user; answers how many were changed
        for (String name : new String[]{"message_http_removing", "messages_mark_as_readed"})
            s.route(name, r -> {
                int changed = 0;
                for (JsonObject o : items(r)) {
                    Message m = message(st, o);
                    if (m == null) continue;
                    String me = who(string(o, "barcode"), string(o, "phone"));
                    changed += (name.startsWith("message_http") ? m.deleted.add(me) : m.read.add(me)) ? 1 : 0;
                }
                return changed;
            });

        s.route("notification_record_from_promotion", r -> {
            Message m = message(st, r.o());
            return m == null ? reply(404, null) : st.stats.merge("message_record/" + m.id, 1, Integer::sum);
        });

        // a visit booked from a message: marked with the message
        s.route("notification_create_record", r -> {
            Message m = message(st, r.o());
            Visit v = st.visitByIdr(r.i("idr"));
            if (m == null || v == null || !st.owns(v, r.s("barcode"), r.s("phone"))) return reply(404, null);
            v.sourceMessageId = m.id;
            return st.stats.merge("message_create_record/" + m.id, 1, Integer::sum);
        });

        // ConfirmRecordRequest: the answer to a reminder (state 1 Agree confirms the visit, 2 Disagree, 3 NeedOperatorHelp)
        s.route("confirm_record", r -> {
            Visit v = st.visitByIdr(r.i("logId"));
            if (v == null || r.i("clinicId") != st.clinicId) return reply(404, null);
            v.confirmState = r.i("state");
            v.patientAnswer = r.s("userAnswer");
            if (v.confirmState == 1 && v.state == 0) v.state = 1;
            st.recordAnswers.add(r.o());
            JsonObject out = new JsonObject();
            out.addProperty("Date", st.now().format(ClinicState.DT));
            out.addProperty("ActionGUID", UUID.randomUUID().toString());
            return out;
        });

        s.route("add_appdata", r -> {
            st.appData.put(appKey(r), r.s("content"));
            return st.appData.size();
        });
        s.route("get_appdata", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("content", st.appData.get(appKey(r)));
            return out;
        });

        s.route("feedback_problem_categories/{MEDORG_ID}", r -> r.var("MEDORG_ID") == st.clinicId ? st.problemCategories : new JsonArray());

        s.route("feedback_create_problem", r -> {
            JsonObject cat = ClinicState.byId(st.problemCategories, "id", r.i("categoryId"));
            if (cat == null || empty(r.s("message")) || r.i("medorgId") != st.clinicId) return reply(400, "Не выбрана категория или пустой текст");
            Problem p = new Problem();
            p.id = st.nextProblemId();
            p.categoryId = r.i("categoryId");
            p.barcode = r.s("barcode");
            p.phone = ClinicState.phone(r.s("phone"));
            p.message = r.s("message");
            p.date = ClinicState.utc();
            st.problems.add(p);
            st.answerProblem(p, "Здравствуйте! Ваше обращение №" + p.id + " («" + cat.get("name").getAsString()
                    + "») зарегистрировано. Мы ответим в течение рабочего дня.");
            p.stateId = 1;
            p.stateName = "Зарегистрировано";
            JsonObject out = new JsonObject();
            out.addProperty("problemId", p.id);
            return out;
        });

        s.route("problems_list", r -> {
            JsonArray list = new JsonArray();
            for (int i = st.problems.size() - 1; i >= 0; i--) {
                Problem p = st.problems.get(i);
                if (st.problem(p.id, r.s("barcode"), r.s("phone")) == null) continue;
                JsonObject o = head(st, p);
                int unread = 0;
                for (ProblemMessage m : p.messages) unread += m.source == 1 && !m.readed ? 1 : 0;
                o.addProperty("unreadCount", unread);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("problems", list);
            return out;
        });

        s.route("problem_information", r -> {
            Problem p = st.problem(r.i("problemId"), r.s("barcode"), r.s("phone"));
            if (p == null) return reply(404, null);
            JsonObject o = head(st, p);
            JsonArray list = new JsonArray();
            for (ProblemMessage m : p.messages) list.add(messageDialog(m, m.contentType == 1));
            o.add("messages", list);
            return o;
        });

        // text (contentType 1) or a Base64 image (2)
        s.route("add_message_to_problem", r -> {
            Problem p = st.problem(r.i("problemId"), r.s("barcode"), r.s("phone"));
            String text = r.s("message");
            if (p == null) return reply(404, null);
            if (empty(text) || (r.i("contentType") != 1 && r.i("contentType") != 2)) return reply(400, "Пустое сообщение");
            if (r.i("contentType") == 2) Base64.getMimeDecoder().decode(text);
            ProblemMessage m = st.addProblemMessage(p, text, r.i("contentType"), 2);
            m.readed = true;
            p.stateId = 2;
            p.stateName = "Ожидает ответа";
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.addProperty("messageId", m.messageId);
            return out;
        });

        s.route("mark_problem_message_as_readed", r -> {
            ProblemMessage m = problemMessage(st, r);
            if (m == null) return reply(404, null);
            m.readed = true;
            return "1";
        });

        s.route("get_feedback_message", r -> {
            ProblemMessage m = problemMessage(st, r);
            return m == null ? reply(404, null) : messageDialog(m, true);
        });
    }

    static List<JsonObject> items(Req r) {
        List<JsonObject> out = new ArrayList<>();
        if (r.body.isJsonArray()) for (JsonElement e : r.body.getAsJsonArray()) out.add(e.getAsJsonObject());
        else if (r.body.isJsonObject()) out.add(r.body.getAsJsonObject());
        return out;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = ClinicServer.find(o, key);
        return e == null ? null : e.getAsString();
    }

    /** The message with this id addressed to the asker. */
    static Message message(ClinicState st, JsonObject o) {
        JsonElement id = ClinicServer.find(o, "messageId", "remoteMessageId");
        for (Message m : st.messages)
            if (id != null && m.id == id.getAsInt() && st.addressedTo(m, string(o, "barcode"), string(o, "phone"))) return m;
        return null;
    }

    static String appKey(Req r) {
        return r.i("clinicId") + "|" + who(r.s("barcode"), r.s("phone")) + "|" + r.s("udp") + "|" + r.i("type");
    }

    static JsonObject head(ClinicState st, Problem p) {
        JsonObject o = new JsonObject(), state = new JsonObject();
        o.addProperty("problemId", p.id);
        o.addProperty("categoryId", p.categoryId);
        o.addProperty("categoryName", ClinicState.byId(st.problemCategories, "id", p.categoryId).get("name").getAsString());
        o.addProperty("message", p.message);
        o.addProperty("dateTime", p.date);
        state.addProperty("stateId", p.stateId);
        state.addProperty("stateName", p.stateName);
        o.add("state", state);
        return o;
    }

    /** MessageDialog; images are sent without content in the thread and loaded one by one. */
    static JsonObject messageDialog(ProblemMessage m, boolean content) {
        JsonObject o = new JsonObject();
        o.addProperty("messageId", m.messageId);
        o.addProperty("message", content ? m.message : "");
        o.addProperty("contentType", m.contentType);
        o.addProperty("dateTime", m.dateTime);
        o.addProperty("source", m.source);
        o.addProperty("readed", m.readed);
        return o;
    }

    static ProblemMessage problemMessage(ClinicState st, Req r) {
        for (Problem p : st.problems)
            if (st.problem(p.id, r.s("barcode"), r.s("phone")) != null)
                for (ProblemMessage m : p.messages) if (m.messageId == r.i("problemMessageId", "messageId")) return m;
        return null;
    }
}
