package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Stand-in for the sign-in service's sign-up, confirmation and password reset (the service is not
 * rebuilt). A new e-mail is signed up unconfirmed (kept under "signUps") and becomes one of the
 * data's accounts when its confirmation code comes back; a reset request for an account keeps a
 * reset code on it, and the code sets a new password. Each code is "e-mailed": the link the app
 * takes is printed on the log and kept under "mails", as the mail would carry it.
 */
final class SignUpRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private SignUpRoutes() {
    }

    static void register(StandInBackend b) {
        JsonObject d = b.data();

        // The SDK's sign-up (createUser): a known e-mail is refused as the service refuses it.
        b.on("POST", "/dbconnections/signup", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String email = Routes.str(body, "email").trim();
            if (account(d, email) != null || pending(d, "email", email) != null) {
                return refused("user_exists", "The user already exists.");
            }
            JsonObject signUp = new JsonObject();
            signUp.addProperty("email", email);
            signUp.addProperty("password", Routes.str(body, "password"));
            signUp.addProperty("code", code());
            list(d, "signUps").add(signUp);
            mail(d, email, "LaunchCE://signin?conf_code=" + Routes.str(signUp, "code"));
            JsonObject user = new JsonObject();
            user.addProperty("email", email);
            user.addProperty("email_verified", false);
            return user;
        });

        // The confirmation code of a sign-up: the new e-mail becomes an account with an empty customer.
        b.on("POST", "/dbconnections/verify", call -> {
            JsonObject signUp = pending(d, "code", Routes.str(call.body.getAsJsonObject(), "code").trim());
            if (signUp == null) {
                return refused("invalid_code", "Wrong confirmation code.");
            }
            list(d, "signUps").remove(signUp);
            int number = 2001;
            while (userId(d, "auth0|" + number)) {
                number++;
            }
            JsonObject customer = new JsonObject();
            customer.addProperty("customer_id", "C" + number);
            customer.addProperty("has_ecommerce_account", false);
            customer.addProperty("email", Routes.str(signUp, "email"));
            customer.add("accounts", new JsonArray());
            JsonObject account = new JsonObject();
            account.addProperty("email", Routes.str(signUp, "email"));
            account.addProperty("password", Routes.str(signUp, "password"));
            account.addProperty("user_id", "auth0|" + number);
            account.add("customer", customer);
            d.getAsJsonArray("accounts").add(account);
            JsonObject user = new JsonObject();
            user.addProperty("email", Routes.str(account, "email"));
            user.addProperty("email_verified", true);
            return user;
        });

        // The SDK's password reset request (resetPassword): a reset code is mailed to the account.
        b.on("POST", "/dbconnections/change_password", call -> {
            JsonObject account = account(d, Routes.str(call.body.getAsJsonObject(), "email").trim());
            if (account == null) {
                return refused("user_not_found", "No account has this e-mail.");
            }
            account.addProperty("reset_code", code());
            mail(d, Routes.str(account, "email"), "LaunchCE://resetpw/" + Routes.str(account, "reset_code"));
            return "We've just sent you an email to reset your password.";
        });

        // A new password with the mailed reset code; the code is used up.
        b.on("POST", "/dbconnections/reset", call -> {
            JsonObject body = call.body.getAsJsonObject();
            String code = Routes.str(body, "code").trim();
            for (JsonElement e : d.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (!code.isEmpty() && code.equals(Routes.str(account, "reset_code"))) {
                    account.addProperty("password", Routes.str(body, "password"));
                    account.remove("reset_code");
                    return Map.of("email", Routes.str(account, "email"));
                }
            }
            return refused("invalid_code", "Wrong or used reset code.");
        });
    }

    private static Object refused(String code, String description) {
        return StandInBackend.status(400, Map.of("code", code, "description", description, "statusCode", 400));
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    /** Prints the mail's link on the log and keeps it, as the mail would carry it. */
    private static void mail(JsonObject d, String to, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("link", link);
        list(d, "mails").add(mail);
        System.out.println("stand-in sign-in service: mail to " + to + ": " + link);
    }

    private static JsonObject account(JsonObject d, String email) {
        for (JsonElement e : d.getAsJsonArray("accounts")) {
            if (!email.isEmpty() && Routes.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean userId(JsonObject d, String id) {
        for (JsonElement e : d.getAsJsonArray("accounts")) {
            if (Routes.str(e.getAsJsonObject(), "user_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject pending(JsonObject d, String field, String value) {
        for (JsonElement e : list(d, "signUps")) {
            if (!value.isEmpty() && Routes.str(e.getAsJsonObject(), field).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject d, String name) {
        if (!d.has(name)) {
            d.add(name, new JsonArray());
        }
        return d.getAsJsonArray(name);
    }
}
