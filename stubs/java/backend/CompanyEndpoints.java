package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Account;
import backend.BackendServer.Req;
import backend.BackendServer.Res;

/**
 * The company and area parts of the account server in the backend replacement (see
 * {@link BackendServer}): the company fields' options, a company member's record (create, read, and
 * update of its company and contact parts, AccountCompanyModel's JSON), and the province / city /
 * district tree with its eTag. GET /user/addr/area?etag=X answers the whole tree, or only {"eTag":X}
 * (no provinces) when X is the current tag.
 */
class CompanyEndpoints {
    static final List<String> PROCUREMENT_TYPES = Arrays.asList("办公用品", "电子产品", "工业用品", "劳保用品", "食品饮料", "其他");
    static final List<String> DEPARTMENTS = Arrays.asList("采购部", "行政部", "财务部", "技术部", "其他");
    private static final List<String> COMPANY_PART = Arrays.asList("companyName", "procurementType",
            "companyLocationProvince", "companyLocationCity", "companyLocationDistrict", "companyLocationAddress");
    private static final List<String> CONTACT_PART = Arrays.asList("contact", "departmentOfContact", "landlineTelphone");

    // code, name, then its children, as nested arrays
    private static final Object[][] AREAS = {
            {"110000", "北京市", new Object[][]{{"110100", "北京市", new String[][]{{"110101", "东城区"}, {"110102", "西城区"}, {"110105", "朝阳区"}}}}},
            {"310000", "上海市", new Object[][]{{"310100", "上海市", new String[][]{{"310101", "黄浦区"}, {"310104", "徐汇区"}, {"310115", "浦东新区"}}}}},
            {"440000", "广东省", new Object[][]{
                    {"440100", "广州市", new String[][]{{"440103", "荔湾区"}, {"440104", "越秀区"}, {"440106", "天河区"}}},
                    {"440300", "深圳市", new String[][]{{"440303", "罗湖区"}, {"440304", "福田区"}, {"440305", "南山区"}}}}},
            {"330000", "浙江省", new Object[][]{
                    {"330100", "杭州市", new String[][]{{"330102", "上城区"}, {"330106", "西湖区"}}},
                    {"330200", "宁波市", new String[][]{{"330203", "海曙区"}, {"330212", "鄞州区"}}}}}};

    private final BackendServer s;
    private final JsonArray provinces = new JsonArray();
    private final String eTag;

    CompanyEndpoints(BackendServer server) {
        s = server;
        for (Object[] p : AREAS) {
            JsonArray cities = new JsonArray();
            for (Object[] c : (Object[][]) p[2]) {
                JsonArray districts = new JsonArray();
                for (String[] d : (String[][]) c[2]) {
                    districts.add(node(d[0], d[1]));
                }
                JsonObject city = node((String) c[0], (String) c[1]);
                city.add("districts", districts);
                cities.add(city);
            }
            JsonObject province = node((String) p[0], (String) p[1]);
            province.add("cities", cities);
            provinces.add(province);
        }
        eTag = sha1(provinces.toString());

        s.on("GET", "user/addr/area", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("eTag", eTag);
            if (!eTag.equals(r.param("etag"))) {
                o.add("provinces", provinces);
            }
            return Res.json(o);
        });
        s.on("GET", "company/field_restrict", r -> {
            JsonObject options = new JsonObject();
            options.add("procurementType", BackendServer.GSON.toJsonTree(PROCUREMENT_TYPES));
            options.add("departmentOfContact", BackendServer.GSON.toJsonTree(DEPARTMENTS));
            JsonObject o = new JsonObject();
            o.add("enum", options);
            return Res.json(o);
        });
        s.on("GET", "company", r -> {
            Account a = s.loggedIn(r);
            return a == null ? Res.needLogin() : Res.json(AccountEndpoints.map("isCompanyUser", a.company != null));
        });
        s.on("GET", "company/detail", r -> {
            Account a = s.loggedIn(r);
            return a == null ? Res.needLogin() : a.company == null ? notMember() : Res.json(a.company);
        });
        s.on("POST", "company", r -> {
            Account a = s.loggedIn(r);
            if (a == null) {
                return Res.needLogin();
            }
            if (a.company != null) {
                return Res.error(400, 400, "您已是企业会员");
            }
            JsonObject c = new JsonObject();
            Res bad = copy(r.json(), c, COMPANY_PART);
            if (bad == null) {
                bad = copy(r.json(), c, CONTACT_PART);
            }
            if (bad != null) {
                return bad;
            }
            copyInviteCode(r.json(), c);
            a.company = c;
            return Res.json(c);
        });
        s.on("PUT", "company/company_info", r -> update(r, COMPANY_PART));
        s.on("PUT", "company/contact_info", r -> update(r, CONTACT_PART));
    }

    private Res update(Req r, List<String> part) {
        Account a = s.loggedIn(r);
        if (a == null) {
            return Res.needLogin();
        }
        if (a.company == null) {
            return notMember();
        }
        JsonObject c = a.company.deepCopy();
        Res bad = copy(r.json(), c, part);
        if (bad != null) {
            return bad;
        }
        if (part == COMPANY_PART && !c.has("registerInviteCode")) {
            copyInviteCode(r.json(), c); // an invite code can be given once
        }
        a.company = c;
        return Res.json(c);
    }

    /** Copies the fields, all required, the options checked; an error answer when one fails. */
    private static Res copy(JsonObject from, JsonObject to, List<String> fields) {
        for (String f : fields) {
            JsonElement v = from.get(f);
            if ("procurementType".equals(f)) {
                if (v == null || !v.isJsonArray() || v.getAsJsonArray().size() == 0) {
                    return Res.error(400, 400, "请选择采购类型");
                }
                for (JsonElement t : v.getAsJsonArray()) {
                    if (!PROCUREMENT_TYPES.contains(t.getAsString())) {
                        return Res.error(400, 400, "采购类型不正确: " + t.getAsString());
                    }
                }
            } else if (v == null || !v.isJsonPrimitive() || v.getAsString().trim().isEmpty()) {
                return Res.error(400, 400, "缺少" + f);
            } else if ("departmentOfContact".equals(f) && !DEPARTMENTS.contains(v.getAsString())) {
                return Res.error(400, 400, "所属部门不正确: " + v.getAsString());
            }
            to.add(f, v.deepCopy());
        }
        return null;
    }

    private static void copyInviteCode(JsonObject from, JsonObject to) {
        JsonElement v = from.get("registerInviteCode");
        if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) {
            to.add("registerInviteCode", v);
        }
    }

    private static Res notMember() {
        return Res.error(400, 400, "您还不是企业会员");
    }

    private static JsonObject node(String code, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("name", name);
        return o;
    }

    static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
