package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer.Account;
import backend.BackendServer.Req;
import backend.BackendServer.Res;

/**
 * Files in the backend replacement (see {@link BackendServer}):
 * - GET qiniu/uptoken/certificates (logged in): {"uptoken":..,"prefix":"avatar"};
 * - POST qiniu/upload, the Qiniu-style form upload (multipart with "token", an optional "key",
 *   "file"): keeps the file under prefix/key (the key is the file's hash when none is given) and
 *   answers {"key":..,"hash":..}; a bad token gets 401 {"error":..} as Qiniu answers;
 * - POST upload/image, the web pages' image upload through ApiClient (multipart, the file in any
 *   part with a file name): keeps the file as images/NAME and answers where it is, in ApiClient's own
 *   envelope {"code":"0","message":..,"data":{"url":..,"size":..}} (code "0" is ServerResultCode.OK;
 *   no file: HTTP 400 with code "400"); GET, PUT (a new picture) and DELETE upload/image/NAME read,
 *   replace and remove a kept image in the same envelope (none: HTTP 400 with code "404");
 * - GET files/NAME: a kept file;
 * - GET rn/NAME.zip: the React Native bundle NAME, a zip with index.android.bundle (a JS file) in it,
 *   with an ETag (If-None-Match gets 304).
 */
class FileEndpoints {
    private static final String PREFIX = "avatar";

    private final BackendServer s;
    private final Set<String> upTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    FileEndpoints(BackendServer server) {
        s = server;
        s.on("GET", "qiniu/uptoken/certificates", r -> {
            Account a = s.loggedIn(r);
            if (a == null) {
                return Res.needLogin();
            }
            String token = BackendServer.newToken();
            upTokens.add(token);
            return Res.json(AccountEndpoints.map("uptoken", token, "prefix", PREFIX));
        });
        s.on("POST", "qiniu/upload", r -> {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> parts = multipart(r, fields);
            byte[] file = parts.get("file");
            // Any token this server has handed out passes, for any key or file. Qiniu instead
            // checks the upload token's signature and its upload policy.
            if (!upTokens.contains(fields.get("token"))) {
                Res res = Res.json(AccountEndpoints.map("error", "bad token"));
                res.status = 401;
                return res;
            }
            if (file == null) {
                Res res = Res.json(AccountEndpoints.map("error", "file is empty"));
                res.status = 400;
                return res;
            }
            String hash = hash(file);
            String key = fields.containsKey("key") ? fields.get("key") : hash;
            files.put(PREFIX + "/" + key, file);
            return Res.json(AccountEndpoints.map("key", key, "hash", hash));
        });
        s.on("POST", "upload/image", r -> {
            String[] fileName = new String[1];
            byte[] file = picture(r, fileName);
            if (file == null) {
                return imageError("400", "没有收到图片");
            }
            int dot = fileName[0].lastIndexOf('.');
            String name = hash(file) + (dot >= 0 ? fileName[0].substring(dot) : "");
            files.put("images/" + name, file);
            return image(name, "上传成功");
        });
        s.on("GET", "upload/image/([^/]+)", r -> files.containsKey("images/" + r.group(0))
                ? image(r.group(0), "") : imageError("404", "没有这张图片"));
        s.on("PUT", "upload/image/([^/]+)", r -> {
            byte[] file = picture(r, new String[1]);
            if (!files.containsKey("images/" + r.group(0))) {
                return imageError("404", "没有这张图片");
            }
            if (file == null) {
                return imageError("400", "没有收到图片");
            }
            files.put("images/" + r.group(0), file);
            return image(r.group(0), "已替换");
        });
        s.on("DELETE", "upload/image/([^/]+)", r -> files.remove("images/" + r.group(0)) == null
                ? imageError("404", "没有这张图片") : Res.json(AccountEndpoints.map("code", "0", "message", "已删除")));
        s.on("GET", "files/(.+)", r -> {
            byte[] file = files.get(r.group(0));
            return file == null ? Res.message(404, "no such file") : Res.bytes("application/octet-stream", file);
        });
        s.on("GET", "rn/([^/]+)\\.zip", r -> {
            byte[] zip = bundle(r.group(0));
            String tag = '"' + hash(zip) + '"';
            Res res = tag.equals(r.headers.getFirst("If-None-Match")) ? new Res(304, new byte[0])
                    : Res.bytes("application/zip", zip);
            res.headers.put("ETag", tag);
            return res;
        });
    }

    /** The picture of an image upload: the multipart part with a file name (its name to fileName[0]). */
    private static byte[] picture(Req r, String[] fileName) {
        Map<String, String> names = new HashMap<>();
        byte[] file = null;
        for (Map.Entry<String, byte[]> p : multipart(r, names).entrySet()) {
            if (names.containsKey("filename:" + p.getKey())) {
                file = p.getValue();
                fileName[0] = names.get("filename:" + p.getKey());
            }
        }
        return file;
    }

    /** A kept image in ApiClient's envelope: data {"url":..,"size":bytes}. */
    private Res image(String name, String message) {
        return Res.json(AccountEndpoints.map("code", "0", "message", message, "data", AccountEndpoints.map(
                "url", s.baseUrl() + "files/images/" + name, "size", files.get("images/" + name).length)));
    }

    /** An image call that fails: HTTP 400 with the code in ApiClient's envelope. */
    private static Res imageError(String code, String message) {
        Res res = Res.json(AccountEndpoints.map("code", code, "message", message));
        res.status = 400;
        return res;
    }

    /** A zip with the module's JS bundle. */
    static byte[] bundle(String module) throws IOException {
        String js = "// React Native bundle \"" + module + "\" from the backend replacement\n"
                + "require('react-native').AppRegistry.registerComponent('" + module + "', function () {\n"
                + "  return function () { return null; };\n});\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("index.android.bundle");
            e.setTime(0); // the same module gives the same bytes, so the same ETag
            zip.putNextEntry(e);
            zip.write(js.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /**
     * The parts of a multipart/form-data body: part name -> bytes; text parts also go to fields
     * (name -> text), and a part's file name to fields as "filename:" + name.
     */
    static Map<String, byte[]> multipart(Req r, Map<String, String> fields) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = r.type.indexOf("boundary=");
        if (!r.type.toLowerCase().startsWith("multipart/form-data") || b < 0) {
            return parts;
        }
        String boundary = "--" + r.type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // Latin-1 keeps one char a byte, so the bytes come back unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            String data = part.substring(end + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, bytes);
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                fields.put("filename:" + name, fileName);
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static String attribute(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    static String hash(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
