// Stand-in for the clinic server's directory methods: specialists, specialities ("doctors"),
// services with prices, branches of a speciality, free days, the patient card, the clinic's web
// page, promotions and their statistics.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.o;
import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.*;

import com.google.gson.*;

import java.time.LocalDate;
import java.util.List;

final class ClinicRoutes {
    private ClinicRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        // WorkerDataModel.WorkerListModel: the specialists of a branch (0 = all)
        s.route("workers_api", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.workers)
                if (r.i("medorgId") == st.clinicId && st.fits(e.getAsJsonObject(), 0, r.i("branchId"), 0)) list.add(workerModel(st, e.getAsJsonObject()));
            return o("workers", list);
        });

        // AsyncDoctorsHTTPLoader / AsyncBranchDoctorsHTTPLoader: DoctorModel[] of the specialities seen in the branch
        // (0 = any) for the kind (requestId 2 = remote), each with its services
        s.route("doctors_http_loader", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement d : st.doctors) {
                int id = d.getAsJsonObject().get("id").getAsInt();
                if (r.i("medorgId") != st.clinicId || anyWorker(st, id, r.i("branchId"), r.i("requestId", "kind")) == null) continue;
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
                if (anyWorker(st, r.i("doctorId"), b.get("branchId").getAsInt(), r.i("kind")) != null)
                    out.add(o("id", b.get("branchId").getAsInt(), "name", str(b, "name"), "main", flag(b, "main")));
            }
            return out;
        });

        // WorkersHTTPLoader / AsyncDoctorForServicesHTTPLoader: WORKER[] of a speciality (0 = any) in a branch (0 = any)
        // for the kind, who provide every service of serviceIds (when given)
        s.route("workers_http_loader", r -> {
            JsonArray out = new JsonArray();
            int doctorId = r.i("doctorId");
            JsonElement ids = r.get("serviceIds");
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                boolean all = st.fits(w, doctorId, r.i("branchId"), r.i("kind"));
                if (ids != null && ids.isJsonArray())
                    for (JsonElement id : ids.getAsJsonArray()) {
                        boolean one = false;
                        for (int d : ints(w, "doctorIds"))
                            one |= st.service(id.getAsInt()) != null && (doctorId == 0 || d == doctorId) && st.provides(w, st.service(id.getAsInt()), d);
                        all &= one;
                    }
                if (all) out.add(worker(st, w));
            }
            return out;
        });

        s.route("one_worker_http_loader", r -> {
            JsonObject w = st.worker(r.i("workerId"));
            return w == null ? reply(404, null) : worker(st, w);
        });

        // WorkerFreeDayHTTPLoader: the days with a free cell of each fitting specialist, earliest first
        s.route("worker_free_day_http_loader", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.workers) {
                JsonObject w = e.getAsJsonObject();
                int id = w.get("workerId").getAsInt();
                List<LocalDate> free = st.freeDays(w, r.i("branchId"));
                if ((r.i("workerId") != 0 && id != r.i("workerId")) || !st.fits(w, r.i("doctorId"), r.i("branchId"), 0) || free.isEmpty()) continue;
                JsonArray days = new JsonArray();
                for (LocalDate d : free) days.add(o("FreeDay", d.toString()));
                list.add(o("workerId", id, "WorkingDayList", days));
            }
            return o("WorkerWorkingDaysList", list);
        });

        // ReceptionServicesHTTPLoader / AsyncServiceHTTPLoader: ServiceModel[] of a speciality (0 = all), a specialist
        // (0 = any) and kind (2 = remote only, 1 = in the clinic only)
        s.route("reception_services_http_loader", r ->
                r.i("medorgId") != st.clinicId ? new JsonArray() : services(st, r.i("doctorId"), r.i("workerId"), r.i("kind")));

        s.route("client_card_info", r -> {
            Card c = st.card(r.s("barcode"));
            return c == null || r.i("medorgId") != st.clinicId ? reply(404, null)
                    : o("discount", c.discount, "useBonusPoints", c.useBonusPoints, "bonusPoints", c.bonusPoints);
        });

        s.route("clinic_card_api", r -> r.i("medorg_id") != st.clinicId ? reply(404, null)
                : o("medorg_id", st.clinicId, "base64_card", st.png(st.clinic.get("color").getAsInt(), 340, 214)));

        s.route("clinic_web_information", r -> r.i("clinic_id") != st.clinicId ? reply(404, null)
                : o("clinic_id", st.clinicId, "branch_id", r.i("branch_id"), "url", st.baseUrl + "about/" + st.clinicId));

        s.route("about/{CLINIC_ID}", r -> {
            StringBuilder sb = new StringBuilder("<h2>" + str(st.clinic, "Name") + "</h2><p>" + str(st.clinic, "ClinicDescription") + "</p>");
            for (JsonElement e : st.branches)
                for (String k : new String[]{"name", "address", "working_period", "phone"}) sb.append("<p>").append(str(e.getAsJsonObject(), k)).append("</p>");
            return ClinicServer.html(sb.toString());
        });

        s.route("no_clinic_web_information", r -> ClinicServer.html("<p>Информация о клинике «" + str(st.clinic, "Name") + "» пока не опубликована.</p>"));

        // PromotionHTTPLoader: the promotions of a type and place (0 = any), without images
        s.route("promotion_http_loader", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.promotions) {
                JsonObject p = e.getAsJsonObject();
                if (r.i("medorgId") == st.clinicId && (r.i("promotionType") == 0 || r.i("promotionType") == p.get("promotionType").getAsInt())
                        && (r.i("location") == 0 || r.i("location") == p.get("location").getAsInt())) list.add(promotion(st, p, false));
            }
            return o("promotions", list);
        });

        // PromotionViewModel.startHttpLoadingOnePromotion: one promotion with its banner
        s.route("promotion_one_http_loader", r -> {
            JsonObject p = byId(st.promotions, "id", r.i("promotionId"));
            return p == null ? reply(404, null) : promotion(st, p, true);
        });

        s.route("promotion_item_http_loader", r -> {
            for (JsonElement e : st.promotions)
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("Items"))
                    if (i.getAsJsonObject().get("itemId").getAsInt() == r.i("itemId")) return item(st, i.getAsJsonObject(), true);
            return reply(404, null);
        });

        // StatisticPromotion: counts per promotion; a record made from a promotion must name an existing visit
        for (String name : new String[]{"statistic_promotion_show", "statistic_promotion_record", "statistic_promotion_create_record"})
            s.route(name, r -> {
                int id = r.i("promotionId");
                if (byId(st.promotions, "id", id) == null || name.endsWith("create_record") && st.visitByIdr(r.i("recordId")) == null)
                    return reply(404, null);
                return st.stats.merge(name + "/" + id, 1, Integer::sum);
            });
    }

    static JsonObject anyWorker(ClinicState st, int doctorId, int branchId, int kind) {
        for (JsonElement e : st.workers) if (st.fits(e.getAsJsonObject(), doctorId, branchId, kind)) return e.getAsJsonObject();
        return null;
    }

    /** ServiceModel[]: one entry per service and speciality providing it, at that speciality's price. */
    static JsonArray services(ClinicState st, int doctorId, int workerId, int kind) {
        JsonArray out = new JsonArray();
        JsonObject w = st.worker(workerId);
        for (JsonElement e : st.services) {
            JsonObject sv = e.getAsJsonObject();
            int type = sv.get("serv_type_id").getAsInt();
            if (kind == 2 && type != 2 || kind == 1 && type == 2) continue;
            for (JsonElement d : st.doctors) {
                int id = d.getAsJsonObject().get("id").getAsInt();
                if (doctorId != 0 && id != doctorId || st.price(sv, id) == null || w != null && !st.provides(w, sv, id)) continue;
                JsonObject o = sv.deepCopy();
                o.remove("prices");
                o.addProperty("doct_id", id);
                o.addProperty("price", st.price(sv, id));
                o.addProperty("description", str(sv, "name") + " (" + str(d.getAsJsonObject(), "name") + ")");
                out.add(o);
            }
        }
        return out;
    }

    /** WorkerDataModel: the directory entry of a specialist. */
    static JsonObject workerModel(ClinicState st, JsonObject w) {
        JsonObject o = w.deepCopy();
        JsonArray doctors = new JsonArray();
        for (int d : ints(w, "doctorIds")) doctors.add(st.doctor(d));
        for (String k : new String[]{"schedule", "color", "doctorIds", "serviceIds"}) o.remove(k);
        List<LocalDate> free = st.freeDays(w, 0);
        o("medorgId", st.clinicId, "photo", st.png(w.get("color").getAsInt(), 96, 96), "doctors", doctors, "branchIDs", st.workerBranches(w),
                "freeDay", free.isEmpty() ? "-1" : free.get(0).format(RU)).entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
        return o;
    }

    /** WorkersHTTPLoader.WORKER: a specialist as the booking chain reads him. */
    static JsonObject worker(ClinicState st, JsonObject w) {
        return o("id", w.get("workerId").getAsInt(), "name", st.fio(w), "onlyPrepaid", flag(w, "recordPrepaidOnly"), "remote", flag(w, "remote"),
                "specialization", str(w, "specialization"), "qualification", str(w, "qualification"), "description", str(w, "description"),
                "workWith", str(w, "workWith"), "photo", st.png(w.get("color").getAsInt(), 96, 96),
                "DOCT_IDs", ints(w, "doctorIds"), "BRA_IDs", st.workerBranches(w));
    }

    static JsonObject promotion(ClinicState st, JsonObject p, boolean image) {
        JsonObject o = p.deepCopy();
        JsonArray items = new JsonArray();
        for (JsonElement i : p.getAsJsonArray("Items")) items.add(item(st, i.getAsJsonObject(), false));
        o.add("Items", items);
        if (image) o.addProperty("bannerImage", st.png(o.remove("color").getAsInt(), 640, 240));
        else o.remove("color");
        return o;
    }

    static JsonObject item(ClinicState st, JsonObject i, boolean image) {
        JsonObject o = i.deepCopy();
        o.addProperty("hazImage", true);
        if (image) o.addProperty("image", st.png(o.remove("color").getAsInt(), 480, 270));
        else o.remove("color");
        return o;
    }
}
