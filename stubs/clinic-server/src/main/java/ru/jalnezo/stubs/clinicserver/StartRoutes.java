// Stand-in for the clinic server's start and account methods: clinic data and settings, phone
// confirmation (SMS/call delivery is a stand-in: the code is returned in `code`), accounts and
// tokens, account deletion, clinic authorization of patients (cards with barcodes), device
// registration, the remote log and the consent document.
package ru.jalnezo.stubs.clinicserver;

import static ru.jalnezo.stubs.clinicserver.ClinicServer.o;
import static ru.jalnezo.stubs.clinicserver.ClinicServer.reply;
import static ru.jalnezo.stubs.clinicserver.ClinicState.*;

import com.google.gson.*;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(ClinicServer s) {
        ClinicState st = s.state;

        s.route("system_settings", r -> {
            if (r.i("medorgId") != st.clinicId) return reply(404, null);
            JsonArray options = new JsonArray();
            for (Map.Entry<String, String> e : st.options.entrySet()) options.add(o("name", e.getKey(), "value", e.getValue()));
            return o("medorgId", st.clinicId, "options", options);
        });

        // ClinicDataManager.CheckActuality: the clinics (this one; all when medorgId is 0) with their branches
        s.route("clinic_data_check_actuality", r -> {
            JsonArray out = new JsonArray(), branches = new JsonArray();
            if (r.i("medorgId", "clinicId") != 0 && r.i("medorgId", "clinicId") != st.clinicId) return out;
            for (JsonElement e : st.branches) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("medorgId", st.clinicId);
                b.addProperty("clinicName", str(st.clinic, "Name"));
                branches.add(b);
            }
            JsonObject c = st.clinic.deepCopy();
            c.addProperty("LogoString", st.png(c.remove("color").getAsInt(), 96, 96));
            c.add("Branches", branches);
            out.add(c);
            return out;
        });

        s.route("send_phone_to_confirmation", r -> {
            String raw = r.s("Phone");
            if (phone(raw).length() != 10) return reply(400, "Неверный номер телефона");
            if (!st.signed(raw, r.s("guid"))) return reply(403, "Неверная подпись запроса");
            return o("code", issue(st, phone(raw)));
        });

        s.route("send_code_to_confirmation", r -> {
            String p = phone(r.s("phone"));
            if (!checkCode(st, p, r.s("code"))) return reply(403, o("message", "Неверный код"));
            boolean existed = st.accounts.containsKey(p);
            return o("accountExist", existed, "password_test", st.account(p).password);
        });

        s.route("forgot_password", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            return a == null || !st.signed(r.s("phone"), r.s("guid")) ? o("success", false) : o("success", true, "code", issue(st, a.phone));
        });

        s.route("confirm_forgot_password", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null || !checkCode(st, a.phone, r.s("code"))) return o("success", false);
            a.password = st.newSecret().substring(0, 12);
            a.token = null;
            return o("success", true, "password", a.password);
        });

        // AccountUtils.refresuToken: the account's name (phone) and password give a new token
        s.route("account_refresh_token", r -> {
            Account a = st.accounts.get(phone(r.s("userName", "phone")));
            if (a == null || !a.password.equals(r.s("password", "password_test"))) return reply(401, null);
            a.token = st.newSecret();
            return o("userName", a.phone, "access_token", a.token);
        });

        s.route("delete_user", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null) return reply(404, o("code", null));
            a.deleteCode = st.newCode();
            return o("code", a.deleteCode);
        });

        // the status is the body: 200 deleted, 401 no code was requested, 403 wrong code
        s.route("confirm_delete_user", r -> {
            Account a = st.accounts.get(phone(r.s("phone")));
            if (a == null || a.deleteCode == null) return 401;
            if (!a.deleteCode.equals(r.s("code"))) return 403;
            st.accounts.remove(a.phone);
            st.devices.values().removeIf(v -> v.endsWith("/" + a.phone));
            return 200;
        });

        s.route("add_to_log", r -> {
            st.log.add(r.s("type") + " | " + r.s("source") + " | " + r.s("message") + " | " + phone(r.s("phone")) + " | " + r.s("barcode"));
            return st.log.size();
        });

        // RegisterDeviceHttp.RegisterDevice: the push token of a patient's device
        s.route("register_device_http", r -> {
            if (empty(r.s("token"))) return reply(400, "Нет токена");
            st.devices.put(r.s("token"), r.i("clinicId", "medorgId") + "/" + r.i("userId", "patientId") + "/" + phone(r.s("phone")));
            return st.devices.size();
        });

        // clinic authorization: a request gets an action GUID; the check answers 401 until the clinic processed it
        ClinicServer.Handler request = r -> {
            JsonElement p = r.get("Patient", "patient");
            AuthRequest a = new AuthRequest();
            a.guid = UUID.randomUUID().toString();
            a.source = r.path;
            a.clinicId = r.i("ClinicId", "medorgId");
            a.patient = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            a.mainCode = r.s("MainPatientCode") != null ? r.s("MainPatientCode") : str(a.patient, "MainPatientCode");
            a.readyAt = st.now().plusSeconds(st.authDelaySeconds);
            st.auths.put(a.guid, a);
            return o("ActionGUID", a.guid, "ClinicId", a.clinicId, "PatientIdentification", o("Phone", str(a.patient, "Phone")));
        };
        s.route("registration_api", request);
        s.route("authorization_api", request);
        s.route("authorization_http_request", request);

        ClinicServer.Handler check = r -> {
            AuthRequest a = st.auths.get(r.s("GUID", "ActionGUID"));
            if (a == null) return reply(404, null);
            if (a.success == null && !st.now().isBefore(a.readyAt)) process(st, a);
            if (a.success == null) return reply(401, null);
            JsonObject patient = a.patient.deepCopy();
            Card c = st.card(a.barcode);
            if (c != null) for (String[] k : new String[][]{{"Surname", c.surname}, {"Name", c.name}, {"Patronymic", c.patronymic},
                    {"Birthdate", c.birthdate}, {"Gender", c.gender}, {"Phone", c.phone}}) patient.addProperty(k[0], k[1]);
            return o("Processed", true, "Success", a.success, "Message", a.message, "Patient", patient,
                    "Clinic", o("ClinicId", st.clinicId, "Barcode", a.barcode, "IsInetReception", flag(st.clinic, "IsAvailableInetReception")));
        };
        s.route("check_authorization_api", check);
        s.route("check_registration_api", check);

        // CHECK_URL of the checker service: does the server still know this authorization?
        s.route("authorization_keep_alive", r -> st.auths.containsKey(r.s("GUID")) ? "1" : reply(404, "0"));

        // AuthorizationHttpInteractor.checkActualityAuthorizationInformation: 200 known, 404 unknown (the body)
        s.route("authorization_actuality_check", r -> st.auths.containsKey(r.s("actionGUID", "GUID")) ? 200 : 404);

        // PersonalAgreementPresenter: the consent document for this patient (no payment order)
        s.route("personal_agreement", r -> {
            JsonElement p = r.get("patient", "Patient");
            JsonObject patient = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            String fio = (str(patient, "Surname") + " " + str(patient, "Name") + " " + str(patient, "Patronymic")).trim();
            if (fio.isEmpty()) return reply(400, "Нет данных пациента");
            return o("document", o("content", ClinicServer.html("<h3>Согласие на обработку персональных данных</h3><p>Я, " + fio
                    + ", даю согласие медицинскому центру «" + str(st.clinic, "Name") + "» (" + str(st.branch(1), "address")
                    + ") на обработку моих персональных данных для оказания медицинских услуг и записи на приём через приложение.</p><p>"
                    + st.today().format(RU) + "</p>").body));
        });
    }

    static String issue(ClinicState st, String phone) {
        Code c = new Code();
        c.code = st.newCode();
        c.expires = st.now().plusMinutes(5);
        st.codes.put(phone, c);
        return c.code;
    }

    /** The last code issued for the phone, within 5 minutes; 5 wrong tries void it. */
    static boolean checkCode(ClinicState st, String phone, String code) {
        Code c = st.codes.get(phone);
        if (c == null || st.now().isAfter(c.expires)) return false;
        if (c.code.equals(code) || ++c.attempts >= 5) st.codes.remove(phone);
        return c.code.equals(code);
    }

    /** yyyy-MM-dd, dd-MM-yyyy or dd.MM.yyyy (a time part is ignored) → yyyy-MM-dd, or null. */
    static String birthdate(String s) {
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy", "dd.MM.yyyy"})
            try {
                LocalDate d = LocalDate.parse(s.substring(0, Math.min(10, s.length())), DateTimeFormatter.ofPattern(f));
                return d.isAfter(LocalDate.now()) || d.getYear() < 1900 ? null : d.toString();
            } catch (RuntimeException ignored) {
            }
        return null;
    }

    /** The clinic's registry checks the patient against its cards (surname, name, birth date, phone); a registration
     * (registration_api) of a new patient makes a new card, an authorization of an unknown patient is refused. */
    static void process(ClinicState st, AuthRequest a) {
        JsonObject p = a.patient;
        String phone = phone(str(p, "Phone")), surname = str(p, "Surname").trim(), name = str(p, "Name").trim();
        String birth = birthdate(str(p, "Birthdate"));
        Card main = st.card(a.mainCode), found = null;
        a.success = false;
        if (a.clinicId != st.clinicId) a.message = "Клиника не найдена";
        else if (a.source.equals("authorization_api")) {
            for (Card c : st.cards) if (found == null && c.phone.equals(phone)) found = c;
            if (found == null) a.message = "Пациент с таким номером телефона не найден в клинике";
        } else if (surname.isEmpty() || name.isEmpty()) a.message = "Не указаны фамилия или имя пациента";
        else if (birth == null) a.message = "Неверная дата рождения";
        else if (phone.length() != 10) a.message = "Неверный номер телефона";
        else {
            for (Card c : st.cards)
                if (c.surname.equalsIgnoreCase(surname) && c.name.equalsIgnoreCase(name) && c.birthdate.equals(birth)) found = c;
            if (found != null && !found.phone.equals(phone) && (main == null || !main.phone.equals(found.phone))) {
                a.message = "Телефон не совпадает с указанным в карте пациента. Обратитесь в регистратуру";
                return;
            }
            if (found == null && !a.source.equals("registration_api")) {
                a.message = "Пациент не найден в клинике. Проверьте фамилию, имя и дату рождения или обратитесь в регистратуру";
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
        }
        if (found == null) return;
        a.barcode = found.barcode;
        a.success = true;
        a.message = "Пациент авторизован в клинике";
    }
}
