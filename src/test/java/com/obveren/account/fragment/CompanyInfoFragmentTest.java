/*
 * Tests the company info form, hosted in FragmentHostActivity, against the test backend. setUp
 * logs in a fresh account by storing its session token. The helpers fill the form through its own
 * pickers: choose opens a MultiSelectDialog and clicks items by text, and chooseAddress walks the
 * province, city and district lists of an AddressPickerDialog. The tests check five cases: a new
 * company is created; a form with a missing field sends nothing; an existing company sends only
 * its changed parts (company_info, contact_info) and closes after both answers; a failed part is
 * reported and sent again on the retry; the area list is kept while its tag stays current.
 * backend.served() lists requests as "METHOD path" strings, used to count and name what went out.
 */
package com.obveren.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obveren.account.R;
import com.obveren.account.http.api.CompanyApi;
import com.obveren.account.http.model.AccountCompanyModel;
import com.obveren.account.widget.AddressPickerDialog;
import com.obveren.account.widget.MultiSelectDialog;
import com.obveren.base.TestConfig;
import com.obveren.base.common.base.FragmentHostActivity;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.TestHttp;
import com.obveren.core.http.HttpClientHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import io.prinevel.cube.utils.http.HttpInitializer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoFragmentTest {
    private BackendServer backend;
    private Context app;
    private String phone;

    @Before
    public void setUp() {
        app = TestConfig.reset();
        backend = TestConfig.backend();
        if (HttpClientHolder.getClient() == null) {
            HttpInitializer.initialize();
        }
        // Eleven digits, made the same way as AccountUi.newPhone with the prefix "137".
        phone = String.format("137%08d", System.nanoTime() % 100000000L);
        backend.addAccount(phone, "pass1234");
        // Storing the token and account name directly means the form's calls are made as a
        // logged-in user without going through the login screen.
        UserConfig.setUserToken(backend.sessionToken(phone));
        UserConfig.setLoginAcctName(phone);
    }

    private FragmentActivity open(AccountCompanyModel model) {
        Fragment f = CompanyInfoFragment.newInstance(model);
        // A null model opens an empty form whose submit creates the company; a model read back
        // from the server opens the edit form.
        return Robolectric.buildActivity(FragmentHostActivity.class, FragmentHostActivity.createIntent(app, f)).setup().get();
    }

    private static void type(Activity act, int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /** Clicks the item with that text once the list holds it. */
    private static void pick(final ListView list, String text) throws Exception {
        // Items can arrive asynchronously, for example the area list from the server. Once the
        // text is there, its position is looked up again, because await does not keep the lambda's
        // result.
        TestHttp.await(() -> position(list, text) >= 0);
        int i = position(list, text);
        // performItemClick needs an item view; getView(i, null, list) builds a fresh one, and the
        // position also serves as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void choose(Activity act, int id, String... items) throws Exception {
        act.findViewById(id).performClick();
        // The latest dialog is the one the click just opened.
        MultiSelectDialog dialog = (MultiSelectDialog) ShadowDialog.getLatestDialog();
        for (String item : items) {
            pick((ListView) dialog.findViewById(R.id.accountMultiSelectList), item);
        }
        dialog.findViewById(R.id.accountMultiSelectOk).performClick();
        // OK must close the dialog, so a later choose does not pick from a stale one.
        assertFalse(dialog.isShowing());
    }

    private static void chooseAddress(FragmentActivity act, String... names) throws Exception {
        act.findViewById(R.id.companyTvAddress).performClick();
        // The click adds the picker fragment in a transaction; running it now makes the fragment
        // appear in getFragments.
        act.getSupportFragmentManager().executePendingTransactions();
        AddressPickerDialog dialog = null;
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressPickerDialog) {
                dialog = (AddressPickerDialog) f;
            }
        }
        // The i-th name is picked in the i-th list, so fewer names stop at an earlier level.
        int[] lists = {R.id.accountAddressProvince, R.id.accountAddressCity, R.id.accountAddressDistrict};
        for (int i = 0; i < names.length; i++) {
            pick((ListView) dialog.getView().findViewById(lists[i]), names[i]);
        }
        act.getSupportFragmentManager().executePendingTransactions();
        // After the last pick the picker removes itself; running the pending transactions makes
        // that visible to isAdded.
        assertFalse(dialog.isAdded());
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void fill(FragmentActivity act, boolean withDetail) throws Exception {
        type(act, R.id.companyEditName, "示例公司");
        // Two types are picked here: the field shows them joined by "/", and the server saves them
        // as a two-item list.
        choose(act, R.id.companyTvType, "办公用品", "电子产品");
        type(act, R.id.companyEditCall, "075512345678");
        chooseAddress(act, "广东省", "深圳市", "南山区");
        // With withDetail false the detailed address stays empty, which
        // aFormWithAMissingFieldIsNotSent depends on.
        if (withDetail) {
            type(act, R.id.companyEditDetailAddress, "科技园1号");
        }
        type(act, R.id.companyEditContanct, "张三");
        choose(act, R.id.companyTvDepartment, "采购部");
    }

    @Test
    public void fillTheFormWithThePickersAndSubmitCreatesTheCompany() throws Exception {
        final FragmentActivity act = open(null);
        fill(act, true);
        assertEquals("办公用品/电子产品", text(act, R.id.companyTvType));
        // The address field shows the three picked names joined by single spaces.
        assertEquals("广东省 深圳市 南山区", text(act, R.id.companyTvAddress));
        assertEquals("采购部", text(act, R.id.companyTvDepartment));
        act.findViewById(R.id.companySubmit).performClick();
        // The activity finishing shows that the server answered and the screen closed.
        TestHttp.await(act::isFinishing);
        assertEquals("企业会员升级成功", ShadowToast.getTextOfLatestToast());
        // Reading the company back from the backend checks what was saved, not just what the form
        // showed.
        AccountCompanyModel saved = CompanyApi.getCompanyDetail().blockingFirst();
        assertEquals("示例公司", saved.companyName);
        assertEquals("[办公用品, 电子产品]", saved.procurementType.toString());
        assertEquals("南山区", saved.companyLocationDistrict);
        assertEquals("科技园1号", saved.companyLocationAddress);
        assertEquals("采购部", saved.departmentOfContact);
    }

    @Test
    public void aFormWithAMissingFieldIsNotSent() throws Exception {
        FragmentActivity act = open(null);
        fill(act, false);
        // The request count taken before the submit must be unchanged afterwards, which proves the
        // form's own check stopped the send.
        int sent = backend.served().size();
        act.findViewById(R.id.companySubmit).performClick();
        // Idling the main looper runs the work the click posted before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, backend.served().size());
        assertFalse(act.isFinishing());
    }

    @Test
    public void anExistingCompanySendsOnlyTheChangedPartsAndClosesWhenBothAreDone() throws Exception {
        FragmentActivity first = open(null);
        fill(first, true);
        first.findViewById(R.id.companySubmit).performClick();
        // The first screen creates the company, so the screens that follow open in edit mode.
        TestHttp.await(first::isFinishing);

        // only the contact part changed
        final FragmentActivity act = open(CompanyApi.getCompanyDetail().blockingFirst());
        // In edit mode the submit button is labelled differently from the create form.
        assertEquals("完成", text(act, R.id.companySubmit));
        assertEquals("广东省 深圳市 南山区", text(act, R.id.companyTvAddress));
        int before = backend.served().size();
        type(act, R.id.companyEditContanct, "李四");
        act.findViewById(R.id.companySubmit).performClick();
        TestHttp.await(act::isFinishing);
        // Only the contact part changed, so exactly one request went out after the count.
        assertEquals("[PUT company/contact_info]", backend.served().subList(before, backend.served().size()).toString());
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());

        // both parts changed: both go out, the screen closes after the second answer
        final FragmentActivity both = open(CompanyApi.getCompanyDetail().blockingFirst());
        before = backend.served().size();
        chooseAddress(both, "浙江省", "杭州市", "西湖区");
        choose(both, R.id.companyTvDepartment, "财务部");
        both.findViewById(R.id.companySubmit).performClick();
        TestHttp.await(both::isFinishing);
        // containsAll ignores order, because both parts go out and either can be served first.
        assertTrue(backend.served().subList(before, backend.served().size()).containsAll(
                java.util.Arrays.asList("PUT company/company_info", "PUT company/contact_info")));
        AccountCompanyModel saved = CompanyApi.getCompanyDetail().blockingFirst();
        assertEquals("李四", saved.contact);
        assertEquals("财务部", saved.departmentOfContact);
        assertEquals("西湖区", saved.companyLocationDistrict);
        assertEquals("示例公司", saved.companyName);
    }

    @Test
    public void aFailedPartIsToldAndAnEditOfTheSavedPartIsSentOnTheRetry() throws Exception {
        FragmentActivity first = open(null);
        fill(first, true);
        first.findViewById(R.id.companySubmit).performClick();
        TestHttp.await(first::isFinishing);

        // the company part fails (a blank address) and answers first, the contact part succeeds
        final FragmentActivity act = open(CompanyApi.getCompanyDetail().blockingFirst());
        // A single space gets past the form's check, which stopped the empty field in
        // aFormWithAMissingFieldIsNotSent, so the request goes out and the server fails the
        // company part.
        type(act, R.id.companyEditDetailAddress, " ");
        type(act, R.id.companyEditContanct, "李四");
        // The io scheduler is replaced with a single thread, so the two requests run one after the
        // other and the company part answers first. The handler is reset in finally, so other
        // tests keep the normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.single());
        try {
            act.findViewById(R.id.companySubmit).performClick();
            TestHttp.await(() -> "缺少companyLocationAddress".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // The contact part was saved even though the company part failed.
        assertEquals("李四", CompanyApi.getCompanyDetail().blockingFirst().contact);
        // The screen stays open so the user can correct the field.
        assertFalse(act.isFinishing());

        // the retry carries the fixed address and the saved contact part's new edit
        type(act, R.id.companyEditDetailAddress, "科技园2号");
        type(act, R.id.companyEditContanct, "王五");
        // The retry must send the fixed address and also the contact edit made after the contact
        // part was saved.
        act.findViewById(R.id.companySubmit).performClick();
        TestHttp.await(act::isFinishing);
        AccountCompanyModel saved = CompanyApi.getCompanyDetail().blockingFirst();
        assertEquals("科技园2号", saved.companyLocationAddress);
        assertEquals("王五", saved.contact);
    }

    @Test
    public void theAreaListIsKeptWhileItsTagIsCurrent() throws Exception {
        FragmentActivity act = open(null);
        chooseAddress(act, "北京市", "北京市", "东城区");
        // The tag is stored once the area list has been downloaded the first time.
        String tag = AppConfig.getAreaTag();
        assertFalse(tag.isEmpty());
        // the server now answers only the tag; the kept list is shown
        int before = backend.served().size();
        chooseAddress(act, "上海市", "上海市", "浦东新区");
        // The area request is still made, but the tag stays the same and the address still shows,
        // so the kept list served these picks.
        assertTrue(backend.served().subList(before, backend.served().size()).contains("GET user/addr/area"));
        assertEquals("上海市 上海市 浦东新区", text(act, R.id.companyTvAddress));
        assertEquals(tag, AppConfig.getAreaTag());
    }
}
