/*
 * Checks two rules under Robolectric against the local server behind SERVER. The first is that the
 * update service downloads only on Wi-Fi and starts no offer screen when the downloaded archive's
 * signatures differ from the installed app's. The second is that the comment-message list, after a
 * pull-to-refresh, pages on to the last comment without showing a row twice. network() swaps the
 * active connection that the update service reads. The list test borrows SettingsTest.row() to lay
 * out the RecyclerView so that its footer row gets bound.
 */
package com.ixrorel.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ixrorel.app.activities.message.CommentMessageActivity;
import com.ixrorel.app.bean.CheckVersionBean;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.network.CheckVersionTask;
import com.ixrorel.app.network.SendCommentTask;
import com.ixrorel.app.network.record.CreakPublishTask;
import com.ixrorel.app.server.CheckVersionService;
import com.ixrorel.basic.recycler.BasicAdapter;
import com.ixrorel.basic.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static com.ixrorel.app.SettingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the update check and the message lists rest on. */
public class SettingsRulesTest extends AppTest {

    /**
     * Puts a connected, available network of the given type (subtype 0) on the shadow
     * ConnectivityManager, replacing whatever was active before.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @Test
    public void updateIsOfferedOnlyOnWifiAndForTheInstalledSignature() {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "zhisheng_new_version.apk");
        network(ConnectivityManager.TYPE_MOBILE);
        // Flags 0 and start id 1. On mobile data the service must leave the file alone, and the
        // settle gives any background work time to show itself before the check that no file
        // exists.
        Robolectric.buildService(CheckVersionService.class).create().startCommand(0, 1);
        settle(500);
        assertEquals(false, apk.exists());

        network(ConnectivityManager.TYPE_WIFI);
        // The installed signature and the archive's signature differ while the package names
        // match, so only the signature comparison can turn the offer down.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        PackageInfo other = new PackageInfo();   // the archive's info, as the platform parser would give it
        other.packageName = app.getPackageName();
        other.signatures = new Signature[]{new Signature(new byte[]{9, 9, 9, 9})};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), other);
        // The server's offer is fetched directly so the wait below ends only when the whole file
        // is there and its MD5 matches, not as soon as a partly written file appears.
        CheckVersionBean offer = call(new CheckVersionTask()).data;
        Robolectric.buildService(CheckVersionService.class).create().startCommand(0, 1);
        waitUntil(() -> apk.exists() && MD5.file(apk.getAbsolutePath()).equals(offer.getMd5Sum()));
        // The extra time lets the service finish its check after the download. No started activity
        // means the mismatched archive was never offered.
        settle(500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageListPagesOnWithoutRepeatsAfterARefresh() throws Exception {
        // Member a owns the creak. The comments are sent after a second member is created, and a
        // is logged in again before the list opens, so the list shows a's messages.
        MemberBean a = newMember();
        CreakPublishTask publish = new CreakPublishTask("0");
        publish.addParams("audioUrl", "http://127.0.0.1:" + SERVER.getPort() + "/files/creak/1.wav");
        publish.addParams("cover", "http://127.0.0.1:" + SERVER.getPort() + "/files/cover/creak-1.png");
        String creak = call(publish).data.getId();
        newMember();
        // Twenty-one comments is one more than the first page of 20, so the second page holds
        // exactly one row. The numbered texts are all distinct, which lets a set find repeats.
        for (int i = 0; i < 21; i++) {
            SendCommentTask comment = new SendCommentTask();
            comment.addParams("contentId", creak);
            comment.addParams("content", "第" + i + "条");
            call(comment);
        }
        CurrentData.login(a);
        CommentMessageActivity comments = Robolectric.buildActivity(CommentMessageActivity.class).setup().get();
        RecyclerView rv = comments.findViewById(R.id.recyclerview);
        BasicAdapter<?, ?> adapter = (BasicAdapter<?, ?>) rv.getAdapter();
        waitUntil(() -> adapter.size() == 20);
        // Scrolling first and then laying out through row() brings position 20 on screen, so its
        // holder is bound and the next page is requested.
        rv.scrollToPosition(20);
        row(rv, 20);   // the footer row asks for the next page
        waitUntil(() -> adapter.size() == 21);

        // mListener is a private field of SwipeRefreshLayout, read through reflection so the
        // refresh runs without simulating touch events.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);   // a pull-to-refresh gesture ends in this listener
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(comments.findViewById(R.id.refresh_layout))).onRefresh();
        // The refresh replaces the list with the first page of 20 again, so the next footer load
        // must again bring exactly the one remaining comment.
        waitUntil(() -> adapter.size() == 20);
        rv.scrollToPosition(20);
        row(rv, 20);
        settle(500);
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < adapter.size(); i++)
            texts.add(((com.ixrorel.app.bean.MessageDetailBean) adapter.getItem(i)).getContent().getText());
        // Twenty-one distinct texts together with 21 rows rule out both a repeated row and a lost
        // one.
        assertEquals(21, texts.size());
        assertEquals(21, adapter.size());
    }
}
