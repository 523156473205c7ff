/*
 * Turns server reply text into user-facing strings. getErrorCommand pulls the message out of a
 * JSON reply that has an "isok" flag, and getServerResponseMessage swaps the raw text for its
 * localized resource string.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerErrorCommands {
    /**
     * Compares exact, case-sensitive text and also maps success notices, not only errors. Any text
     * not listed comes back unchanged, so callers always receive something to show. error must be
     * non-null, because equals is called on it.
     */
    public static String getServerResponseMessage(Context context, String error){
        Log.e("ServerErrorCommands", error);
        if(error.equals("id not online")){
            return context.getString(R.string.id_not_online);
        }else if(error.equals("server busy try again later")){
            return context.getString(R.string.server_busy);
        }else if(error.equals("watch already registered")){
            return context.getString(R.string.watch_registered);
        }else if(error.equals("username already used")){
            return context.getString(R.string.username_taken);
        }else if(error.equals("pin code doesn't match")){
            return context.getString(R.string.security_code_error);
        }else if(error.equals("id not found")){
            return context.getString(R.string.id_not_found);
        }else if(error.equals("credentials doesn't match")){
            return context.getString(R.string.wrong_username_or_pass);
        }else if(error.equals("unauthorized")){
            return context.getString(R.string.unauthorized);
        }else if(error.equals("wrong parameters")){
            return context.getString(R.string.wrong_params);
        }else if(error.equals("pin code sent to watch")){
            return context.getString(R.string.security_code_send);
        }else if(error.equals("wrong id")){
            return context.getString(R.string.wrong_barcode);
        }else if(error.equals("cannot remove last watch")){
            return context.getString(R.string.last_watch_error);
        }else if(error.equals("this watchId is already assigned to your account")){
            return context.getString(R.string.already_registered);
        }else if(error.equals("User created successfully")){
            return context.getString(R.string.account_created);
        }else if(error.equals("successfully deleted")){
            return context.getString(R.string.account_deleted);
        }else if(error.equals("password changed")){
            return context.getString(R.string.pass_changed);
        }else if(error.equals("watch removed successfully")){
            return context.getString(R.string.watch_seccsesfully_removed);
        }else if(error.equals("watch added successfully")){
            return context.getString(R.string.watch_succsesfully_added);
        }else if(error.equals("watch deleared")){
            return context.getString(R.string.watch_removed);
        }else if(error.equals("Username must not contain whitespaces.")){
            return context.getString(R.string.username_intervals_error);
        }else if(error.equals("Username must be between 4 and 15 chars in length.")){
            return context.getString(R.string.username_length);
        }else if(error.equals("Password must not contain whitespaces.")){
            return context.getString(R.string.pass_intervals_error);
        }else if(error.equals("Password must be more then 5 chars.")){
            return context.getString(R.string.pass_length);
        }else if(error.equals("Passwords doesn't match.")){
            return context.getString(R.string.passwords_not_matching);
        }else if(error.equals("Phone number must not contain whitespaces.")){
            return context.getString(R.string.phone_number_intervals_error);
        }else if(error.equals("Phone number must contain only digits.") || error.equals("userPhone must contain only numbers") || error.equals("watchPhone must contain only numbers")){
            return context.getString(R.string.phone_number_only_digits);
        }else if(error.equals("Watch ID must not contain whitespaces")){
            return context.getString(R.string.barcode_intervals_error);
        }else if(error.equals("Watch ID must contain only digits.")){
            return context.getString(R.string.barcode_only_digits);
        }else if(error.equals("Nickname must not be more then 50 chars.")){
            return context.getString(R.string.watch_nickaname_max_length);
        }else if(error.equals("max retries count reached")){
            return context.getString(R.string.max_retries_reached);
        }else if(error.equals("")){
            return "";
        }else{
            return error;
        }
    }
    /**
     * Returns "" both for success and for a failure that carries no message, so an empty result
     * alone doesn't mean success.
     */
    public static String getErrorCommand(Context context, JSONObject response){
        try {
            // getBoolean throws when "isok" is missing or not a boolean or "true"/"false" string;
            // the catch below then turns that into "".
            if(response.getBoolean("isok")){
                return "";
            }
            JSONObject data = response.optJSONObject("data");
            // A top-level "err" takes priority over one nested in "data". For example,
            // {"isok":false,"err":"","data":{"err":"wrong id"}} falls through to data and yields
            // the wrong_barcode string.
            String error = response.optString("err", "");
            if(!error.equals("")){
                error = getServerResponseMessage(context, error);
                return error;
            }
            if(data != null) {
                error = data.optString("err", "");
                if (!error.equals("")) {
                    error = getServerResponseMessage(context, error);
                    return error;
                }
            }
        } catch (JSONException e) {
            // Malformed replies are only logged, and the method still returns "".
            e.printStackTrace();
        }
        return "";
    }
}
