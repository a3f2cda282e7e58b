// Stand-in for Twitter's server (REST API 1.1 and OAuth 1.0a), served at api.twitter.example by
// StandInServer (see README, "Stand-ins"). It answers the calls twitter4j makes for TwitterManager
// and TwitterOAuthActivity from its own state: request and access tokens, the authorize page (as
// the stand-in player, @standin_player), verify credentials, status updates, followers, users and
// direct messages. Signatures are not checked; an unknown access token gets 401.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

/**
 * Answers Twitter-style OAuth and REST calls from shared static state, handling one request at a
 * time under the class lock. request_token hands out a token, the authorize page attaches a
 * verifier to it, and access_token swaps that pair for an access token bound to account 1. Each
 * /1.1/ call then finds its caller from that access token. Query, form body and OAuth header
 * parameters are merged into one map in that order, so a header value replaces a query or body
 * value of the same name.
 */
public class TwitterApi implements HttpHandler
{
    /** Accounts by id; 1 is the stand-in player, who signs in on the authorize page. */
    public static final Map<Long, String> USERS = new LinkedHashMap<Long, String>();
    /** For each account, the ids of its followers in the order they followed. */
    public static final Map<Long, List<Long>> FOLLOWERS = new HashMap<Long, List<Long>>();
    /** Posted statuses and direct messages, as "@sender: text" and "@sender>@recipient: text". */
    public static final List<String> TWEETS = new ArrayList<String>();
    public static final List<String> DIRECT_MESSAGES = new ArrayList<String>();

    private static final int PAGE = 20;
    /** token -> {secret, callback, verifier or null}; token -> {secret, user id}. */
    private static final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private static final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
    private static long serial;

    static {
        USERS.put(1L, "standin_player");
    }

    public static synchronized long addUser(String screenName)
    {
        long id = USERS.size() + 1;
        USERS.put(id, screenName);
        return id;
    }

