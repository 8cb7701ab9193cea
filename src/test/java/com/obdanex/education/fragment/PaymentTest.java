package com.obdanex.education.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Message;

import com.obdanex.education.TestSupport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeChat pay (code 20) and Alipay (code 21) from every page that sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private List<PageBridgeTest.Screen> screens;

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        screens = PageBridgeTest.screens();
    }

    @Test
    public void weChatPayToastsWhenWeChatIsMissingElseSendsThePayRequest() throws Exception {
        // The same order goes in twice per screen: once before iwxapi is replaced, once after. The
        // numeric timestamp 1700000000 in the JSON is expected back as the string "1700000000" in
        // PayReq.timeStamp.
        String order = "{\"code\":20,\"data\":{\"appid\":\"wxA\",\"partnerid\":\"P1\",\"prepayid\":\"PP9\","
                + "\"package\":\"Sign=WXPay\",\"nonceStr\":\"n0\",\"timestamp\":1700000000,\"sign\":\"S1\"}}";
        for (PageBridgeTest.Screen screen : screens) {
            ShadowToast.reset();
            TestSupport.page(screen.webView, order);
            assertEquals("您没有安装微信，请安装微信后再进行支付或选择其他支付方式", ShadowToast.getTextOfLatestToast());

            List<BaseReq> sent = new ArrayList<>();
            TestSupport.setField(screen.owner, "iwxapi", TestSupport.installedWeChat(sent));
            TestSupport.page(screen.webView, order);
            PayReq pay = (PayReq) sent.get(0);
            assertEquals("wxA", pay.appId);
            assertEquals("P1", pay.partnerId);
            assertEquals("PP9", pay.prepayId);
            assertEquals("Sign=WXPay", pay.packageValue);
            assertEquals("n0", pay.nonceStr);
            assertEquals("1700000000", pay.timeStamp);
            assertEquals("S1", pay.sign);
        }
    }

    @Test
    public void alipayOrderGoesToPayTaskAndItsAnswerToAToast() throws Exception {
        for (PageBridgeTest.Screen screen : screens) {
            ShadowToast.reset();
            TestSupport.page(screen.webView, "{\"code\":21,\"data\":\"app_id=2021&biz_content=order-1&sign=abc\"}");
            // no Alipay here: PayTask answers unpaid
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void payResultStatusesGiveTheirToasts() throws Exception {
        // Each row pairs a resultStatus with the exact toast that status must give.
        String[][] outcomes = {{"9000", "支付成功"},
                {"8000", "正在处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态"},
                {"6001", "支付失败!"}};
        for (PageBridgeTest.Screen screen : screens) {
            Handler handler = TestSupport.field(screen.owner, "handler");
            for (String[] outcome : outcomes) {
                Map<String, String> answer = new HashMap<>();
                answer.put("resultStatus", outcome[0]);
                answer.put("result", "{}");
                answer.put("memo", "");
                // Message what 1 with the result map as obj is the shape the owner's handler reads
                // a pay answer in. idle lets the looper deliver it before the toast is read.
                Message message = handler.obtainMessage(1, answer);
                message.sendToTarget();
                TestSupport.idle();
                assertEquals(outcome[1], ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
