/*
 * Starts the app through Host and checks what the start leaves behind. With a camera answering, a
 * getdeviceattr.cgi request was made, DV.IsConnectCamera is set, CameraParmeras.BaseUrl points at
 * the camera's hi3510 CGI path, and the first fragment is a visible FragmentConnectedCamera. On a
 * network with no camera the flag stays false and the home frame still shows.
 */
package com.selnelor.dv;

import android.view.View;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.fragment.FragmentConnectedCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.StandInCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: the splash screen probes the camera, then the home screen opens on the camera tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashProbesTheCameraAndHomeOpensOnTheCameraTab() throws Exception {
        StandInCamera camera = Host.setUp();
        HomeActivity home = Host.startApp();
        // The request log is passed as the failure message, so a miss prints every path the camera
        // was asked for.
        assertTrue(camera.requests.toString(), camera.requests.toString().contains("getdeviceattr.cgi"));
        assertTrue(DV.IsConnectCamera);
        assertEquals("http://" + Host.CAMERA_IP + "/cgi-bin/hi3510/", CameraParmeras.BaseUrl);
        // Both checks read fragment 0, so the camera tab must be the first fragment added to the
        // home screen.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof FragmentConnectedCamera);
        assertTrue(home.getSupportFragmentManager().getFragments().get(0).isVisible());
    }

    @Test
    public void withoutACameraHomeStillOpens() throws Exception {
        Host.setUp();
        // a network whose .1 has no camera
        Host.wifi(RuntimeEnvironment.getApplication(), "127.254.0.2");
        HomeActivity home = Host.startApp();
        assertFalse(DV.IsConnectCamera);
        assertEquals(View.VISIBLE, home.findViewById(com.gku.alex.R.id.framelayout).getVisibility());
    }
}
