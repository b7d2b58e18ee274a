/*
 * Robolectric tests of the visitor contact page and its VisitorAdapter. The first test renders
 * adapter rows directly to check the name fallback, distance text, sex icon and section header,
 * then binds one row view to two kinds of item in turn, then checks the GoldToast text. The other
 * tests store a square, a scene and three people for user u-1 and build VisitorActivity with no
 * active network, so the page lists from the database. From there they either go online against
 * BackendServer with a location fix, or drive the side bar, item clicks and an offline reload.
 */
package com.jh.market.contact;

import static com.jh.market.contact.VisitorExample.fix;
import static com.jh.market.contact.VisitorExample.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.market.R;
import com.jh.market.contact.VisitorExample.VisitorActivity;
import com.jh.market.contact.adapter.VisitorAdapter;
import com.jh.market.contact.view.GoldToast;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VisitorContactViewTest {
    /**
     * Scene type that every person built by person() carries; adapters are built for it and the
     * contact store is queried with it.
     */
    static final String NEAR = "1920af7d-2aae-416c-a5e7-bcd108f91455";

    /**
     * The userAccount comes through Gson parsing and the other shown fields are set directly; name
     * and account may be empty or null to exercise the adapter's fallbacks.
     */
    static ContactDTO person(String id, String name, String account, String sex, int distance) {
        ContactDTO c = GsonUtil.parseMessage("{\"userAccount\":\"" + account + "\"}", ContactDTO.class); // as the services give it
        c.setUserid(id);
        c.setName(name);
        c.setSex(sex);
        c.setDistance(distance);
        c.setSceneType(NEAR);
        return c;
    }

    /**
     * Gives "-" when the view is hidden, so a hidden field and an empty text differ in the
     * expected strings.
     */
    static String text(View row, int id) {
        View v = row.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
    }

    /** name|distance|sex icon|section header of each adapter row. */
    static String adapterRows(VisitorAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView inflates each row fresh, so no state from an earlier row leaks
            // into the string.
            View row = adapter.getView(i, null, null);
            ImageView sex = (ImageView) row.findViewById(R.id.iv_sex);
            // The shadow reports which drawable resource the icon was created from; 0 marks a
            // hidden icon and maps to "-" below.
            int icon = sex.getVisibility() == View.VISIBLE ? shadowOf(sex.getDrawable()).getCreatedFromResId() : 0;
            sb.append(text(row, R.id.tv_name)).append('|').append(text(row, R.id.tv_location)).append('|')
                    .append(icon == R.drawable.cc_ic_male ? "m" : icon == R.drawable.cc_ic_female ? "f" : "-")
                    .append('|').append(row.findViewById(R.id.tag).getVisibility() == View.VISIBLE
                            ? text(row, R.id.tv_tag) : "-").append('\n');
        }
        return sb.toString();
    }

    @Test
    public void adapterRowsAndGoldToast() {
        Context context = RuntimeEnvironment.getApplication();
        VisitorAdapter adapter = new VisitorAdapter(context, NEAR);
        // Given out of distance order: b at 80 m, c at 999 m, a at 2500 m.
        adapter.notifyAddData(Arrays.asList(person("a", "", "acct-a", "男", 2500),
                person("b", null, "", "女", 80), person("c", "王五", "acct-c", "", 999)));
        // Rows come back nearest first. b has neither name nor account and shows the anonymous
        // label, while a's empty name falls back to its account. 999 stays in metres, but 2500
        // shows as 2 km with no fraction. The male and female values pick the two icons, an empty
        // sex hides the icon, and only the first row shows the section header.
        assertEquals("匿名用户|80米|f|附近的人\n王五|999米|-|-\nacct-a|2公里|m|-\n", adapterRows(adapter));

        // A recycled row shows only its own kind of picture.
        ContactDTO square = person("sq", "书友群", "", "", 0);
        // A scene type other than NEAR makes this item render as a different kind of row.
        square.setSceneType("squareid");
        VisitorAdapter mixed = new VisitorAdapter(context, NEAR);
        mixed.notifyAddData(Arrays.asList(square, person("d", "赵六", "", "", 10)));
        // The adapter may reorder items, so the square's position is looked up; 1 - own is then
        // the person's position.
        int own = mixed.getList().indexOf(square);
        // The person's row is inflated first and then rebound in place, as a ListView does with a
        // recycled view.
        View row = mixed.getView(1 - own, null, null);
        ImageView header = (ImageView) row.findViewById(R.id.iv_header);
        mixed.getView(own, row, null);
        // Binding the square must not keep the drawable the person row set on the header image.
        assertEquals(null, header.getDrawable());
        // Rebinding the person must in turn leave no background from the square row.
        mixed.getView(1 - own, row, null);
        assertEquals(null, header.getBackground());

        // The shown toast's goldnum_tv reads "+" followed by the count, zero included.
        GoldToast.getInstance(context).setGoldNum(5).show();
        assertEquals("+5", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.goldnum_tv)).getText());
        GoldToast.getInstance(context).setGoldNum(0).show();
        assertEquals("+0", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.goldnum_tv)).getText());
    }

    /** Stored: one square, one service scene and three people of u-1; the page made without network. */
    static VisitorActivity storedPageOffline() {
        // Login comes first, so the page built below runs as u-1, the user the rows are stored
        // under.
        ContextDTO.login("u-1");
        SquareDTO square = new SquareDTO();
        square.setUserId("u-1");
        square.setSquareId("sq-books");
        SquareDBHelper.getInstance().addAllSquare(Collections.singletonList(square));
        SceneDTO scene = new SceneDTO();
        scene.setSceneType("s-1");
        scene.setSceneName("售前客服");
        SceneDBHelper.getInstance().insertAllAndClearDB(Collections.singletonList(scene));
        ContactDBHelper.getInstance().insertAll("u-1", Arrays.asList(person("p-1", "张三", "", "男", 1500),
                person("p-2", "李四", "", "女", 30), person("p-3", "Anna", "", "", 700)));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the page lists only what is stored and shows the no-network
        // toast, as the next test asserts.
        shadowOf(cm).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(VisitorActivity.class).setup().get();
    }

    @Test
    public void pageFromStoreThenFromStandIn() {
        VisitorActivity activity = storedPageOffline();
        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two header rows, the group and the stored scene, come before the people, who are sorted
        // nearest first: 30 m, 700 m, then 1500 m shown as 1 km.
        assertEquals("群组\n售前客服\n附近的人  李四  30米\nAnna  700米\n张三  1公里\n", rows(list));
        assertEquals(activity.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());

        // The server starts before the network comes up, so the next load can reach it.
        BackendServer.start();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Counts calls of the home-menu callback, which the asserts below use as the sign that a
        // load has ended.
        int[] menus = new int[1];
        activity.page.setHomeMenu(() -> menus[0]++);
        activity.page.loadingData();
        TestSupport.await(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // no location fix
        // The first load reaches the callback only after ten seconds of main-looper time pass
        // without a position.
        TestSupport.await(() -> menus[0] > 0);
        // A second load, this time answered by the position fix below.
        activity.page.loadingData();
        TestSupport.await(() -> true);
        fix(39.13, 117.19);
        TestSupport.await(() -> menus[0] > 1);
        TestSupport.await(() -> true);
        // Exactly one callback per loadingData call.
        assertEquals(2, menus[0]);
        // u-1 asked and is left out; the nameless u-3 is nearest.
        assertEquals("群组\n客服\n附近的人  手机网友  863米\n韩梅梅  106公里\n", rows(list));
        // The store now holds the service's people for u-1 under NEAR, nearest first, in place of
        // the three stored before.
        assertEquals("手机网友", ContactDBHelper.getInstance().getListInfo("u-1", NEAR, 0, 10).get(0).getName());
        assertEquals(2, ContactDBHelper.getInstance().getListInfo("u-1", NEAR, 0, 10).size());
        // Scenes and squares from the service are stored too, two of each.
        assertEquals(2, SceneDBHelper.getInstance().getAllScenes().size());
        assertEquals(2, SquareDBHelper.getInstance().getAllSquare("u-1").size());
    }

    @Test
    public void sideBarTapsAndRefreshWithoutNetwork() {
        VisitorActivity activity = storedPageOffline();
        ListView list = activity.findViewById(R.id.list_view);
        View sideBar = activity.findViewById(R.id.sidebar);
        // entries: top, A..Z, #; "Z" (张三, the farthest) is entry 26
        touch(sideBar, 26);
        // Position 4: the two header rows, then p-2 and p-3 before p-1, the farthest.
        assertEquals(2 + 2, list.getSelectedItemPosition());
        touch(sideBar, 0);
        assertEquals(0, list.getSelectedItemPosition());

        // Position 2 is the first person row, p-2, the nearest.
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("李四", ((ContactDTO) intent.getSerializableExtra("ContactDTO")).getName());
        // The detail screen receives the contact itself and the page's scene type.
        assertEquals(NEAR, intent.getStringExtra("scene_type"));

        SquareDBHelper.getInstance().delAll("u-1");
        // With no square stored, the reread group row falls back to the app's own id as its square
        // id.
        activity.page.getSquareListFromCache();
        TestSupport.await(() -> true);
        // Header rows come straight from the adapter; row 0 is the group, row 1 the scene.
        list.getAdapter().getView(0, null, list).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppSystem.getInstance().getAppId(), intent.getStringExtra("squareid"));
        list.getAdapter().getView(1, null, list).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerServiceListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("售前客服", intent.getStringExtra("scene_name"));

        int[] menus = new int[1];
        activity.page.setHomeMenu(() -> menus[0]++);
        // Cleared so the toast checked below must come from this offline reload.
        ShadowToast.reset();
        activity.page.loadingData();
        TestSupport.await(() -> true);
        // Offline, the load still ends with exactly one callback.
        assertEquals(1, menus[0]);
        assertEquals(activity.getString(R.string.str_no_network), ShadowToast.getTextOfLatestToast());
    }

    static void touch(View sideBar, int entry) {
        // The side bar is split into 28 equal entries, and y is the middle of the given one; entry
        // 26, for example, sits at 26.5/28 of the height.
        float y = (entry + 0.5f) * sideBar.getHeight() / 28;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at x = 5.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        TestSupport.await(() -> true);
    }
}
