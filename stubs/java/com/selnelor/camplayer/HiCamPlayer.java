/* Stand-in for HiCamPlayer (com.selnelor.camplayer, the vendor's RTSP player), which no registry
 * here serves: plain; start() opens the RTSP URL's connection (OPTIONS, PLAY) on its own thread and
 * reports PLAY, or onError when the recorder doesn't answer, or onFinish when it hangs up. Nothing
 * is decoded or drawn. */
package com.selnelor.camplayer;

import android.view.Surface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class HiCamPlayer {
    public enum HiCamPlayerState {
        HICAMPLAYER_STATE_IDLE, HICAMPLAYER_STATE_PREPARED, HICAMPLAYER_STATE_PLAY, HICAMPLAYER_STATE_STOP
    }

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState newState);

        void onASRChange(HiCamPlayer player);

        void onError(HiCamPlayer player, String type, int arg1);

        void onBufferingUpdate(HiCamPlayer player, int percent);

        void onFinish(HiCamPlayer player);
    }

    private HiCamPlayerStateListener listener;
    private String url;
    private volatile HiCamPlayerState state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    private volatile Socket socket;

    public void setHiCamPlayerListener(HiCamPlayerStateListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_IDLE) throw new IllegalStateException("setDataSource in " + state);
        this.url = url;
    }

    public void setDisplay(Surface surface) {
    }

    public void prepare() {
        if (url == null) throw new IllegalStateException("no data source");
        URI.create(url);
        state = HiCamPlayerState.HICAMPLAYER_STATE_PREPARED;
    }

    public void start() {
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_PREPARED) throw new IllegalStateException("start in " + state);
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(s);
            }
        }, "HiCamPlayer").start();
    }

    private void play(Socket s) {
        try {
            URI uri = URI.create(url);
            s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 3000);
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String[] methods = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY"};
            for (int i = 0; i < methods.length; i++) {
                out.write((methods[i] + " " + url + " RTSP/1.0\r\nCSeq: " + (i + 1) + "\r\n\r\n").getBytes("UTF-8"));
                String status = in.readLine();
                if (status == null || !status.startsWith("RTSP/1.0 200")) throw new IllegalStateException("RTSP " + status);
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) ;
            }
            if (socket != s) return;
            state = HiCamPlayerState.HICAMPLAYER_STATE_PLAY;
            if (listener != null) listener.onStateChange(this, state);
            s.setSoTimeout(0);
            // Plays until the recorder hangs up or stop() closes the socket.
            while (in.readLine() != null) ;
            if (socket == s) {
                state = HiCamPlayerState.HICAMPLAYER_STATE_STOP;
                if (listener != null) listener.onFinish(this);
            }
        } catch (Exception e) {
            if (socket == s) {
                state = HiCamPlayerState.HICAMPLAYER_STATE_STOP;
                if (listener != null) listener.onError(this, "connect", -1);
            }
        }
    }

    public void stop() {
        Socket s = socket;
        socket = null;
        if (state != HiCamPlayerState.HICAMPLAYER_STATE_IDLE) state = HiCamPlayerState.HICAMPLAYER_STATE_STOP;
        try {
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    public void reset() {
        stop();
        url = null;
        state = HiCamPlayerState.HICAMPLAYER_STATE_IDLE;
    }

    public void release() {
        reset();
        listener = null;
    }

    public boolean isPlaying() {
        return state == HiCamPlayerState.HICAMPLAYER_STATE_PLAY;
    }
}
