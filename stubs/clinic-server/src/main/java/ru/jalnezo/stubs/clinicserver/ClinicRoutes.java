// Stand-in for the clinic server's directory methods: specialists, specialities ("doctors"),
// services with prices, branches of a speciality, free days, the patient card, the clinic's web
// page, promotions and their statistics.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.flag;
import static ru.jalnezo.stubs.clinicserver.ClinicState.ints;
import static ru.jalnezo.stubs.clinicserver.ClinicState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import ru.jalnezo.stubs.clinicserver.ClinicServer.Req;
import ru.jalnezo.stubs.clinicserver.ClinicState.Card;

final class ClinicRoutes {
    private ClinicRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // WorkerDataModel.WorkerListModel: the specialists of a branch (all when 0)
        s.route("workers_api", r -> {
            JsonArray list = new JsonArray();
            if (r.i("medorgId") == st.clinicId)
                for (JsonElement e : st.workers)
                    if (st.fits(e.getAsJsonObject(), 0, r.i("branchId"), 0)) list.add(workerModel(st, e.getAsJsonObject()));
            JsonObject out = new JsonObject();
            out.add("workers", list);
            return out;
        });

        // AsyncDoctorsHTTPLoader / AsyncBranchDoctorsHTTPLoader: specialities having a specialist in the branch
        // (0 = any) for the kind (requestId 2 = remote), each with its services
        s.route("doctors_http_loader", r -> {
            JsonArray out = new JsonArray();
            if (r.i("medorgId", "clinicId") != st.clinicId) return out;
            for (JsonElement d : st.doctors) {
                int id = d.getAsJsonObject().get("id").getAsInt();
                if (anyWorker(st, id, r.i("branchId"), r.i("requestId", "kind", "receptionKind")) == null) continue;
                JsonObject o = d.getAsJsonObject().deepCopy();
                o.add("service", services(st, id, 0, 0));
                out.add(o);
            }
            return out;
        });

