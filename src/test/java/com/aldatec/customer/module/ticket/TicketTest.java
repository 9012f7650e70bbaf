/*
 * Exercises the bus-ticket screens against the test backend: the timetable, the buy screen with
 * ticket count and total, ordering with login, name and phone checks, the payment dialog, the
 * detail screen by order number or order id, site info and the user's ticket list. Payment outcome
 * is controlled through PayTask.answerPaidForTest, which the @After method resets to unpaid so a
 * passing payment never carries into the next test. Helpers fetch ticket-list rows, fill in the
 * order form and read the latest dialog's view.
 */
package com.aldatec.customer.module.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.aldatec.customer.R;
import com.aldatec.customer.ScreenTestBase;
import com.aldatec.customer.entity.SiteDetail;
import com.aldatec.customer.ui.activity.LoginActivity;
import com.aldatec.customer.utils.AppSharePreferenceMgr;
import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TicketTest extends ScreenTestBase {

    @After
    public void unpaid() {
        PayTask.answerPaidForTest(false);
    }

    /**
     * Rows come from the adapter position's view holder. That is null for a position not laid out,
     * so this throws NullPointerException for rows off screen.
     */
    private static View row(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.rv_ticket)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv_ticket)).getAdapter().getItemCount();
    }


    /**
     * Opens the buy screen for one line (midWayId) on one departure record (scheduleRecordId).
     */
    private TicketBuyActivity buy(long midWayId, long recordId) {
        Bundle extras = new Bundle();
        extras.putLong("midWayId", midWayId);
        extras.putLong("scheduleRecordId", recordId);
        return start(TicketBuyActivity.class, extras);
    }

    /**
     * Fills in name and phone, then presses buy, so each call re-runs validation with the new
     * values.
     */
    private void order(TicketBuyActivity a, String name, String phone) {
        ((EditText) a.findViewById(R.id.edt_user_name)).setText(name);
        ((EditText) a.findViewById(R.id.edt_user_phone)).setText(phone);
        click(a, R.id.btn_buy);
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void timetableListsDatesWithTheirLinesAndOpensALine() {
        TicketActivity activity = start(TicketActivity.class);
        assertEquals(Arrays.asList("2030-06-01"), texts(row(activity, 0)));
        assertEquals(Arrays.asList("08:30", "城东客运站 → 机场", "¥25.5", "余5张"), texts(row(activity, 1)));
        assertEquals("2030-06-02", texts(row(activity, 3)).get(0));
        assertEquals(5, rows(activity));
        ((AppBarLayout) activity.findViewById(R.id.app_bar)).setExpanded(false, false);
        settle();
        assertEquals("汽车票", title(activity));
        signIn();
        // Buying on record 102 takes its last seat. After pull-to-refresh, row 2 still shows, now
        // with zero left, and it opens buy with its ids.
        order(buy(2, 102), "王五", "13912345678");
        pull(activity.findViewById(R.id.refreshLayout));
        assertEquals(5, rows(activity));
        assertEquals("余0张", texts(row(activity, 2)).get(3));
        click(row(activity, 2));
        Intent next = nextStarted();
        assertEquals(TicketBuyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getLongExtra("midWayId", 0));
        assertEquals(102, next.getLongExtra("scheduleRecordId", 0));
    }

    @Test
    public void countStaysBetweenOneAndTheRemainingTicketsAndSetsTheTotal() {
        // Record 102 has one seat, so the count can go neither below 1 nor above 1. Each attempt
        // gives its own toast.
        TicketBuyActivity last = buy(2, 102);
        click(last, R.id.iv_reduce);
        assertEquals("至少需要买一张票", toast());
        click(last, R.id.iv_add);
        assertEquals("请确认你需要购买的车票数目", toast());
        TicketBuyActivity activity = buy(1, 101);
        assertEquals(Arrays.asList("2030-06-01  08:30", "城东客运站", "  →  ", "机场", "城东大道88号3号口", "机场T2到达层", "大巴 · 约60分钟"),
                texts(activity.findViewById(R.id.tv_start_time).getRootView()).subList(1, 8));
        assertEquals("剩余5张", text(activity, R.id.tv_residual_number));
        // Record 101 has 5 seats at 25.5. Two clicks take the count from 1 to 3, and the total
        // becomes 3 × 25.5 = 76.5.
        click(activity, R.id.iv_add);
        click(activity, R.id.iv_add);
        assertEquals("3", text(activity, R.id.tv_ticket_amount));
        assertEquals("￥76.5", text(activity, R.id.tv_total_price));
    }

    @Test
    public void buyChecksLoginNameAndPhone() {
        TicketBuyActivity activity = buy(1, 101);
        // Buying while signed out opens login. Once signed in, the checks run in order: name, then
        // phone presence, then a 10-digit phone rejected. An 11-digit phone opens the pay dialog
        // at the unit price.
        click(activity, R.id.btn_buy);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn();
        order(activity, "", "");
        assertEquals("你还没有留下你的大名哦", toast());
        order(activity, "王五", "");
        assertEquals("请输入购票人联系号码", toast());
        order(activity, "王五", "1391234567");
        assertEquals("请输入合法的手机号码", toast());
        order(activity, "王五", "13912345678");
        assertEquals("¥25.50", text(dialog(), R.id.tv_price));
    }

    @Test
    public void placedOrderIsPaidOrOfferedAgain() {
        signIn();
        TicketBuyActivity activity = buy(1, 101);
        // Two tickets make ¥51.00. Confirming without a payment method only toasts, and WeChat
        // payment fails in tests.
        click(activity, R.id.iv_add);
        order(activity, "王五", "13912345678");
        View pay = dialog();
        assertEquals("¥51.00", text(pay, R.id.tv_price));
        click(pay.findViewById(R.id.btn_confirm));
        assertEquals("请选择一种支付方式", toast());
        click(pay.findViewById(R.id.rb_weixin));
        click(pay.findViewById(R.id.btn_confirm));
        assertEquals("支付失败", toast());
        Bundle byNumber = new Bundle();
        byNumber.putString("number", "T900004");
        // The failed payment still created order T900004. Its detail has empty pay-way and code
        // fields, and the ticket list grows to 4.
        TicketDetailActivity unpaid = start(TicketDetailActivity.class, byNumber);
        assertEquals(Arrays.asList("", ""), Arrays.asList(text(unpaid, R.id.tv_payway), text(unpaid, R.id.tv_code)));
        assertEquals(4, rows(start(MyTicketsActivity.class)));

        // Closing the pay dialog raises a retry prompt whose button reopens payment. The same pay
        // view is then reused for Alipay, which fails until PayTask is told to answer paid.
        click(pay.findViewById(R.id.btn_close));
        View again = dialog();
        assertEquals("去支付", text(again, R.id.btn_confirm));
        click(again.findViewById(R.id.btn_confirm));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(pay.findViewById(R.id.rb_alipay));
        click(pay.findViewById(R.id.btn_confirm));
        assertEquals("支付失败", toast());
        PayTask.answerPaidForTest(true);
        click(pay.findViewById(R.id.btn_confirm));
        assertEquals("支付成功", toast());
        assertTrue(activity.isFinishing());
        // A successful payment finishes the buy screen and opens the detail by order number.
        Intent detail = nextStarted();
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T900004", detail.getStringExtra("number"));

        TicketDetailActivity paid = start(TicketDetailActivity.class, detail.getExtras());
        assertTrue(paid.findViewById(R.id.layout_success).isShown());
        assertTrue(paid.findViewById(R.id.layout_code).isShown());
        assertFalse(paid.findViewById(R.id.layout_ticket_status).isShown());
        assertEquals(Arrays.asList("王五", "13912345678", "3座、4座"), Arrays.asList(text(paid, R.id.tv_passenger_name),
                text(paid, R.id.tv_passenger_phone), text(paid, R.id.tv_site_number)));
        assertEquals("支付宝", text(paid, R.id.tv_payway));
        // Two seats are taken, so record 101 drops from 5 to 3. The ticket list reaches 5 rows,
        // with the new order in row 1.
        assertEquals("剩余3张", text(buy(1, 101), R.id.tv_residual_number));
        MyTicketsActivity mine = start(MyTicketsActivity.class);
        assertEquals(5, rows(mine));
        assertEquals(Arrays.asList("城东客运站 → 机场", "2030-06-01  08:30", "待检票", "共2张"), texts(row(mine, 1)));
    }

    @Test
    public void siteRowOpensTheSitesOnceLoaded() {
        // Record 102 has no site data, so the row only toasts. Record 101 passes its two
        // SiteDetail items to the site screen.
        click(buy(2, 102), R.id.layout_site);
        assertEquals("暂无图片信息", toast());
        click(buy(1, 101), R.id.layout_site);
        Intent sites = nextStarted();
        List<SiteDetail> list = sites.getParcelableArrayListExtra("siteInfo");
        assertEquals(2, list.size());
        SiteInfoActivity activity = start(SiteInfoActivity.class, sites.getExtras());
        assertEquals(Arrays.asList("站点信息", "上车地址", "城东大道88号", "下车地址", "机场T2到达层5号门"),
                texts(activity.getWindow().getDecorView()));
    }

    /**
     * fromItem true with an empty number makes the detail load by order id and status, which is
     * how ticket-list rows open it.
     */
    private TicketDetailActivity detail(String orderId, String status) {
        Bundle extras = new Bundle();
        extras.putString("ticketOrderId", orderId);
        extras.putString("ticketStatus", status);
        extras.putString("number", "");
        extras.putBoolean("fromItem", true);
        return start(TicketDetailActivity.class, extras);
    }

    @Test
    public void ticketDetailShowsTheOrderAndThePanelOfItsStatus() throws IOException {
        signIn();
        TicketDetailActivity waiting = detail("9001", "Wait_Check");
        // A ticket waiting to be checked shows its full order, its seats and its grouped code.
        // Only the code panel is visible.
        assertEquals(Arrays.asList("2030-06-01  08:30", "张三", "13800000001", "2030-05-20 10:15:30", "微信支付", "¥51.00", "共2张",
                "1座、2座", "5820  3716"), Arrays.asList(text(waiting, R.id.tv_start_time), text(waiting, R.id.tv_passenger_name),
                text(waiting, R.id.tv_passenger_phone), text(waiting, R.id.tv_order_time), text(waiting, R.id.tv_payway),
                text(waiting, R.id.tv_order_total), text(waiting, R.id.tv_amount), text(waiting, R.id.tv_site_number),
                text(waiting, R.id.tv_code)));
        assertTrue(waiting.findViewById(R.id.layout_code).isShown());
        assertFalse(waiting.findViewById(R.id.layout_ticket_status).isShown());
        assertFalse(waiting.findViewById(R.id.layout_success).isShown());
        click(waiting, R.id.layout_site);
        assertEquals("下车地址", ((SiteDetail) nextStarted().getParcelableArrayListExtra("siteInfo").get(0)).getLabel());

        // Used and refunded tickets hide the code and show their status text instead.
        for (String[] c : new String[][]{{"9002", "Checked", "已使用"}, {"9003", "Refund", "已退票"}}) {
            TicketDetailActivity done = detail(c[0], c[1]);
            assertFalse(done.findViewById(R.id.layout_code).isShown());
            assertEquals(c[2], text(done, R.id.tv_status));
        }

        // A one-element array lets the handler lambda see each new body. Port 0 picks a free port,
        // and the API is pointed at this server.
        String[] body = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(body[0].getBytes());
            ex.close();
        });
        server.start();
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // Both an empty body and non-JSON HTML must end in the same failure toast. The toasts are
        // reset first so that each check reads only its own run.
        for (String text : new String[]{"", "<html>"}) {
            body[0] = text;
            ShadowToast.reset();
            detail("9001", "Wait_Check");
            assertEquals("请求数据失败", toast());
        }
        server.stop(0);
    }

    @Test
    public void myTicketsListValidThenInvalidAndOpenATicket() {
        signIn();
        MyTicketsActivity activity = start(MyTicketsActivity.class);
        // Valid tickets come first, then a label row, then used and refunded ones. The layout
        // check requires time below route and amount below status.
        assertEquals(Arrays.asList("城东客运站 → 机场", "2030-06-01  08:30", "待检票", "共2张"), texts(row(activity, 0)));
        View first = row(activity, 0);
        assertTrue(first.findViewById(R.id.tv_time).getTop() >= first.findViewById(R.id.tv_route).getBottom());
        assertTrue(first.findViewById(R.id.tv_amount).getTop() >= first.findViewById(R.id.tv_status).getBottom());
        assertEquals(Arrays.asList("未使用"), texts(row(activity, 1)));
        assertEquals("已使用", texts(row(activity, 2)).get(2));
        assertEquals("已退票", texts(row(activity, 3)).get(2));
        pull(activity.findViewById(R.id.refreshLayout));
        assertEquals(4, rows(activity));
        click(row(activity, 0));
        Intent next = nextStarted();
        assertEquals(TicketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("ticketOrderId"));
        assertEquals("Wait_Check", next.getStringExtra("ticketStatus"));
        assertTrue(next.getBooleanExtra("fromItem", false));

        // With an expired token, the refresh fails with a toast and the list keeps 3 rows with the
        // label row first.
        AppSharePreferenceMgr.INSTANCE.put(app(), "tokentest", "expired");
        pull(activity.findViewById(R.id.refreshLayout));
        assertEquals("请求数据失败", toast());
        assertEquals(Arrays.asList("未使用"), texts(row(activity, 0)));
        assertEquals(3, rows(activity));
    }

    @Test
    public void noTicketsShowsTheEmptyHeader() {
        // Account 10002 has no tickets, so the only row is the empty header.
        signIn(10002);
        MyTicketsActivity activity = start(MyTicketsActivity.class);
        assertEquals(Arrays.asList("你还没有购买车票"), texts(row(activity, 0)));
    }
}
