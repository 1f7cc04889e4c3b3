/*
 * Checks two rules that screens rely on: a request whose token the server does not know ends the
 * local session, and a list adapter's row count, footer view and load-more callback follow its
 * head view and loading flags. The first test runs against the shared server, and the second
 * exercises BlackListAdapter directly with no list view attached.
 */
package com.ixrorel.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.app.adapter.BlackListAdapter;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.UserBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.recycler.view.LoadingView;
import com.ixrorel.basic.recycler.view.NoMoreView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the base layer that every screen stands on. */
public class BaseLayerTest extends AppTest {

    @Test
    public void unknownTokenForcesLogout() {
        MemberBean stale = new MemberBean();
        stale.setDisplayId("100001");
        stale.setAccessToken("not-a-token");
        // The member is stored locally only; the server has never issued this token.
        CurrentData.login(stale);
        assertTrue(CurrentData.isLogin());

        // Any task that needs a login will do; following is used here because it carries the
        // token.
        Answer<Integer> answer = call(new MakeFollowTask("100002"));

        assertTrue(answer.result == 1001 || answer.result == 1002);
        assertFalse(CurrentData.isLogin());
        // The session's token has also left the device data that requests send.
        assertTrue(!DeviceBean.getInstance().toString().contains("not-a-token"));
    }

    @Test
    public void adapterFooterAndLoadMoreStates() {
        BlackListAdapter adapter = new BlackListAdapter(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.add(new UserBean(), new UserBean(), new UserBean());
        adapter.setHeadView(new View(parent.getContext()));
        // Three items and the head view make 4 rows.
        assertEquals(4, adapter.getItemCount());

        int[] loads = new int[1];
        adapter.setLoadingListener(() -> loads[0]++);
        adapter.setCanLoading(true);
        // With loading on, a footer row is added after the items at position 4.
        assertEquals(5, adapter.getItemCount());
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, adapter.getItemViewType(4));
        assertTrue(footer.itemView instanceof LoadingView);
        adapter.onBindViewHolder(footer, 4);
        // Binding the footer a second time must not ask again: the listener fires once until
        // loading is switched on anew.
        adapter.onBindViewHolder(footer, 4);
        assertEquals("one load until the page is in", 1, loads[0]);
        adapter.setCanLoading(true);
        // setCanLoading(true) arms the footer again, so the next bind counts a second load.
        adapter.onBindViewHolder(footer, 4);
        assertEquals(2, loads[0]);

        adapter.setCanLoading(false);
        adapter.setCanShowNone(true);
        // With loading off and "none" on, the footer row stays, but its view becomes the no-more
        // view.
        assertEquals(5, adapter.getItemCount());
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(4)).itemView instanceof NoMoreView);
    }
}
