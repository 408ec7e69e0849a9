/*
 * Turns a JSON array of token spend records into TokenSpentDetail objects, in array order. A
 * missing id or coin_amount throws JSONException. The other fields fall back to optInt's 0 or
 * optString's empty string.
 */
package model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenSpentParser {
    public static ArrayList<TokenSpentDetail> parse(JSONArray array) throws JSONException {
        ArrayList<TokenSpentDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            TokenSpentDetail d = new TokenSpentDetail();
            d.id = o.getInt("id");
            d.coinAmount = o.getInt("coin_amount");
            d.coinValue = o.optInt("coin_value");
            d.status = o.optInt("status");
            d.shebaNumber = o.optString("sheba_number");
            d.shebaOwnerName = o.optString("sheba_owner_name");
            try {
                // created_at must match the pattern exactly and is read in the device's default
                // time zone, giving epoch milliseconds. An unparsable value is rethrown as
                // JSONException, so callers handle one exception type.
                d.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.getString("created_at")).getTime();
            } catch (ParseException e) {
                throw new JSONException("Bad created_at: " + o.getString("created_at"));
            }
            list.add(d);
        }
        return list;
    }
}
