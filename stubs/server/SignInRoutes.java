/* Stand-in for the app's server: sign-in. SMS codes (issued and checked, "204" + captcha image when a phone asks
 * again within CAPTCHA_WINDOW_MS), login by phone code, by one-click token ("jv:<phone>", from the JVerification
 * stand-in), by WeChat code ("wx:<openid>"); "201" + registerId for unknown accounts; random nickname; register. */
package server;

import java.util.Base64;
import java.util.List;
import java.util.Map;

final class SignInRoutes {

    static final long CAPTCHA_WINDOW_MS = 5 * 60_000L;
    static final long CODE_VALID_MS = 10 * 60_000L;

    private SignInRoutes() {
    }

    static void register(StubServer s) {
        Db db = s.db;

        s.on(r -> {
            String phone = r.str("phone"), captcha = r.str("captchaCode");
            if (phone == null || !phone.matches("1\\d{10}")) throw new StubServer.Fail("400", "请输入正确的手机号");
            Db.Sms sms = db.sms.computeIfAbsent(phone, p -> new Db.Sms());
            boolean again = System.currentTimeMillis() - sms.sentAt < CAPTCHA_WINDOW_MS;
            if (again && captcha != null && !captcha.isEmpty() && sms.captcha != null) {
                if (!captcha.equals(sms.captcha)) {
                    sms.captcha = null;
                    throw new StubServer.Fail("400", "图形验证码错误");
                }
            } else if (again) {
                sms.captcha = String.format("%04d", db.random.nextInt(10000));
                return StubServer.answer("204", "请输入图形验证码",
                        StubServer.map("captchaCode", Base64.getEncoder().encodeToString(Png.digits(sms.captcha))));
            }
            sms.captcha = null;
            sms.code = String.format("%06d", db.random.nextInt(1_000_000));
            sms.sentAt = System.currentTimeMillis();
            return StubServer.answer("200", "发送成功", null);
        }, "app/api/user/sendVerificationCode");

        s.on(r -> {
            String phone = r.str("phone");
            Db.Sms sms = db.sms.get(phone);
            if (sms == null || sms.code == null || System.currentTimeMillis() - sms.sentAt > CODE_VALID_MS) {
                throw new StubServer.Fail("400", "请先获取验证码");
            }
            if (!sms.code.equals(r.str("phoneCode"))) throw new StubServer.Fail("400", "验证码错误");
            sms.code = null;
            return signIn(db, db.userByPhone(phone), phone, null, r);
        }, "app/api/user/loginByPhoneCodeV2", "app/api/user/loginByPhoneCode");

        s.on(r -> {
            String token = r.str("loginToken");
            if (token == null || !token.matches("jv:1\\d{10}")) throw new StubServer.Fail("400", "一键登录失败，请使用验证码登录");
            String phone = token.substring(3);
            return signIn(db, db.userByPhone(phone), phone, null, r);
        }, "app/api/user/loginByTokenV2", "app/api/user/loginByToken");

        s.on(r -> {
            String code = r.str("code");
            if (code == null || !code.startsWith("wx:") || code.length() == 3) throw new StubServer.Fail("400", "微信授权失败");
            String openId = code.substring(3);
            return signIn(db, db.userByOpenId(openId), null, openId, r);
        }, "app/api/user/loginByOpenIdV2", "app/api/user/loginByOpenId");

        s.on(r -> StubServer.ok(StubServer.map("userName", nickname(db, "0".equals(r.str("sex")) ? "0" : "1"))),
                "app/api/user/getRandomNickname");

        s.on(r -> {
            Db.Pending p = db.pending.get(r.str("registerId"));
            if (p == null) throw new StubServer.Fail("400", "注册信息已失效，请重新登录");
            String name = r.str("userName") == null ? "" : r.str("userName").trim();
            if (name.isEmpty() || name.length() > 12) throw new StubServer.Fail("400", "请输入1-12个字的昵称");
            if (!"0".equals(r.str("sex")) && !"1".equals(r.str("sex"))) throw new StubServer.Fail("400", "请选择性别");
            if (p.phone != null && db.userByPhone(p.phone) != null || p.openId != null && db.userByOpenId(p.openId) != null) {
                throw new StubServer.Fail("400", "该账号已注册");
            }
            db.pending.remove(r.str("registerId"));
            Db.User u = new Db.User();
            u.phone = p.phone;
            u.openId = p.openId;
            u.userName = name;
            u.sex = r.str("sex");
            u.headImage = r.str("headImage") == null ? "" : r.str("headImage");
            u.getuiCid = r.str("getuiCid");
            u.channelId = r.str("channelId");
            u.channelCode = r.str("channelCode");
            db.add(u);
            return StubServer.answer("200", "注册成功", db.signedIn(u));
        }, "app/api/user/registerV2", "app/api/user/register");
    }

    /** "200" with the session for a known account, else "201" with a registerId for the complete-information step. */
    private static Map<String, Object> signIn(Db db, Db.User u, String phone, String openId, StubServer.Req r) {
        if (u != null) {
            if (r.str("getuiCid") != null) u.getuiCid = r.str("getuiCid");
            return StubServer.answer("200", "登录成功", db.signedIn(u));
        }
        Db.Pending p = new Db.Pending();
        p.phone = phone;
        p.openId = openId;
        String registerId = db.hex(12);
        db.pending.put(registerId, p);
        return StubServer.answer("201", "请完善资料", StubServer.map("registerId", registerId, "phone", phone,
                "openId", openId, "userName", nickname(db, "1")));
    }

    /** A nickname from the seed's list for the sex, one no user has yet when possible. */
    private static String nickname(Db db, String sex) {
        List<String> names = db.seed.nicknames.get(sex);
        for (int i = 0; i < names.size() * 2; i++) {
            String n = names.get(db.random.nextInt(names.size()));
            if (db.users.values().stream().noneMatch(u -> n.equals(u.userName))) return n;
        }
        return names.get(0) + (db.users.size() + 1);
    }
}
