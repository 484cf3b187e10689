/*
 * Sends every SDK request as a form-encoded POST through one background thread, and delivers each
 * answer on the main looper as a code, a message and an optional data object. Calls that need a
 * result pass an Answer; events and logs pass none, and their results are only logged. Addresses
 * come from DomainConfig and login state from AccountStore and LoginState. Purchases that could
 * not reach the server wait in a list until resendPendingOrders replays them. A successful attach
 * is what sets SdkConfig.initialized.
 */
package com.melretec.ossdk.agent.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.google.pay.OrderParam;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.manager.GlobalBean;
import com.melretec.ossdk.agent.model.FyosRoleInfo;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.OSOrderParam;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.ui.LoginState;
import com.melretec.ossdk.agent.util.AccountStore;
import com.melretec.ossdk.agent.util.DeviceUtil;
import com.melretec.ossdk.agent.util.LogUtil;
import com.melretec.ossdk.agent.util.SdkConfig;
import com.melretec.ossdk.agent.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's calls to its server. Requests run off the main thread; answers come back on it.
 */
public class OrderService {
    private static final OrderService INSTANCE = new OrderService();
    /** The code of an answer when the server could not be reached. */
    private static final int UNREACHABLE = -1;

    /**
     * A single worker runs requests one at a time in the order they were submitted, and answers
     * are posted to the main thread in that same order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Answers are posted here, so all Answer code, including the pendingPurchases additions and
     * the attached reset on failure, runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Verifications to send again, each a call of submitPurchase. */
    private final List<Runnable> pendingPurchases = new ArrayList<>();
    /**
     * Set when a config fetch starts and cleared only by reset or a failed fetch, so it also
     * blocks a second fetch while one is in flight.
     */
    private boolean attached;
    /**
     * Created lazily by getHttpDnsService and then reused.
     */
    private HttpDnsService httpDnsService;

    public interface OrderCallback {
        void onOrderCreated(String orderId, String pid);

        void onOrderFailed(int code, String error);
    }

    public interface PurchaseCompleteCallback {
        void onComplete();
    }

    /**
     * The internal result of post: code is the server's code or UNREACHABLE, and data is null when
     * the answer had no data object.
     */
    private interface Answer {
        void onAnswer(int code, String msg, JSONObject data);
    }

    public static OrderService getInstance() {
        return INSTANCE;
    }

    /**
     * The next attach fetches the global config again.
     */
    public void reset() {
        // Only the flag is cleared; a fetch already in flight still applies its answer.
        attached = false;
    }

