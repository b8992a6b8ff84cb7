package backend;

import backend.BackendServer.Account;
import backend.BackendServer.Req;
import backend.BackendServer.Res;

/**
 * The pay server of the backend replacement (see {@link BackendServer}): POST clientInterface.do with
 * a JSON body whose "method" names the call, answered in the envelope that ServerResponse parses,
 * {"RESPONSECODE":"000000","RESPONSECONTENT":..} or another code with the error's text. It sends and
 * checks the SMS codes of the pay password and keeps the pay password as the app sends it (already
 * encrypted by the app). Calls that need a login without one get HTTP 401.
 */
class PayEndpoints {
    private static final String OK = "000000", FAILED = "100001";

    private final BackendServer s;

    PayEndpoints(BackendServer server) {
        s = server;
        s.on("POST", "clientInterface.do", this::call);
    }

    private Res call(Req r) {
        String method = String.valueOf(r.param("method"));
        String mobile = r.param("MOBILE");
        Account a = mobile == null ? null : s.accounts.get(mobile);
        switch (method) {
            case "sendMessageIdentify":
                if (a == null) {
                    return answer(FAILED, "该手机号尚未注册");
                }
                s.account.sendSms(mobile);
                return answer(OK, "短信验证码已发送");
            case "authMobile":
                return s.account.checkSms(mobile, r.param("SIGN"), false) == null
                        ? answer(OK, "验证成功") : answer(FAILED, "短信验证码错误");
            case "messageFindPayPassword":
                if (a == null || s.account.checkSms(mobile, r.param("SIGN"), true) != null) {
                    return answer(FAILED, "短信验证码错误");
                }
                return setPayPassword(a, r.param("PAYPSWD"));
            case "setPayPassword":
            case "changePayPassword": {
                Account user = s.loggedIn(r);
                if (user == null) {
                    return Res.needLogin();
                }
                if (user != a) {
                    return answer(FAILED, "手机号与登录账号不符");
                }
                if (method.equals("setPayPassword") && a.payPassword != null) {
                    return answer(FAILED, "支付密码已设置");
                }
                if (method.equals("changePayPassword")
                        && (a.payPassword == null || !a.payPassword.equals(r.param("OLDPW")))) {
                    return answer(FAILED, "原支付密码错误");
                }
                return setPayPassword(a, r.param("NEWPW"));
            }
            default:
                return answer(FAILED, "未知的接口: " + method);
        }
    }

    private static Res setPayPassword(Account a, String password) {
        if (password == null) {
            return answer(FAILED, "请输入支付密码");
        }
        a.payPassword = password;
        return answer(OK, "支付密码设置成功");
    }

    static Res answer(String code, String content) {
        return Res.json(AccountEndpoints.map("RESPONSECODE", code, "RESPONSECONTENT", content));
    }
}
