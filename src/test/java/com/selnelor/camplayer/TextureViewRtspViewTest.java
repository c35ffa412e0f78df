/*
 * Drives TextureViewRtspView under Robolectric against a RecorderStandIn that CarControl is linked
 * to, so the view plays the front and rear RTSP URLs taken from the recorder's device info. Both
 * TextureView surfaces are reported available by hand. The test then waits for the guide line to
 * show, the loading image to be gone and at least eight RTSP requests to arrive. Last, it destroys
 * the small surface, sets the data source again and expects the static smallPlayer to stay null.
 */
package com.selnelor.camplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.param.ParamManager.CarServerParam;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.devices.recorder.RecorderStandIn;
import cn.renlario.httpcontrolutil.CarControl;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The live preview plays the recorder's RTSP URLs and shows the guide lines. */
@RunWith(RobolectricTestRunner.class)
public class TextureViewRtspViewTest {

    @Test
    public void playsTheRecordersStreamsWithGuideLines() throws Exception {
        // randomHost gives this recorder its own loopback address for ParamManager's fixed ports;
        // linkUp returns only once CarControl is connected and DeviceInfo.model is set, which the
        // DeviceInfo URLs read below depend on.
        RecorderStandIn recorder = new RecorderStandIn(RecorderStandIn.randomHost(),
                CarServerParam.CarControlHttpPort, CarServerParam.CarControlNotifyPort,
                Files.createTempDirectory("sd").toFile()).start().linkUp();
        // Turned on before the view exists, since the test later expects vdlv_line to become
        // visible.
        SpUtils.putBoolean("show_video_line", true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureViewRtspView view = new TextureViewRtspView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(view);
        view.setLayoutSize(1280, 720);
        view.setDataSource(CarControl.DeviceInfo.rtsp_url, CarControl.DeviceInfo.rear_rtsp_url, true);
        view.setLayoutVisibility(View.VISIBLE);
        // What Android does once the views are drawn: their surfaces become available.
        for (int id : new int[]{R.id.normal_tv, R.id.small_tv}) {
            TextureView tv = view.findViewById(id);
            tv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        }

        View line = view.findViewById(R.id.vdlv_line);
        // await idles the main looper between 20 ms polls, so UI work posted from the players'
        // threads gets to run, and it throws AssertionError after 15 seconds.
        RecorderStandIn.await(() -> line.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.iv_loading).getVisibility());
        // Both players went through OPTIONS, DESCRIBE, SETUP and PLAY.
        RecorderStandIn.await(() -> recorder.rtspRequests >= 8);
        assertTrue(view.isRun);
        // The small surface goes away; a refresh then makes no small player on it.
        TextureView small = view.findViewById(R.id.small_tv);
        small.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        view.setDataSource(CarControl.DeviceInfo.rtsp_url, CarControl.DeviceInfo.rear_rtsp_url, true);
        // Runs whatever the second setDataSource posted to the main thread before the static
        // smallPlayer field is read by reflection.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getStaticField(TextureViewRtspView.class, "smallPlayer"));
        recorder.shutdown();
    }
}
