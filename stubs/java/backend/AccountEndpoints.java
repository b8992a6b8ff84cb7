package backend;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import backend.BackendServer.Account;
import backend.BackendServer.Req;
import backend.BackendServer.Res;
import backend.BackendServer.ThirdUser;

/**
 * The account (passport) server of the backend replacement (see {@link BackendServer}): the RSA
 * public key and encrypted or plain passwords, login, captcha, SMS codes, SMS login or registration,
 * password validity, change and reset, profile, and the WeChat / QQ oauth (login, the third party's
 * profile, bind). Error bodies are {"error":{"code":..,"message":..}}: 8 asks for the image captcha,
 * 24 the third-party user is bound to another account, 25 the account has one of that platform
 * already, 601 the password must be reset; 401 means not logged in, or for an oauth login an unbound
 * third-party user whose pending token comes in "token".
 */
class AccountEndpoints {
    private static final String PHONE = "(1\\d{10})";
    private static final int VALID_DAYS = 90, NOTICE_DAYS = 7;

    private final BackendServer s;
    private final KeyPair keys;
    private final Map<String, ThirdUser> credentials = new HashMap<>(); // WeChat code / QQ token -> user
    private final Map<String, ThirdUser> pending = new HashMap<>();     // _tx_third -> unbound user

    AccountEndpoints(BackendServer server) {
        s = server;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The public key as an X.509 DER file.
        s.on("GET", "user/encrypt/dl/der", r -> s.rsaKeyDown ? Res.message(503, "key unavailable")
                : Res.bytes("application/octet-stream", keys.getPublic().getEncoded()));
        s.on("POST", "user/login", r -> passwordLogin(r.param("phone"), r.param("password")));
        s.on("POST", "user/encrypt/login", r -> passwordLogin(r.param("phone"), decrypt(r.param("password"))));
        s.on("GET", "user/password/validity/" + PHONE, r -> validity(s.accounts.get(r.group(0))));
        s.on("GET", "user/password/status/" + PHONE, r -> {
            Account a = s.accounts.get(r.group(0));
            return a == null ? noAccount() : Res.json(map("isSetPassword", a.password != null));
        });
        s.on("GET", "user/phone/exist/" + PHONE, r -> Res.json(map("have", s.accounts.containsKey(r.group(0)))));

        s.on("GET", "captcha/sms", r -> {
            String id = BackendServer.newToken();
            s.captchas.put(id, BackendServer.digits(6));
            return Res.json(map("captchaId", id, "type", "sms"));
        });
        s.on("GET", "captcha/captcha.jpeg", r -> {
            String text = s.captchas.get(r.param("id"));
            return text == null ? Res.message(404, "no such captcha") : Res.bytes("image/jpeg", captchaImage(text));
        });
        // The SMS code of a login or registration: a new phone needs the image captcha.
        s.on("POST", "validate/login/" + PHONE, r -> smsForLogin(r));
        s.on("POST", "sms/register/" + PHONE, r -> smsForLogin(r));
        s.on("POST", "sms/resetPassword/" + PHONE, r -> {
            Res bad = checkCaptcha(r.param("captchaId"), r.param("captcha"), true);
            if (bad != null) {
                return bad;
            }
            return s.accounts.containsKey(r.group(0)) ? sendSms(r.group(0)) : noAccount();
        });
        s.on("POST", "auth/simple", this::smsLogin);
        s.on("POST", "user/logout", r -> {
            if (r.token != null) {
                s.sessions.remove(r.token);
            }
            Res res = Res.ok();
            res.cookies.add("token=; Max-Age=0; Path=/");
            return res;
        });

        s.on("GET", "user/profile", r -> {
            Account a = s.loggedIn(r);
            return a == null ? Res.needLogin() : Res.json(map("avatar", a.avatar, "nickName", a.nickName,
                    "realName", a.realName, "phone", a.phone, "birthDay", a.birthDay, "motte", a.motto, "sex", a.sex));
        });
        s.on("PUT", "user/profile", r -> {
            Account a = s.loggedIn(r);
            if (a == null) {
                return Res.needLogin();
            }
            a.avatar = value(r, "avatar", a.avatar);
            a.nickName = value(r, "nickName", a.nickName);
            a.realName = value(r, "realName", a.realName);
            a.birthDay = value(r, "birthDay", a.birthDay);
            a.motto = value(r, "motte", a.motto);
            a.sex = value(r, "sex", a.sex);
            return Res.ok();
        });

        s.on("PUT", "user/password/login_password", r -> changePassword(r, r.param("password"), r.param("newPassword")));
        s.on("PUT", "user/encrypt/password", r -> changePassword(r, decrypt(r.param("password")), decrypt(r.param("newPassword"))));
        s.on("PUT", "user/reset/password/login_password", r -> resetPassword(r, r.param("newPassword")));
        s.on("PUT", "user/encrypt/reset/password/login_password", r -> resetPassword(r, decrypt(r.param("newPassword"))));

        s.on("GET", "user/oauth/weixin_app", r -> oauthLogin("weixin", r.param("code")));
        s.on("GET", "user/oauth/qq_app", r -> oauthLogin("qq", r.param("access_token")));
        s.on("GET", "user/oauth/bind/weixin_app", r -> bind(s.loggedIn(r), credential("weixin", r.param("code"))));
        s.on("GET", "user/oauth/bind/qq_app", r -> bind(s.loggedIn(r), credential("qq", r.param("access_token"))));
        s.on("GET", "user/oauth/third/profile", r -> {
            ThirdUser u = pending.get(r.param("_tx_third"));
            return u == null ? Res.error(400, 400, "第三方授权已失效，请重新授权")
                    : Res.json(map("avatar", u.avatar, "nickName", u.nickName));
        });
        s.on("POST", "user/oauth", r -> {
            Account a = s.loggedIn(r);
            if (a == null) {
                return Res.needLogin();
            }
            return bind(a, pending.remove(r.param("_tx_third")));
        });
        s.on("GET", "user/oauth", r -> {
            Account a = s.loggedIn(r);
            return a == null ? Res.needLogin() : bindings(a);
        });
    }

