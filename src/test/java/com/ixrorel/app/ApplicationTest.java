package com.ixrorel.app;

import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.net.ConfigConstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplicationTest extends AppTest {

    @Test
    public void startsAndPointsTheBaseLayerAtTheServerSetting() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IxrorelApplication);
        assertEquals("http://", ConfigConstant.SCHEME);
        assertEquals("127.0.0.1:" + SERVER.getPort(), ConfigConstant.HOST);
        assertTrue(DeviceBean.getInstance().toString().contains(android.os.Build.MODEL));
    }
}
