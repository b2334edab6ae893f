// Stand-in for the clinic server's start and account methods: clinic data and settings, phone
// confirmation (the SMS/call delivery is a stand-in: the code is returned in `code`), accounts and
// tokens, account deletion, clinic authorization of patients (cards with barcodes), device
// registration, remote log, consent document.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.empty;
import static ru.jalnezo.stubs.clinicserver.ClinicState.phone;
import static ru.jalnezo.stubs.clinicserver.ClinicState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

import ru.jalnezo.stubs.clinicserver.ClinicServer.Req;
import ru.jalnezo.stubs.clinicserver.ClinicState.Account;
import ru.jalnezo.stubs.clinicserver.ClinicState.AuthRequest;
import ru.jalnezo.stubs.clinicserver.ClinicState.Card;
import ru.jalnezo.stubs.clinicserver.ClinicState.Code;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        s.route("system_settings", r -> {
            if (r.i("medorgId") != st.clinicId) return reply(404, null);
            JsonArray options = new JsonArray();
            for (Map.Entry<String, String> e : st.options.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", e.getKey());
                o.addProperty("value", e.getValue());
                options.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("medorgId", st.clinicId);
            out.add("options", options);
            return out;
        });

        // ClinicDataManager.CheckActuality: the clinics (this one, or all when medorgId is 0) with their branches
        s.route("clinic_data_check_actuality", r -> {
            JsonArray out = new JsonArray();
            if (r.i("medorgId", "clinicId") != 0 && r.i("medorgId", "clinicId") != st.clinicId) return out;
            JsonObject c = st.clinic.deepCopy();
            c.remove("color");
            c.addProperty("LogoString", st.png(st.clinic.get("color").getAsInt(), 96, 96));
            JsonArray branches = new JsonArray();
            for (JsonElement e : st.branches) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("medorgId", st.clinicId);
                b.addProperty("clinicName", st.clinic.get("Name").getAsString());
                branches.add(b);
            }
            c.add("Branches", branches);
            out.add(c);
            return out;
        });

        s.route("send_phone_to_confirmation", r -> {
            String raw = r.s("Phone", "phone");
            if (raw == null || phone(raw).length() != 10) return reply(400, "Неверный номер телефона");
            if (!ClinicState.md5(raw + st.phoneKey).equalsIgnoreCase(String.valueOf(r.s("guid")))) return reply(403, "Неверная подпись запроса");
            Code c = new Code();
            c.code = st.newCode();
            c.expires = st.now().plusMinutes(5);
            st.codes.put(phone(raw), c);
            return obj("code", c.code);
        });

        s.route("send_code_to_confirmation", r -> {
            String p = phone(r.s("phone"));
            if (!checkCode(st, p, r.s("code"))) return reply(403, obj("message", "Неверный код"));
            Account a = st.accounts.get(p);
            JsonObject out = new JsonObject();
            out.addProperty("accountExist", a != null);
            if (a == null) {
                a = new Account();
                a.phone = p;
                a.password = st.newToken().substring(0, 12);
                st.accounts.put(p, a);
            }
            out.addProperty("password_test", a.password);
            return out;
        });

        s.route("forgot_password", r -> {
            String raw = r.s("phone");
            Account a = st.accounts.get(phone(raw));
            if (a == null || !ClinicState.md5(raw + st.phoneKey).equalsIgnoreCase(String.valueOf(r.s("guid"))))
                return obj("success", false);
            Code c = new Code();
            c.code = st.newCode();
            c.expires = st.now().plusMinutes(5);
            st.codes.put(a.phone, c);
            JsonObject out = obj("success", true);
            out.addProperty("code", c.code);
            return out;
        });

        s.route("confirm_forgot_password", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null || !checkCode(st, a.phone, r.s("code"))) return obj("success", false);
            a.password = st.newToken().substring(0, 12);
            a.token = null;
            JsonObject out = obj("success", true);
            out.addProperty("password", a.password);
            return out;
        });

        // AccountUtils.refresuToken: the account's name (phone) and password give a new token
        s.route("account_refresh_token", r -> {
            Account a = st.accounts.get(phone(r.s("userName", "phone")));
            if (a == null || !a.password.equals(r.s("password", "password_test"))) return reply(401, null);
            a.token = st.newToken();
            JsonObject out = obj("userName", a.phone);
            out.addProperty("access_token", a.token);
            return out;
        });

        s.route("delete_user", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null) return reply(404, obj("code", null));
            a.deleteCode = st.newCode();
            return obj("code", a.deleteCode);
        });

        // answers a status in the body: 200 deleted, 401 no code was requested, 403 wrong code
        s.route("confirm_delete_user", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null || a.deleteCode == null) return 401;
            if (!a.deleteCode.equals(r.s("code"))) return 403;
            st.accounts.remove(a.phone);
            st.codes.remove(a.phone);
            st.devices.values().removeIf(v -> v.endsWith("/" + a.phone));
            return 200;
        });

        s.route("add_to_log", r -> {
            st.log.add(r.s("type") + " | " + r.s("source") + " | " + r.s("message") + " | " + phone(r.s("phone")) + " | " + r.s("barcode"));
            return st.log.size();
        });

        // RegisterDeviceHttp.RegisterDevice: a push token of a patient on this device
        s.route("register_device_http", r -> {
            String token = r.s("token");
            if (empty(token)) return reply(400, "Нет токена");
            st.devices.put(token, r.i("clinicId", "medorgId") + "/" + r.i("userId", "patientId") + "/" + phone(r.s("phone")));
            return st.devices.size();
        });

        // clinic authorization: a request makes an action GUID, the check answers once the clinic processed it
        ClinicServer.Handler authorize = r -> {
            JsonObject patient = r.get("Patient", "patient") != null && r.get("Patient", "patient").isJsonObject()
                    ? r.get("Patient", "patient").getAsJsonObject() : new JsonObject();
            AuthRequest a = new AuthRequest();
            a.guid = UUID.randomUUID().toString();
            a.source = r.path;
            a.clinicId = r.i("ClinicId", "clinicId", "medorgId");
            a.branchId = r.i("BranchId", "branchId");
            a.patient = patient;
            a.mainCode = r.s("MainPatientCode") != null ? r.s("MainPatientCode") : str(patient, "MainPatientCode");
            a.readyAt = st.now().plusSeconds(st.authDelaySeconds);
            st.auths.put(a.guid, a);
            JsonObject out = obj("ActionGUID", a.guid);
            out.addProperty("ClinicId", a.clinicId);
            if (r.path.equals("authorization_api")) out.add("PatientIdentification", obj("Phone", str(patient, "Phone")));
            return out;
        };
        s.route("registration_api", authorize);
        s.route("authorization_api", authorize);
        s.route("authorization_http_request", authorize);

        ClinicServer.Handler check = r -> {
            AuthRequest a = st.auths.get(r.s("GUID", "ActionGUID"));
            if (a == null) return reply(404, null);
            if (a.success == null && !st.now().isBefore(a.readyAt)) process(st, a);
            JsonObject out = new JsonObject();
            out.addProperty("Processed", a.success != null);
            out.addProperty("Success", Boolean.TRUE.equals(a.success));
            out.addProperty("Message", a.success == null ? "Запрос обрабатывается клиникой" : a.message);
            JsonObject patient = a.patient.deepCopy();
            Card c = st.card(a.barcode);
            if (c != null) {
                patient.addProperty("Surname", c.surname);
                patient.addProperty("Name", c.name);
                patient.addProperty("Patronymic", c.patronymic);
                patient.addProperty("Birthdate", c.birthdate);
                patient.addProperty("Gender", c.gender);
                patient.addProperty("Phone", c.phone);
            }
            out.add("Patient", patient);
            JsonObject clinic = new JsonObject();
            clinic.addProperty("ClinicId", st.clinicId);
            clinic.addProperty("Barcode", a.barcode);
            clinic.addProperty("IsInetReception", st.clinic.get("IsAvailableInetReception").getAsBoolean());
            out.add("Clinic", clinic);
            return out;
        };
        s.route("check_authorization_api", check);
        s.route("check_registration_api", check);

        // CHECK_URL of the checker service: does the server still know this authorization?
        s.route("authorization_keep_alive", r -> st.auths.containsKey(r.s("GUID")) ? reply(200, "1") : reply(404, "0"));

        // AuthorizationHttpInteractor.checkActualityAuthorizationInformation: 200 known, 404 unknown (in the body)
        s.route("authorization_actuality_check", r -> st.auths.containsKey(r.s("actionGUID", "GUID")) ? 200 : 404);

        // PersonalAgreementPresenter: the consent document for this patient (no payment order)
        s.route("personal_agreement", r -> {
            JsonElement p = r.get("patient", "Patient");
            JsonObject patient = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            String fio = (str(patient, "Surname") + " " + str(patient, "Name") + " " + str(patient, "Patronymic")).trim();
            if (fio.isEmpty()) return reply(400, "Нет данных пациента");
            JsonObject b = st.branch(1);
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>Согласие на обработку персональных данных</h3><p>Я, "
                    + fio + ", даю согласие медицинскому центру «" + st.clinic.get("Name").getAsString() + "» (" + str(b, "address")
                    + ") на обработку моих персональных данных в целях оказания медицинских услуг и записи на приём через приложение.</p><p>"
                    + st.today().format(ClinicState.RU) + "</p></body></html>";
            JsonObject out = new JsonObject();
            out.add("document", obj("content", html));
            return out;
        });
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    static boolean checkCode(ClinicState st, String phone, String code) {
        Code c = st.codes.get(phone);
        if (c == null || st.now().isAfter(c.expires)) return false;
        if (c.code.equals(code)) {
            st.codes.remove(phone);
            return true;
        }
        if (++c.attempts >= 5) st.codes.remove(phone);
        return false;
    }

    /** yyyy-MM-dd, dd-MM-yyyy or dd.MM.yyyy (a time part is ignored) → yyyy-MM-dd, or null. */
    static String birthdate(String s) {
        if (empty(s)) return null;
        s = s.length() > 10 ? s.substring(0, 10) : s;
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd.MM.yyyy"}) {
            try {
                LocalDate d = LocalDate.parse(s, DateTimeFormatter.ofPattern(f));
                return d.isAfter(LocalDate.now()) || d.getYear() < 1900 ? null : d.toString();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /** The clinic's registry checks the patient against its cards; a new patient gets a new card. */
    static void process(ClinicState st, AuthRequest a) {
        JsonObject p = a.patient;
        String phone = phone(str(p, "Phone"));
        a.success = false;
        if (a.clinicId != st.clinicId) {
            a.message = "Клиника не найдена";
            return;
        }
        if (a.source.equals("authorization_api")) {
            for (Card c : st.cards)
                if (c.phone.equals(phone)) {
                    a.barcode = c.barcode;
                    break;
                }
            a.success = a.barcode != null;
            a.message = a.success ? "Пациент авторизован в клинике" : "Пациент с таким номером телефона не найден в клинике";
            return;
        }
        String surname = str(p, "Surname").trim(), name = str(p, "Name").trim(), birth = birthdate(str(p, "Birthdate"));
        if (surname.isEmpty() || name.isEmpty()) a.message = "Не указаны фамилия или имя пациента";
        else if (birth == null) a.message = "Неверная дата рождения";
        else if (phone.length() != 10) a.message = "Неверный номер телефона";
        if (a.message != null) return;
        Card found = null;
        for (Card c : st.cards)
            if (c.surname.equalsIgnoreCase(surname) && c.name.equalsIgnoreCase(name) && c.birthdate.equals(birth)) found = c;
        Card main = st.card(a.mainCode);
        if (found != null && !found.phone.equals(phone) && (main == null || !main.phone.equals(found.phone))) {
            a.message = "Телефон не совпадает с указанным в карте пациента. Обратитесь в регистратуру";
            return;
        }
        if (found == null) {
            found = new Card();
            found.barcode = st.newBarcode();
            found.surname = surname;
            found.name = name;
            found.patronymic = str(p, "Patronymic").trim();
            found.birthdate = birth;
            found.gender = str(p, "Gender");
            found.phone = main != null ? main.phone : phone;
            st.cards.add(found);
        }
        a.barcode = found.barcode;
        a.success = true;
        a.message = "Пациент авторизован в клинике";
    }
}