    String issueThirdCredential(ThirdUser u) {
        String c = BackendServer.newToken();
        credentials.put(c, u);
        return c;
    }

    private Res passwordLogin(String phone, String password) {
        Account a = phone == null ? null : s.accounts.get(phone);
        if (a == null || a.password == null || !a.password.equals(password)) {
            return Res.error(400, 400, "手机号或密码错误");
        }
        if (a.mustResetPassword) {
            return Res.error(400, 601, "为了您的账户安全，请重置登录密码");
        }
        return s.login(a, Res.json(map("phone", a.phone)));
    }

    /** code 100 valid, 102 runs out soon, 101 ran out, 103 no password set. */
    private Res validity(Account a) {
        if (a == null) {
            return noAccount();
        }
        if (a.password == null) {
            return Res.json(map("code", "103", "message", "您尚未设置登录密码"));
        }
        long left = VALID_DAYS - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - a.passwordChangedAt);
        if (left <= 0) {
            return Res.json(map("code", "101", "message", "您的登录密码已超过" + VALID_DAYS + "天未修改，请修改登录密码"));
        }
        if (left <= NOTICE_DAYS) {
            return Res.json(map("code", "102", "message", "您的登录密码将在" + left + "天后过期，建议您修改登录密码"));
        }
        return Res.json(map("code", "100", "message", "密码在有效期内"));
    }

    private Res smsForLogin(Req r) {
        String phone = r.group(0);
        Res bad = checkCaptcha(r.param("captchaId"), r.param("captcha"), !s.accounts.containsKey(phone));
        return bad != null ? bad : sendSms(phone);
    }

    /** Null when the captcha passes; "blank1" stands for none. A captcha is checked once. */
    private Res checkCaptcha(String id, String text, boolean required) {
        if (id == null || "blank1".equals(id)) {
            return required ? Res.error(400, 8, "请输入图形验证码") : null;
        }
        String expected = s.captchas.remove(id);
        if (expected == null || !expected.equalsIgnoreCase(text)) {
            return Res.error(400, 8, "图形验证码错误，请重新输入");
        }
        return null;
    }

    Res sendSms(String phone) {
        s.smsCodes.put(phone, BackendServer.digits(4));
        return Res.ok();
    }

    /** Null when the code is the last one sent to the phone; it is used up then. */
    Res checkSms(String phone, String code, boolean useUp) {
        if (phone == null || code == null || !code.equals(s.smsCodes.get(phone))) {
            return Res.error(400, 400, "短信验证码错误");
        }
        if (useUp) {
            s.smsCodes.remove(phone);
        }
        return null;
    }

    /** auth/simple: logs a phone in by its SMS code, registering it (with the invite code) when new. */
    private Res smsLogin(Req r) {
        String phone = r.param("phone");
        Res bad = checkSms(phone, r.param("code"), true);
        if (bad != null) {
            return bad;
        }
        Account a = s.accounts.get(phone);
        boolean isNew = a == null;
        if (isNew) {
            a = s.newAccount(phone);
            a.inviteCode = r.param("inviteCode");
        }
        return s.login(a, Res.json(map("keepOnline", "true".equals(r.param("rememberMe")), "userId", a.userId, "isNew", isNew)));
    }

    private Res changePassword(Req r, String old, String password) {
        Account a = s.loggedIn(r);
        if (a == null) {
            return Res.needLogin();
        }
        if (password == null) {
            return Res.error(400, 400, "请输入新密码");
        }
        if (a.password != null && !a.password.equals(old)) {
            return Res.error(400, 400, "原登录密码错误");
        }
        setPassword(a, password);
        return Res.ok();
    }

    private Res resetPassword(Req r, String password) {
        String phone = r.param("phone");
        Account a = phone == null ? null : s.accounts.get(phone);
        if (a == null) {
            return noAccount();
        }
        Res bad = checkSms(phone, r.param("smsCode"), true);
        if (bad != null) {
            return bad;
        }
        if (password == null) {
            return Res.error(400, 400, "请输入新密码");
        }
        setPassword(a, password);
        a.mustResetPassword = false;
        return Res.ok();
    }

    private static void setPassword(Account a, String password) {
        a.password = password;
        a.passwordChangedAt = System.currentTimeMillis();
    }

    private ThirdUser credential(String platform, String c) {
        ThirdUser u = c == null ? null : credentials.get(c);
        if (u == null || !u.platform.equals(platform)) {
            return null;
        }
        if ("weixin".equals(platform)) {
            credentials.remove(c); // a WeChat code is good once
        }
        return u;
    }

    private Res oauthLogin(String platform, String c) {
        ThirdUser u = credential(platform, c);
        if (u == null) {
            return Res.error(400, 400, "授权失败，请重新授权");
        }
        for (Account a : s.accounts.values()) {
            if (u.openId.equals(a.thirdParty.get(platform))) {
                return s.login(a, Res.json(map("phone", a.phone)));
            }
        }
        String tx = BackendServer.newToken();
        pending.put(tx, u);
        return Res.error(401, 401, "该账号尚未关联手机号", tx);
    }

    private Res bind(Account a, ThirdUser u) {
        if (a == null) {
            return Res.needLogin();
        }
        if (u == null) {
            return Res.error(400, 400, "授权失败，请重新授权");
        }
        String name = "qq".equals(u.platform) ? "QQ" : "微信";
        for (Account other : s.accounts.values()) {
            if (other != a && u.openId.equals(other.thirdParty.get(u.platform))) {
                return Res.error(400, 24, "该" + name + "已绑定其他账号");
            }
        }
        String bound = a.thirdParty.get(u.platform);
        if (bound != null && !bound.equals(u.openId)) {
            return Res.error(400, 25, "您的账号已绑定其他" + name);
        }
        a.thirdParty.put(u.platform, u.openId);
        return bindings(a);
    }

    private static Res bindings(Account a) {
        return Res.json(map("weixin", a.thirdParty.containsKey("weixin"), "qq", a.thirdParty.containsKey("qq")));
    }

    /** RSA/ECB/PKCS1Padding with the served key, of Base64 text (line breaks allowed); null if it fails. */
    String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Res noAccount() {
        return Res.error(400, 400, "该手机号尚未注册");
    }

    private static String value(Req r, String key, String old) {
        JsonElement e = r.json().get(key);
        return e == null || e.isJsonNull() ? old : e.getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // 5x7 digits, one row a number, the high bit left.
    private static final int[][] FONT = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    /** The captcha's digits drawn 4x on a light ground with some noise, as a JPEG. */
    static byte[] captchaImage(String text) throws IOException {
        int scale = 4, w = text.length() * 6 * scale + 8, h = 7 * scale + 12;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, BackendServer.RANDOM.nextInt(12) == 0 ? 0xB0B0C0 : 0xF0F0E8);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            int[] glyph = FONT[text.charAt(i) - '0'];
            int x0 = 4 + i * 6 * scale, y0 = 6 + BackendServer.RANDOM.nextInt(5) - 2;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) != 0) {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                img.setRGB(x0 + col * scale + dx, y0 + row * scale + dy, 0x203060);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }
}
