/*
 * Tests the network layer against the local test server. loginByPassword runs LoginByPw with a
 * listener that writes into heard and waits until either slot is filled. The other tests send
 * tasks through AppTest's call and check result codes, or start an upload or download whose
 * listeners fill small arrays that waitUntil polls. Because the login stores the member in
 * CurrentData, tasks sent after it carry the new token, which loginTokenIsCarriedByLaterRequests
 * checks.
 */
package com.ixrorel.app;

import com.ixrorel.app.activities.user.logic.LoginByPw;
import com.ixrorel.app.activities.user.logic.OnLoginResultListner;
import com.ixrorel.app.library.bean.MemberBean;
import com.ixrorel.app.library.bean.OssBean;
import com.ixrorel.app.library.dao.CurrentData;
import com.ixrorel.app.library.network.OssClient;
import com.ixrorel.app.library.network.task.OssDownloadTask;
import com.ixrorel.app.network.user.MakeFollowTask;
import com.ixrorel.basic.net.HttpClient;
import com.ixrorel.basic.net.task.BasicInternalTask;
import com.ixrorel.basic.utils.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.disposables.CompositeDisposable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The network path: signed form tasks, login and its token, upload and download through the stand-in. */
public class NetworkTest extends AppTest {

    /**
     * Slot 0 holds the access token from a successful login and slot 1 the failure message; each
     * test gets a fresh instance, so both start null.
     */
    private final String[] heard = new String[2];

    private void loginByPassword(String password) {
        // The phone number and country code are fixed, so only the password decides between
        // success and failure.
        new LoginByPw().onLoginProcess(new CompositeDisposable(), new OnLoginResultListner() {
            @Override
            public void onLoginSuccess(MemberBean model) {
                // The member is stored before the token is recorded, so once the wait ends, later
                // tasks already see the login.
                CurrentData.login(model);
                heard[0] = model.getAccessToken();
            }

            @Override
            public void onLoginFail(String msg) {
                heard[1] = msg;
            }
        }, null, "13800000002", "86", password);
        // Ends on whichever callback runs first; a login that never answers fails inside
        // waitUntil.
        waitUntil(() -> heard[0] != null || heard[1] != null);
    }

    @Test
    public void wrongPasswordGivesTheServersMessage() {
        // The wrong password must produce a non-empty message from the server, no token, and no
        // stored login.
        loginByPassword("654321");
        assertEquals(null, heard[0]);
        assertTrue(heard[1], heard[1].length() > 0);
        assertTrue(!CurrentData.isLogin());
    }

    @Test
    public void loginTokenIsCarriedByLaterRequests() {
        String someone = newMember().getDisplayId();
        // Logging out makes the next follow go without a token.
        CurrentData.logout();
        Answer<Integer> before = call(new MakeFollowTask(someone));
        // Without a token the server refuses the follow with 1001.
        assertEquals(1001, before.result);

        // 123456 is the fixed account's password, and that account has display id 100002.
        loginByPassword("123456");
        assertNotNull(heard[0]);
        assertEquals("100002", CurrentData.getDefault().getDisplayId());
        Answer<Integer> after = call(new MakeFollowTask(someone));
        // The same follow now answers 1; the server message is the assertion label if it does not.
        assertEquals(after.msg, 1, after.result);
    }

    @Test
    public void unreachableServerGivesBusyFailure() {
        whileTheServerCannotBeReached(() -> {
            Answer<Integer> answer = call(new MakeFollowTask("100001"));
            // With the server unreachable, the task reports -101 instead of a server answer.
            assertEquals(-101, answer.result);
        });
    }

    @Test
    public void uploadThenDownloadWithMd5Check() throws Exception {
        newMember();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.png");
        byte[] bytes = new byte[5000];
        // Fills the file with varied bytes: i * 31 is cut to its low byte, so i = 9 gives 279 and
        // stores 23.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }

        OssBean[] uploaded = new OssBean[1];
        long[] progress = new long[1];
        // A failure throws inside the callback; the wait below then never sees an upload.
        OssClient.getInstance().upload(OssClient.IMAGE, file, new BasicInternalTask.ResponseListener<OssBean>() {
            @Override
            public void onSuccess(OssBean data) { uploaded[0] = data; }

            @Override
            public void onFailure(int result, String msg) { throw new AssertionError(msg); }
        }, new com.ixrorel.basic.net.OnProgressChangedListener() {
            @Override public void onStart(long total) { }
            @Override public void onProgressChanged(long value) { progress[0] = value; }
            @Override public void onComplete(boolean success) { }
        });
        waitUntil(() -> uploaded[0] != null);
        // The last reported progress is at least the file's size, meaning the whole body was
        // counted.
        assertTrue(progress[0] >= bytes.length);
        // another version's task asks the same configuration
        assertEquals(uploaded[0].getHost(), call(new com.ixrorel.app.network.GetImageConfigTask()).data.getHost());

        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down.png");
        boolean[] success = new boolean[2];
        OssDownloadTask download = new OssDownloadTask(uploaded[0].getLinkUrl(), back);
        download.setDownloadListener(new OssDownloadTask.DownloadListener() {
            @Override public void onStart(String url, File f) { }
            @Override public void onDeleteHistory(boolean su) { }
            @Override public void onStart(long totalSize) { }
            @Override public void onProgressChanged(long increaseSize) { }
            // success[1] only marks that onComplete ran and success[0] keeps its outcome, so a
            // failed download still ends the wait and then fails the assert.
            @Override public void onComplete(boolean done) { success[0] = done; success[1] = true; }
        });
        HttpClient.getInstance().startDownload(download);
        waitUntil(() -> success[1]);
        assertTrue(success[0]);
        // Equal MD5 sums of the local and downloaded files prove the bytes went up and came back
        // unchanged.
        assertEquals(MD5.file(file.getPath()), MD5.file(back.getPath()));
    }

    @Test
    public void uploadsFilesWithNoKnownTypeOrWithReservedCharactersInTheName() throws Exception {
        newMember();
        // One name with no extension and one with &, spaces and # in it; each upload must succeed.
        for (String name : new String[]{"up", "up&1 #2.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[5000]); }
            String[] answer = new String[1];
            OssClient.getInstance().upload(OssClient.IMAGE, file, new BasicInternalTask.ResponseListener<OssBean>() {
                @Override
                public void onSuccess(OssBean data) { answer[0] = "ok"; }

                @Override
                public void onFailure(int result, String msg) { answer[0] = msg; }
            }, null);
            waitUntil(() -> answer[0] != null);
            // The file name labels the assertion, and answer[0] carries the failure message if the
            // upload fails.
            assertEquals(name, "ok", answer[0]);
        }
    }
}
