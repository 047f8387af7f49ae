/*
 * Turns a JSON object string into a User: the string is parsed, and the User then fills its own
 * fields from the resulting object.
 */
package no.dalletro.mobileticket.data.factory;

import no.dalletro.mobileticket.data.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {

    public static User parseUser(String data) throws JSONException {
        JSONObject jsonUser = new JSONObject(data);
        User user = new User();
        user.parseFromJson(jsonUser);
        return user;
    }

}