    /**
     * Fetches the global config once after reset and hands it to ConfigManager. A failed fetch
     * lets the next attach try again.
     */
    public void attach(Activity activity) {
        if (attached) {
            return;
        }
        attached = true;
        post(DomainConfig.ApiDomainSetter.getDomain() + "/sdk/config", "", new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                // Success needs code 0 and a data object; an unreachable server and an answer
                // without data both count as failure.
                if (code == 0 && data != null) {
                    // ConfigManager receives the parsed config before the initialized flag is
                    // raised, and both happen on the main thread.
                    ConfigManager.getInstance().init(GlobalBean.fromJson(data));
                    SdkConfig.initialized = true;
                } else {
                    // Clearing the flag lets the next attach fetch again.
                    attached = false;
                    LogUtil.error("global config failed: " + msg);
                }
            }
        });
    }

    public void sendEvent(String type, FyosRoleInfo roleInfo, int flag) {
        // userid is empty when nobody is logged in.
        String params = form("type", type, "flag", String.valueOf(flag), "userid", userId());
        if (roleInfo != null) {
            // The role fields are appended after the base fields; for example, type T and flag 0
            // give ...&type=T&flag=0&userid=...&roleid=r1&rolename=Hero...
            params += form("roleid", roleInfo.roleId, "rolename", roleInfo.roleName, "rolelevel", roleInfo.roleLevel,
                    "serverid", roleInfo.serverId, "servername", roleInfo.serverName);
        }
        // No Answer is passed, so the result is only logged, and an event that fails to arrive is
        // not kept for resend.
        post(DomainConfig.TjDomainSetter.getDomain() + "/sdk/event", params, null);
    }

    public void reportLog(String msg, int type) {
        post(DomainConfig.TjDomainSetter.getDomain() + "/sdk/log", form("msg", msg, "type", String.valueOf(type)), null);
    }

    /**
     * Checks an account and password, or a user id and the token the server issued for it. The
     * account that passes becomes the login account.
     */
    public void checkLogin(Activity activity, String account, final String pwd, String areaCode, int loginType, final OSCheckLoginListener listener) {
        String params = form("account", account, "pwd", pwd, "area", areaCode, "type", String.valueOf(loginType));
        post(DomainConfig.ApiDomainSetter.getDomain() + "/sdk/login", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                // The remember flag is read and cleared before the result is checked, so it
                // applies to this one attempt even when that attempt fails.
                boolean remember = LoginState.rememberPwd;
                LoginState.rememberPwd = false;
                // UNREACHABLE lands here too, and the toast then shows the exception text that
                // post put in msg.
                if (code != 0 || data == null) {
                    ToastUtil.show(msg);
                    listener.checkFailed();
                    return;
                }
                UserInfo user = UserInfo.fromJson(data);
                // The one flag sets both rememberPwd and quickLogin on the account about to be
                // saved.
                user.setRememberPwd(remember);
                user.setQuickLogin(remember);
                AccountStore.saveAccount(user, pwd);
                LoginRequest request = new LoginRequest();
                request.uid = user.getUserId();
                request.nickName = user.getNickName();
                request.token = user.getToken();
                listener.checkSuccess(request);
            }
        });
    }

    /**
     * Logs in with a Google ("101") or Facebook ("102") account; params are the platform's
     * form-encoded id and token.
     */
    public void thirdPartyLogin(final Activity activity, String type, String params) {
        // form gives "&type=101", and the added "&" joins the caller's params, so the body ends
        // ...&type=101&<params>.
        post(DomainConfig.ApiDomainSetter.getDomain() + "/sdk/login/third", form("type", type) + "&" + params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code != 0 || data == null) {
                    ToastUtil.show(msg);
                    return;
                }
                // Third-party accounts are saved with an empty password. The failure path above
                // only shows a toast and calls no listener.
                AccountStore.saveAccount(UserInfo.fromJson(data), "");
                ToastUtil.onLoginSuccess(activity);
            }
        });
    }

    public void createOrder(Activity activity, OSOrderParam param, final OrderCallback callback) {
        // Needs a login account, because its id and token are read without a null check.
        UserInfo user = AccountStore.getLoginAccount();
        String params = form("userid", user.getUserId(), "token", user.getToken(), "goodsid", param.getGoodsId(),
                "goodsname", param.getGoodsName(), "price", param.getGoodsPrice(), "currency", param.getTppUnit());
        post(DomainConfig.ApiDomainSetter.getDomain() + "/sdk/order", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == 0 && data != null) {
                    callback.onOrderCreated(data.optString("orderId"), data.optString("pid"));
                } else {
                    // On failure, code is UNREACHABLE (-1) when the server gave no usable answer,
                    // and otherwise the server's own code.
                    callback.onOrderFailed(code, msg);
                }
            }
        });
    }

    /**
     * Sends a paid purchase for verification. One the server could not be reached for is kept, with
     * its callback, until resendPendingOrders.
     */
    public void submitPurchase(final Activity activity, final OrderParam param, final PurchaseCompleteCallback callback) {
        String params = form("purchaseData", param.purchaseData, "signature", param.dataSignature,
                "itemType", param.currBuyType, "userid", userId());
        post(DomainConfig.ApiDomainSetter.getDomain() + "/sdk/purchase", params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject data) {
                if (code == 0) {
                    callback.onComplete();
                } else if (code == UNREACHABLE) {
                    // The Runnable calls submitPurchase again with the same arguments, so a later
                    // success still reaches the original callback.
                    pendingPurchases.add(new Runnable() {
                        @Override
                        public void run() {
                            submitPurchase(activity, param, callback);
                        }
                    });
                } else {
                    // A refusal by the server is logged and dropped: the callback is not called
                    // and nothing is queued.
                    LogUtil.error("purchase refused: " + msg);
                }
            }
        });
    }

    public boolean hasPendingOrders() {
        return !pendingPurchases.isEmpty();
    }

    public void resendPendingOrders(Activity activity) {
        // Copying and then clearing means a replayed purchase that is unreachable again adds
        // itself to the emptied list for a later pass, so it is neither lost nor duplicated.
        List<Runnable> purchases = new ArrayList<>(pendingPurchases);
        pendingPurchases.clear();
        for (Runnable purchase : purchases) {
            purchase.run();
        }
    }

    /**
     * synchronized so that callers on different threads share one lazily built instance.
     */
    public synchronized HttpDnsService getHttpDnsService() {
        if (httpDnsService == null) {
            httpDnsService = new HttpDnsService();
        }
        return httpDnsService;
    }

    public void refreshHttpDns() {
        getHttpDnsService().refresh();
    }

    private static String userId() {
        UserInfo user = AccountStore.getLoginAccount();
        return user == null ? "" : user.getUserId();
    }

    /**
     * Form-encodes name/value pairs, each as "&name=value"; a null value is sent empty.
     */
    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException;
            // for example, form("type", "10", "rolename", "Hero Two") gives
            // "&type=10&rolename=Hero+Two".
            for (int i = 0; i < pairs.length; i += 2) {
                sb.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * POSTs the params with the game's ids and the device id, and hands the answer to the main
     * thread: the server's code, message and data, or UNREACHABLE.
     */
    private void post(final String url, final String params, final Answer answer) {
        // Because form starts each pair with &, the body joins as gid=G&zoneid=Z&puid=U followed
        // by the request's own params.
        final String body = "gid=" + SdkConfig.gameId + form("zoneid", SdkConfig.zoneId, "puid", DeviceUtil.getUuid()) + params;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data = null;
                try {
                    JSONObject json = new JSONObject(request(url, body));
                    // An answer without a code counts as unreachable.
                    code = json.optInt("code", UNREACHABLE);
                    msg = json.optString("msg");
                    data = json.optJSONObject("data");
                } catch (IOException | JSONException e) {
                    code = UNREACHABLE;
                    msg = e.toString();
                }
                LogUtil.debug(url + " -> " + code + " " + msg);
                // With no Answer, nothing is posted to the main thread and only the log line
                // remains.
                if (answer != null) {
                    final int answerCode = code;
                    final String answerMsg = msg;
                    final JSONObject answerData = data;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onAnswer(answerCode, answerMsg, answerData);
                        }
                    });
                }
            }
        });
    }

    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits at most 5 s to connect and 10 s for each read, so a stalled server surfaces as
            // an IOException and then as UNREACHABLE.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For a status of 400 or more, getInputStream throws, which post treats as
            // unreachable.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on both success and exception, so each request releases its connection.
            connection.disconnect();
        }
    }
}