        // DoctorBranchesHTTPLoader: branches where the speciality is seen for the kind
        s.route("doctor_branches_http_loader", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.branches) {
                JsonObject b = e.getAsJsonObject();
                if (anyWorker(st, r.i("doctorId"), b.get("branchId").getAsInt(), r.i("kind", "receptionKind")) == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", b.get("branchId").getAsInt());
                o.addProperty("name", b.get("name").getAsString());
                o.addProperty("main", flag(b, "main"));
                out.add(o);
            }
            return out;
        });

        // WorkersHTTPLoader / AsyncDoctorForServicesHTTPLoader: specialists of a speciality in a branch who
        // provide every given service
        s.route("workers_http_loader", r -> {
            JsonArray out = new JsonArray();
            int doctorId = r.i("doctorId");
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                if (!st.fits(w, doctorId, r.i("branchId"), r.i("kind", "receptionKind"))) continue;
                boolean all = true;
                JsonElement ids = r.get("serviceIds", "services");
                if (ids != null && ids.isJsonArray())
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject sv = st.service(id.getAsInt());
                        boolean one = false;
                        for (int d : ints(w, "doctorIds"))
                            one |= sv != null && (doctorId == 0 || d == doctorId) && st.provides(w, sv, d);
                        all &= one;
                    }
                if (all) out.add(worker(st, w));
            }
            return out;
        });

        s.route("one_worker_http_loader", r -> {
            JsonObject w = st.worker(r.i("workerId", "id"));
            return w == null ? reply(404, null) : worker(st, w);
        });

        // WorkerFreeDayHTTPLoader: the free days of each fitting specialist, earliest first
        s.route("worker_free_day_http_loader", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                int id = w.get("workerId").getAsInt();
                if ((r.i("workerId") != 0 && id != r.i("workerId")) || !st.fits(w, r.i("doctorId"), r.i("branchId"), 0)) continue;
                JsonArray days = new JsonArray();
                for (LocalDate d = st.today(); !d.isAfter(st.today().plusDays(st.seed.get("scheduleDays").getAsInt())); d = d.plusDays(1))
                    for (ClinicState.Slot sl : st.slots(w, d, r.i("branchId")))
                        if (sl.free) {
                            JsonObject day = new JsonObject();
                            day.addProperty("FreeDay", d.toString());
                            days.add(day);
                            break;
                        }
                if (days.size() == 0) continue;
                JsonObject o = new JsonObject();
                o.addProperty("workerId", id);
                o.add("WorkingDayList", days);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("WorkerWorkingDaysList", list);
            return out;
        });

        // ReceptionServicesHTTPLoader / AsyncServiceHTTPLoader: ServiceModel[] of a speciality (0 = all), a
        // specialist (0 = any) and kind (2 = remote only, 1 = in the clinic)
        s.route("reception_services_http_loader", r -> r.i("medorgId", "clinicId") != st.clinicId ? new JsonArray()
                : services(st, r.i("doctorId"), r.i("workerId"), r.i("kind", "receptionKind")));

        s.route("client_card_info", r -> {
            Card c = st.card(r.s("barcode"));
            if (c == null || r.i("medorgId") != st.clinicId) return reply(404, null);
            JsonObject o = new JsonObject();
            o.addProperty("discount", c.discount);
            o.addProperty("useBonusPoints", c.useBonusPoints);
            o.addProperty("bonusPoints", c.bonusPoints);
            return o;
        });

        s.route("clinic_card_api", r -> {
            if (r.i("medorg_id") != st.clinicId) return reply(404, null);
            JsonObject o = new JsonObject();
            o.addProperty("medorg_id", st.clinicId);
            o.addProperty("base64_card", st.png(st.clinic.get("color").getAsInt(), 340, 214));
            return o;
        });

        s.route("clinic_web_information", r -> {
            if (r.i("clinic_id") != st.clinicId) return reply(404, null);
            JsonObject o = new JsonObject();
            o.addProperty("clinic_id", st.clinicId);
            o.addProperty("branch_id", r.i("branch_id"));
            o.addProperty("url", st.baseUrl + "about/" + st.clinicId);
            return o;
        });

        s.route("about/{CLINIC_ID}", r -> {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>")
                    .append(st.clinic.get("Name").getAsString()).append("</h2><p>").append(str(st.clinic, "ClinicDescription")).append("</p>");
            for (JsonElement e : st.branches) {
                JsonObject b = e.getAsJsonObject();
                sb.append("<h3>").append(str(b, "name")).append("</h3><p>").append(str(b, "address")).append("<br>")
                        .append(str(b, "working_period")).append("<br>").append(str(b, "phone")).append("</p>");
            }
            return ClinicServer.html(sb.append("</body></html>").toString());
        });

        s.route("no_clinic_web_information", r -> ClinicServer.html("<html><head><meta charset=\"utf-8\"></head><body><p>"
                + "Информация о клинике «" + st.clinic.get("Name").getAsString() + "» пока не опубликована.</p></body></html>"));

        // PromotionHTTPLoader: promotions of a type and place (0 = any), without images
        s.route("promotion_http_loader", r -> {
            JsonArray list = new JsonArray();
            if (r.i("medorgId", "clinicId") == st.clinicId)
                for (JsonElement e : st.promotions) {
                    JsonObject p = e.getAsJsonObject();
                    if ((r.i("promotionType") == 0 || r.i("promotionType") == p.get("promotionType").getAsInt())
                            && (r.i("location") == 0 || r.i("location") == p.get("location").getAsInt())) list.add(promotion(st, p, false));
                }
            JsonObject out = new JsonObject();
            out.add("promotions", list);
            return out;
        });

        s.route("promotion_one_http_loader", r -> {
            JsonObject p = ClinicState.byId(st.promotions, "id", r.i("promotionId", "id"));
            return p == null ? reply(404, null) : promotion(st, p, true);
        });

        s.route("promotion_item_http_loader", r -> {
            for (JsonElement e : st.promotions)
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("Items"))
                    if (i.getAsJsonObject().get("itemId").getAsInt() == r.i("itemId", "id")) return item(st, i.getAsJsonObject(), true);
            return reply(404, null);
        });

        // StatisticPromotion: counts per promotion (a record made from a promotion must name an existing visit)
        for (String name : new String[]{"statistic_promotion_show", "statistic_promotion_record", "statistic_promotion_create_record"})
            s.route(name, r -> {
                int id = r.i("promotionId", "id");
                if (ClinicState.byId(st.promotions, "id", id) == null) return reply(404, null);
                ClinicState.Visit v = st.visitByIdr(r.i("recordId", "idr"));
                if (name.endsWith("create_record") && v == null) return reply(404, null);
                return st.stats.merge(name + "/" + id, 1, Integer::sum);
            });
    }

    static JsonObject anyWorker(ClinicState st, int doctorId, int branchId, int kind) {
        for (JsonElement e : st.workers)
            if (st.fits(e.getAsJsonObject(), doctorId, branchId, kind)) return e.getAsJsonObject();
        return null;
    }

    static JsonArray services(ClinicState st, int doctorId, int workerId, int kind) {
        JsonArray out = new JsonArray();
        JsonObject w = workerId == 0 ? null : st.worker(workerId);
        for (JsonElement e : st.services) {
            JsonObject sv = e.getAsJsonObject();
            int type = sv.get("serv_type_id").getAsInt();
            if ((kind == 2 && type != 2) || (kind == 1 && type == 2)) continue;
            for (JsonElement d : st.doctors) {
                int id = d.getAsJsonObject().get("id").getAsInt();
                if ((doctorId != 0 && id != doctorId) || st.price(sv, id) == null || (w != null && !st.provides(w, sv, id))) continue;
                JsonObject o = sv.deepCopy();
                o.remove("prices");
                o.addProperty("doct_id", id);
                o.addProperty("price", st.price(sv, id));
                o.addProperty("description", sv.get("name").getAsString() + " (" + str(d.getAsJsonObject(), "name") + ")");
                out.add(o);
            }
        }
        return out;
    }

    /** WorkerDataModel: the directory entry of a specialist. */
    static JsonObject workerModel(ClinicState st, JsonObject w) {
        JsonObject o = w.deepCopy();
        for (String k : new String[]{"schedule", "color", "doctorIds", "serviceIds"}) o.remove(k);
        o.addProperty("medorgId", st.clinicId);
        o.addProperty("photo", st.png(w.get("color").getAsInt(), 96, 96));
        JsonArray doctors = new JsonArray(), branches = new JsonArray();
        for (int d : ints(w, "doctorIds")) doctors.add(st.doctor(d));
        for (int b : st.workerBranches(w)) branches.add(b);
        o.add("doctors", doctors);
        o.add("branchIDs", branches);
        LocalDate free = st.firstFreeDay(w, 0);
        o.addProperty("freeDay", free == null ? "-1" : free.format(ClinicState.RU));
        return o;
    }

    /** WorkersHTTPLoader.WORKER: a specialist as the booking chain reads him. */
    static JsonObject worker(ClinicState st, JsonObject w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.get("workerId").getAsInt());
        o.addProperty("name", st.fio(w));
        o.addProperty("onlyPrepaid", flag(w, "recordPrepaidOnly"));
        o.addProperty("remote", flag(w, "remote"));
        for (String k : new String[]{"specialization", "qualification", "description", "workWith"}) o.addProperty(k, str(w, k));
        o.addProperty("photo", st.png(w.get("color").getAsInt(), 96, 96));
        JsonArray doctors = new JsonArray(), branches = new JsonArray();
        for (int d : ints(w, "doctorIds")) doctors.add(d);
        for (int b : st.workerBranches(w)) branches.add(b);
        o.add("DOCT_IDs", doctors);
        o.add("BRA_IDs", branches);
        return o;
    }

    static JsonObject promotion(ClinicState st, JsonObject p, boolean image) {
        JsonObject o = p.deepCopy();
        o.remove("color");
        JsonArray items = new JsonArray();
        for (JsonElement i : p.getAsJsonArray("Items")) items.add(item(st, i.getAsJsonObject(), false));
        o.add("Items", items);
        if (image) o.addProperty("bannerImage", st.png(p.get("color").getAsInt(), 640, 240));
        return o;
    }

    static JsonObject item(ClinicState st, JsonObject i, boolean image) {
        JsonObject o = i.deepCopy();
        o.remove("color");
        o.addProperty("hazImage", true);
        if (image) o.addProperty("image", st.png(i.get("color").getAsInt(), 480, 270));
        return o;
    }
}