    public static synchronized void follow(long followerId, long userId)
    {
        if (!FOLLOWERS.containsKey(userId)) {
            FOLLOWERS.put(userId, new ArrayList<Long>());
        }
        FOLLOWERS.get(userId).add(followerId);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        synchronized (TwitterApi.class) {
            try {
                route(ex, ex.getRequestURI().getPath(), params(ex));
            } catch (JSONException e) {
                send(ex, 400, error(44, "Invalid request: " + e.getMessage()));
            }
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException, JSONException
    {
        if (path.equals("/oauth/request_token")) {
            String token = "rt" + (++serial);
            requestTokens.put(token, new String[] { "rs" + serial, p.get("oauth_callback"), null });
            sendText(ex, 200, "oauth_token=" + token + "&oauth_token_secret=rs" + serial + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            authorize(ex, p);
        } else if (path.equals("/oauth/access_token")) {
            String[] rt = requestTokens.get(p.get("oauth_token"));
            if (rt == null || rt[2] == null || !rt[2].equals(p.get("oauth_verifier"))) {
                sendText(ex, 401, "Invalid request token");
                return;
            }
            requestTokens.remove(p.get("oauth_token"));
            String token = "1-at" + (++serial);
            accessTokens.put(token, new String[] { "as" + serial, "1" });
            sendText(ex, 200, "oauth_token=" + token + "&oauth_token_secret=as" + serial
                    + "&user_id=1&screen_name=" + USERS.get(1L));
        } else if (path.startsWith("/1.1/")) {
            String[] at = accessTokens.get(p.get("oauth_token"));
            if (at == null) {
                send(ex, 401, error(89, "Invalid or expired token."));
                return;
            }
            api(ex, path.substring(5), p, Long.parseLong(at[1]));
        } else {
            send(ex, 404, error(34, "Sorry, that page does not exist."));
        }
    }

    /** The page the user answers: Authorize app or Cancel, each a link back here. */
    private void authorize(HttpExchange ex, Map<String, String> p) throws IOException
    {
        String token = p.get("oauth_token");
        String[] rt = requestTokens.get(token);
        if (rt == null) {
            sendText(ex, 404, "Unknown request token");
        } else if (p.containsKey("allow") || p.containsKey("deny")) {
            String location;
            if (p.containsKey("allow")) {
                rt[2] = "v" + (++serial);
                location = rt[1] + (rt[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt[2];
            } else {
                requestTokens.remove(token);
                location = rt[1] + (rt[1].contains("?") ? "&" : "?") + "denied=" + token;
            }
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            String self = "/oauth/authorize?oauth_token=" + token;
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            sendText(ex, 200, "<html><body><p>Authorize this app to use your account @" + USERS.get(1L)
                    + "?</p><p><a href=\"" + self + "&allow=1\">Authorize app</a></p><p><a href=\"" + self
                    + "&deny=1\">Cancel</a></p></body></html>");
        }
    }

    private void api(HttpExchange ex, String call, Map<String, String> p, long me) throws IOException, JSONException
    {
        if (call.equals("account/verify_credentials.json")) {
            send(ex, 200, user(me));
        } else if (call.equals("statuses/update.json")) {
            // Twitter rejects a repeated status with error 187 and also rejects an over-long one,
            // but here every text is accepted. The returned id is the status's position in the
            // list, not a Twitter snowflake id.
            TWEETS.add("@" + USERS.get(me) + ": " + p.get("status"));
            send(ex, 200, new JSONObject().put("id", TWEETS.size()).put("text", p.get("status")).put("user", user(me)));
        } else if (call.equals("followers/list.json")) {
            long id = p.containsKey("user_id") ? Long.parseLong(p.get("user_id")) : me;
            List<Long> all = FOLLOWERS.containsKey(id) ? FOLLOWERS.get(id) : new ArrayList<Long>();
            // The cursor here is a plain list index: Twitter's opening -1, and any other negative
            // value, becomes 0. With 45 followers the pages start at 0, 20 and 40, and next_cursor
            // 0 ends the walk as it does on Twitter. previous_cursor stays 0 even on later pages,
            // unlike Twitter.
            int from = Math.max(0, (int) Long.parseLong(p.containsKey("cursor") ? p.get("cursor") : "-1"));
            JSONArray users = new JSONArray();
            for (int i = from; i < Math.min(all.size(), from + PAGE); i++) {
                users.put(user(all.get(i)));
            }
            int next = from + PAGE < all.size() ? from + PAGE : 0;
            send(ex, 200, new JSONObject().put("users", users).put("next_cursor", next).put("previous_cursor", 0));
        } else if (call.equals("users/show.json")) {
            long id = find(p);
            if (id == 0) {
                send(ex, 404, error(50, "User not found."));
            } else {
                send(ex, 200, user(id));
            }
        } else if (call.equals("direct_messages/events/new.json")) {
            JSONObject create = new JSONObject(p.get("")).getJSONObject("event").getJSONObject("message_create");
            long to = Long.parseLong(create.getJSONObject("target").getString("recipient_id"));
            if (!USERS.containsKey(to)) {
                send(ex, 404, error(50, "User not found."));
                return;
            }
            String text = create.getJSONObject("message_data").getString("text");
            DIRECT_MESSAGES.add("@" + USERS.get(me) + ">@" + USERS.get(to) + ": " + text);
            create.put("sender_id", String.valueOf(me));
            send(ex, 200, new JSONObject().put("event", new JSONObject().put("type", "message_create")
                    .put("id", String.valueOf(DIRECT_MESSAGES.size()))
                    .put("created_timestamp", String.valueOf(System.currentTimeMillis())).put("message_create", create)));
        } else {
            send(ex, 404, error(34, "Sorry, that page does not exist."));
        }
    }

    private static long find(Map<String, String> p)
    {
        for (Map.Entry<Long, String> e : USERS.entrySet()) {
            if (String.valueOf(e.getKey()).equals(p.get("user_id")) || e.getValue().equals(p.get("screen_name"))) {
                return e.getKey();
            }
        }
        return 0;
    }

    private static JSONObject user(long id) throws JSONException
    {
        String name = USERS.get(id);
        String icon = "http://api.twitter.example/profile_images/" + id + "/" + name + "_normal.png";
        return new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("name", name)
                .put("screen_name", name).put("profile_image_url", icon).put("profile_image_url_https", icon);
    }

    private static JSONObject error(int code, String message) throws IOException
    {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Query, form body and OAuth header parameters together; a JSON body is kept under "". */
    private static Map<String, String> params(HttpExchange ex) throws IOException
    {
        Map<String, String> p = new HashMap<String, String>();
        split(ex.getRequestURI().getRawQuery(), "&", p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            p.put("", body);
        } else {
            split(body, "&", p);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("OAuth ")) {
            split(auth.substring(6).replace("\"", ""), ",", p);
        }
        return p;
    }

    private static void split(String s, String separator, Map<String, String> p) throws IOException
    {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split(separator)) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key.trim(), "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject json) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        sendText(ex, code, json.toString());
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException
    {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
