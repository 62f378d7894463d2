/* Stand-in for the app's server: start-up data (gifts, jobs, labels, offline seconds, charge stages, external page
 * URLs, the feature switches) and the external pages themselves as plain HTML. Recharge credits nothing. */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class StartupRoutes {

    private static final Map<String, String> PAGES = Map.of(
            "agreement", "用户协议|本应用为视频社交服务。注册即表示您同意遵守平台规则，文明交流。",
            "privacy", "隐私政策|我们仅在提供服务所需的范围内使用您的手机号、头像与资料。",
            "recharge", "充值|本服务暂不提供在线充值，余额不会因本页面而变化。",
            "wallet", "我的钱包|余额与收益以应用内显示为准。",
            "slices", "首充优惠|本服务暂不提供在线充值。");

    private StartupRoutes() {
    }

    static void register(StubServer s) {
        Db.Seed seed = s.db.seed;
        s.on(r -> StubServer.ok(StubServer.map("giftInfo", seed.gifts, "jobInfo", seed.jobs, "labelInfo", seed.labels,
                "visitPath", s.visitPath(), "featureSwitch", seed.featureSwitch)), "app/api/basic/basicInfo");
        s.on(r -> StubServer.ok(StubServer.map("jobInfo", seed.jobs)), "app/api/info/jobList");
        s.on(r -> StubServer.ok(StubServer.map("labelInfo", seed.labels)), "app/api/info/labelList");
        s.on(r -> StubServer.ok(StubServer.map("offLineSeconds", seed.offLineSeconds)), "app/api/basic/offlineSeconds");
        s.on(r -> StubServer.ok(StubServer.map("tariffStageInfo", seed.chargeStages)), "app/api/basic/chargeStage");
        s.on(r -> StubServer.ok(StubServer.map("agreement", s.baseUrl() + "pages/agreement",
                "privacy", s.baseUrl() + "pages/privacy", "waet", s.baseUrl() + "pages/recharge",
                "yzlj", s.baseUrl() + "pages/wallet", "firstSc", s.baseUrl() + "pages/slices")), "app/api/basic/external");

        // The pages, also at the root paths of the app's built-in defaults (UserManager.getExternalEntity).
        StubServer.Handler pages = r -> {
            String page = PAGES.get(r.path.substring(r.path.lastIndexOf('/') + 1));
            if (page == null) return new StubServer.Raw(404, "text/plain", "not found".getBytes());
            String[] t = page.split("\\|");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t[0] + "</title></head><body><h3>"
                    + t[0] + "</h3><p>" + t[1] + "</p></body></html>";
            return new StubServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        };
        s.under("pages/", pages);
        s.on(pages, "agreement", "privacy", "recharge", "slices");
    }
}
