/*
 * Wraps the app's REST calls behind one shared Axios client. Its request hook stamps each call
 * with the API version, the device locale list, the stored auth token and the base URL. Its
 * response hook turns HTTP error statuses into toasts. Nine actions return a Task that makes the
 * request inside run and usually hands back the Response, while signOut and
 * fetchAccountFileSyncToken act at once on the caller's thread. The auth token lives in MMKV:
 * signIn writes it, signOut and any 401 remove it, and fetchAccountInfo refuses to run without it.
 * The hooks read resources through the static context, so it has to be set before they run.
 */
package com.elravia.ritter.store;

import android.content.Context;
import android.os.LocaleList;

import com.elravia.ritter.R;
import com.elravia.ritter.common.utils.Axios.Axios;
import com.elravia.ritter.common.utils.Axios.Request;
import com.elravia.ritter.common.utils.Axios.Response;
import com.elravia.ritter.common.utils.TaskChain.Task;
import com.elravia.ritter.common.utils.ToastUtil;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagerServerAPI {
    /**
     * Prefix for every path passed to axios; interceptRequest attaches it to each request. The
     * system property ritter.api.baseURL points it at another server.
     */
    private static final String baseURL = System.getProperty("ritter.api.baseURL", "https://app.example/api");
    /**
     * Sent as the Accept-Version header by interceptRequest.
     */
    public static final String APIVersion = "1";
    /**
     * Used only as client_type in the signIn body.
     */
    private static final String clientType = "1";
    /**
     * Must be assigned before the first request, because interceptRequest reads locales and both
     * error paths read string resources through it.
     */
    public static Context context;

    /**
     * Single shared client; its three hooks apply to every call made by the actions below.
     */
    private static Axios axios = new Axios() {
        @Override
        public void interceptRequest(Request request) {
            // Locales are joined with semicolons in list order, e.g. en-US and zh-CN give
            // "en-US;zh-CN"; an empty list gives an empty header value.
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            String acceptLocales = "";
            for(int i = 0; i < locales.size(); i++) {
                if(i > 0) acceptLocales += ";";
                acceptLocales += locales.get(i).toLanguageTag();
            }

            // Read fresh for each request, so a token written by signIn or removed by signOut
            // applies from the next call on.
            String token =  MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__AUTH__TOKEN);

            request
                   .header("Accept-Version", APIVersion)
                   .header("Accept-Language", acceptLocales)
                   .header("authorization", token)
                   .baseURL(baseURL)
            ;
        }

        @Override
        public boolean interceptResponse(Response response) {
            int statusCode = response.getStatus();

            // A 401 clears the local session and then falls through to return false, unlike other
            // error codes, which return true after the toast.
            if(statusCode == 401) {
                // 没有权限，清空登陆态
                Actions.signOut();
            } else if(statusCode >= 400) {
                // 错误
                try {
                    // Error bodies are read as {"errors": {key: {"msg": ...}}}. Each entry's msg
                    // is joined with "/", e.g. entries with msg "taken" and "too short" give
                    // "taken/too short".
                    JSONObject data = new JSONObject(response.getBodyString());
                    JSONObject errors = data.getJSONObject("errors");
                    Iterator<String> keys = errors.keys();

                    String errMsg = "";
                    while (keys.hasNext()) {
                        errMsg += errors.getJSONObject(keys.next()).getString("msg");
                        if(keys.hasNext()) {
                            errMsg += "/";
                        }
                    }
                    ToastUtil.show(errMsg);
                } catch (JSONException e) {
                    // A body that is not JSON, lacks "errors", or has an entry without "msg" lands
                    // here. Any partly built message is dropped for the generic text plus the
                    // status code.
                    ToastUtil.show(context.getString(R.string.network_error) + "，错误码: " + statusCode);
                }

                // Returned for every status of 400 or above except 401.
                return true;
            }

            // Reached for statuses below 400 and for 401.
            return false;
        }

        @Override
        public void onNetworkError(Exception exception) {
            // Called with an exception instead of a response; the toast shows the generic
            // network-error text followed by the exception's localized message.
            ToastUtil.show(context.getString(R.string.network_error) + ":" + exception.getLocalizedMessage());
        }
    };

    /**
     * Each factory builds a new Task per call, and the request is made inside run, not when the
     * factory is called. None of these run methods use their data argument.
     */
    public static class Actions {
        // region 账户相关
        public static Task deleteAccount() {
            // The response is discarded, so this Task's result is null whatever the server
            // answered.
            return new Task() {
                @Override
                protected Object run(Object data) {
                    axios.delete("/account/info").execute();
                    return null;
                }
            };
        }
        /**
         * Removes the stored token first, then clears cached account info through
         * StoreManagerAccount; interceptResponse also calls this on any 401.
         */
        public static void signOut() { // 这个不是 Task
            MMKV.defaultMMKV().remove(StoreManagerMMKV.KEY__AUTH__TOKEN);
            StoreManagerAccount.Actions.clearAccountInfo();
        }
        /**
         * On a response whose body carries payload.token, that token is stored under the auth key
         * and used by later requests. A body without it only prints the JSONException, and the
         * Response is returned either way.
         */
        public static Task signIn(String account, String password) {
            return new Task() {
                @Override
                protected Object run(Object data) {
                    Response resp = axios.put("/auth/session")
                        .body(new HashMap<String, String>() {
                            {
                                put("client_type", clientType);
                                put("account", account);
                                put("password", password);
                            }
                        })
                        .execute();

                    // A null response skips token storage and becomes the Task result as is.
                    if(resp != null) {
                        try {
                            JSONObject json = new JSONObject(resp.getBodyString());
                            String token = json.getJSONObject("payload").getString("token");
                            MMKV.defaultMMKV().encode(StoreManagerMMKV.KEY__AUTH__TOKEN, token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    return resp;
                }
            };
        }
        /**
         * Same PATCH endpoint as verifyAccount; this body carries the new password together with
         * the validate code, and the raw Response is the result.
         */
        public static Task resetPassword(String account, String password, String validateCode) {
            return new Task() {
                @Override
                protected Object run(Object data) {
                    return axios.patch("/auth/account")
                        .body(new HashMap<String, String>() {
                            {
                                put("account", account);
                                put("password", password);
                                put("validate_code", validateCode);
                            }
                        })
                        .execute();
                }
            };
        }
        /**
         * Shares PATCH /auth/account with resetPassword but sends verified "1" in place of a
         * password.
         */
        public static Task verifyAccount(String account, String validateCode) {
            return new Task() {
                @Override
                protected Object run(Object data) {
                    return axios.patch("/auth/account")
                        .body(new HashMap<String, String>() {
                            {
                                put("account", account);
                                put("validate_code", validateCode);
                                put("verified", "1");
                            }
                        })
                        .execute();
                }
            };
        }
        /**
         * Returns null without any request when no non-empty token is stored. Otherwise it fetches
         * the account and copies id, account, is_member, active_points and member_expiration into
         * StoreManagerAccount.
         */
        public static Task fetchAccountInfo() {
            return new Task() {
                @Override
                protected Object run(Object data) {
                    String token = MMKV.defaultMMKV().decodeString(StoreManagerMMKV.KEY__AUTH__TOKEN);
                    if(token == null || token.length() < 1) {
                        // token不存在，不进行自动登陆
                        return null;
                    }

                    Response resp = axios.get("/account/info").execute();
                    if(resp != null) {
                        // Reset as soon as any response arrives and before parsing, so it is
                        // zeroed even when the body fails to parse.
                        MMKV.defaultMMKV().encode("account_info__restore_count", 0); // 登陆了
                        try {
                            // Named data2 because data is already taken by run's parameter.
                            JSONObject data2 = new JSONObject(resp.getBodyString());
                            String id = data2.getJSONObject("payload").getString("id");
                            String account = data2.getJSONObject("payload").getString("account");
                            int activePoints = data2.getJSONObject("payload").getInt("active_points");
                            String memberExpiration = data2.getJSONObject("payload").getString("member_expiration");
                            boolean isMember = data2.getJSONObject("payload").getBoolean("is_member");
                            // All five fields are read before this call, so a missing or mistyped
                            // one throws and leaves the stored account info untouched.
                            StoreManagerAccount.Actions.setAccountInfo(id, account, isMember, activePoints, memberExpiration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return resp;
                }
            };
        }
        /**
         * Unlike the Task factories, this sends the request immediately on the caller's thread. It
         * returns the whole parsed body, or null when execute returns null or the body is not
         * JSON.
         */
        public static JSONObject fetchAccountFileSyncToken() {
            Response resp = axios.get("/account/file_sync_token").execute();
            JSONObject data = null;
            if(resp != null) {
                try {
                    data = new JSONObject(resp.getBodyString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }
        // endregion

        // region 验证码相关
        public static Task postAccountValidateCode(String account) {
            // The body holds only the account; the raw Response is the Task result.
            return new Task() {
                @Override
                protected Object run(Object data) {
                    return axios.post("/auth/validate_code")
                        .body(new HashMap<String, String>() {
                            {
                                put("account", account);
                            }
                        })
                        .execute();
                }
            };
        }
        // endregion

        // region 反馈
        public static Task postFeedback(String contact, String msg) {
            // No local checks are made on contact or msg before they are sent.
            return new Task() {
                @Override
                protected Object run(Object data) {
                    return axios.post("/support/feedback")
                        .body(new HashMap<String, String>() {
                            {
                                put("contact", contact);
                                put("msg", msg);
                            }
                        })
                        .execute();
                }
            };
        }
        // endregion

        // region 点数兑换
        public static Task getConvertCenterData() {
            // This GET shares /conversion/ritter_pro with convertRitterPro's POST and returns the
            // raw Response for the caller to parse.
            return new Task() {
                @Override
                protected Object run(Object data) {
                    return axios.get("/conversion/ritter_pro").execute();
                }
            };
        }
        public static Task convertRitterPro(int id) {
            return new Task() {
                @Override
                protected Object run(Object data) {
                    // The body map holds strings only, so the numeric id goes through
                    // String.valueOf, e.g. 12 becomes "12".
                    return axios.post("/conversion/ritter_pro")
                            .body(new HashMap<String, String>(){
                                {
                                    put("id", String.valueOf(id));
                                }
                            })
                            .execute();
                }
            };
        }
        // endregion
    }
}
