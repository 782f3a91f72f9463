/*
 * Persists OTP tokens as Gson JSON in the private "tokens" SharedPreferences file, each under its
 * own key, plus a "tokenOrder" JSON list of those keys. saveToken writes the order, getTokenCount
 * and getToken read through it, and updateToken rewrites one entry without touching the order.
 * addToken is the static entry point that builds a token from a secret and saves it.
 */
package base;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstraction for saving and retrieving "tokens" (OTP seeds) from SharedPreferences.
 */
public class TokenStore {

    /**
     * On an invalid secret it resets the stored "bambooclound_user_otpkey" preference to "default"
     * and returns null instead of throwing.
     */
    public static OtpToken addToken(Context context, String secret) {
        try {
            LogUtil.getInstance().e("addWithToast!");
            OtpToken token = new OtpToken(secret);
            new TokenStore(context).saveToken(token);
            return token;
        } catch (OtpToken.OtpTokenException e) {
            LogUtil.getInstance().e("OTP有误");
            SPUtils.put(context, "bambooclound_user_otpkey", "default");
            LogUtil.getInstance().e("The token specified was invalid!");
            e.printStackTrace();
            return null;
        }
    }

    public final SharedPreferences prefs;
    public final Gson gson;

    public TokenStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tokens", Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Returns the number of tokens stored.
     */
    public int getTokenCount() {
        return getTokenOrder().size();
    }

    /**
     * position indexes the tokenOrder list, so a position at or past getTokenCount() throws from
     * List.get.
     */
    public OtpToken getToken(int position) {
        String key = getTokenOrder().get(position);
        String json = prefs.getString(key, null);
        try {
            return gson.fromJson(json, OtpToken.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            try {
                return new OtpToken(json, true);
            } catch (OtpToken.OtpTokenException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Saves a token to the store, replacing any tokens stored before.
     */
    public void saveToken(OtpToken token) {
        String key = token.getKey();
        List<String> order = getTokenOrder();
        if (order.size() > 0) {
            // Clearing wipes every preference in this file, order included, so at most one token
            // is stored at a time.
            prefs.edit().clear().apply();
            order.clear();
        }
        order.add(0, key); // top of the list
        putTokenOrder(order).putString(key, gson.toJson(token)).apply();
    }

    /**
     * Re-saves a token using the given token.
     * Does not alter its position in the token order.
     */
    public void updateToken(OtpToken token) {
        prefs.edit().putString(token.getKey(), gson.toJson(token)).apply();
    }

    public final List<String> getTokenOrder() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        String json = prefs.getString("tokenOrder", "[]");
        List<String> order = gson.fromJson(json, type);
        // Gson yields null for a stored literal null, and the empty list spares callers that case.
        if (order == null) order = new LinkedList<>();
        return order;
    }

    public final SharedPreferences.Editor putTokenOrder(List<String> order) {
        return prefs.edit().putString("tokenOrder", gson.toJson(order));
    }

}
