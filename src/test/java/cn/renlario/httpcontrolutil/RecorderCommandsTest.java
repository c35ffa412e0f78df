package cn.renlario.httpcontrolutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.param.ParamManager.CarServerParam;
import cn.renlario.aonicardv.util.AoniBeanParseUtils;
import cn.renlario.devices.recorder.RecorderStandIn;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each CarControl command reaches the recorder stand-in and its reply comes back parsed. */
@RunWith(RobolectricTestRunner.class)
public class RecorderCommandsTest {
    /**
     * Keyed by msg_id; a second reply with the same id replaces the first until reply() takes it.
     */
    private final Map<Integer, CarControl.CommandResponseInfo> replies = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> codes = new ConcurrentHashMap<>();
    private final CarControl.OnCarControlCallback callback = (code, info) -> {
        codes.put(info.msg_id, code);
        replies.put(info.msg_id, info);
    };
    private RecorderStandIn recorder;

    private CarControl.CommandResponseInfo reply(int msgId) throws Exception {
        RecorderStandIn.await(() -> replies.containsKey(msgId));
        // Removing the entry lets both file-list commands, which each reply with msg_id 9, be
        // awaited in turn.
        return replies.remove(msgId);
    }

    private RecorderStandIn linked(boolean media) throws Exception {
        File sd = Files.createTempDirectory("sd").toFile();
        String host = RecorderStandIn.randomHost();
        recorder = (media ? RecorderStandIn.withMedia(host, sd)
                : new RecorderStandIn(host, CarServerParam.CarControlHttpPort, CarServerParam.CarControlNotifyPort, sd)).start().linkUp();
        return recorder;
    }

    @After
    public void tearDown() throws Exception {
        // Tests shorten the timeout, so it is restored here for whatever runs next.
        CarControl.setDataParam("cmd_timeout_ms", 5000);
        if (recorder != null) recorder.shutdown();
    }

    @Test
    public void commandsThumbnailsAndGps() throws Exception {
        linked(true);
        CarControl.doGetFileList("normal", callback);
        List<VideoBean> videos = AoniBeanParseUtils.getVideoListByVideoMediaInfo(reply(9).param);
        assertEquals(2, videos.size());
        assertEquals("2024-05-01 12:03:00", videos.get(0).getName());
        CarControl.doGetFileList("photo", callback);
        List<PhotoBean> photos = AoniBeanParseUtils.getPhotoListByPhotoMediaInfo(reply(9).param);
        assertEquals(2, photos.size());

        CarControl.doGetAllSettings(callback);
        assertTrue(reply(6).param.contains("\"video_resolution\":\"1080P\""));
        CarControl.doSetSettingItemValue("audio_record", "OFF", callback);
        // rval 0 means the setting was accepted; reading it back with msg 7 must return "OFF".
        assertEquals(0, reply(8).rval);
        CarControl.doGetSettingItemValue("audio_record", callback);
        assertEquals("OFF", reply(7).param);
        // Ending file access is a command of its own: the recorder does not start streaming.
        CarControl.doStopAccessFiles(callback);
        assertEquals(0, reply(24).rval);
        assertFalse(recorder.rtspOn);

        String photo = photos.get(1).getPath();
        CarControl.doDeleteFile("photo", Collections.singletonList(photo), callback);
        assertEquals(0, reply(11).rval);
        assertFalse(recorder.file(photo).exists());

        // Video thumbnails: the IDR frame becomes a JPEG in CacheManager's folder, one callback per index.
        for (VideoBean v : videos) new File(CacheManager.getCachePath(v.getPath())).delete();
        List<Integer> got = Collections.synchronizedList(new ArrayList<>());
        CarControl.doGetVideoThumbnail(videos, Arrays.asList(0, 1), got::add);
        RecorderStandIn.await(() -> got.size() == 2);
        File thumb = new File(CacheManager.getCachePath(videos.get(1).getPath()));
        // A JPEG begins with the byte 0xFF.
        assertEquals((byte) 0xFF, Files.readAllBytes(thumb.toPath())[0]);

        assertTrue(CarControl.sendGpsData("9999", "$GPRMC,1") > 0);
        RecorderStandIn.await(() -> recorder.gpsReceived.contains("$GPRMC,1"));
        // Without the device info (reset as on a disconnect) GPS data still goes out.
        CarControl.DeviceInfo.reset();
        assertTrue(CarControl.sendGpsData("9999", "$GPRMC,2") > 0);
        RecorderStandIn.await(() -> recorder.gpsReceived.contains("$GPRMC,2"));
    }

    @Test
    public void aDeadRecorderTimesOutAndTheQueueGoesOn() throws Exception {
        linked(false);
        // Something that takes the connection and never answers.
        ServerSocket dead = new ServerSocket(0, 5, InetAddress.getByName(recorder.host));
        CarControl.setParam(recorder.host, dead.getLocalPort());
        // A 300 ms timeout makes the take-photo command (msg 2) fail quickly with rval -1 and a
        // negative code.
        CarControl.setDataParam("cmd_timeout_ms", 300);
        CarControl.doTakePhoto(callback);
        assertEquals(-1, reply(2).rval);
        assertTrue(codes.get(2) < 0);
        dead.close();

        // Back on the working port, a later command must still be answered, so the timeout did not
        // stall the queue.
        CarControl.setParam(recorder.host, CarServerParam.CarControlHttpPort);
        CarControl.doGetSdCardSpace(callback);
        assertTrue(reply(19).param.contains("free"));
        // Without the link a command is refused with error 0.
        recorder.shutdown();
        recorder = null;
        List<Integer> errors = new ArrayList<>();
        CarControl.OnCarErrorHandler errorHandler = errors::add;
        CarControl.setGuiErrorHandler(errorHandler);
        // The call itself returns -1; the error handler receives 0 afterwards.
        assertEquals(-1, CarControl.doTakePhoto(callback));
        RecorderStandIn.await(() -> errors.contains(0));
    }

    @Test
    public void aBadThumbnailHeaderIsDropped() throws Exception {
        linked(false);
        // A recorder that answers with a header of too few fields.
        ServerSocket bad = new ServerSocket(0, 5, InetAddress.getByName(recorder.host));
        Thread t = new Thread(() -> {
            try (Socket s = bad.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nphoto|/mnt/sd/Photo/x.JPG|12,\u00ff\u00d8".getBytes("ISO-8859-1"));
            } catch (Exception ignored) {
            }
        });
        t.start();
        CarControl.setParam(recorder.host, bad.getLocalPort());
        PhotoBean bean = new PhotoBean("2024-05-01", "/mnt/sd/Photo/x.JPG", "x");
        List<Integer> got = new ArrayList<>();
        CarControl.doGetPhotoThumbnail(Collections.singletonList(bean), Collections.singletonList(0), got::add);
        // Waits up to 5 s for the bad answer to be sent before the socket is closed.
        t.join(5000);
        bad.close();
        // Queued behind the thumbnail; nobody listens any more, so it fails with its own msg_id.
        CarControl.doGetSdCardSpace(callback);
        reply(19);
        // The SD-space reply must carry a negative code, the thumbnail callback must never run,
        // and nothing may be cached for the photo.
        assertTrue(codes.get(19) < 0);
        assertTrue(got.isEmpty());
        assertFalse(CacheManager.checkCacheExist(bean.getPath()));
    }
}
