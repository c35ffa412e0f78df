/*
 * Loads the last year of recorded fixes, cuts them into tracks and shows one summary row per
 * track. A tap renders that track into a JPEG once and passes its path to ShareHelper. initData
 * fills tracks and trackInfoBeanList together, so the same index names the same track in both
 * lists. OnItemClick relies on that to find the points behind a tapped row. onResume rejoins the
 * recorder's Wi-Fi when MyApplication flags a share.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.TrackInfoBean;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.module.adpter.listener.OnCommonRecycleItemClickListener;
import cn.renlario.aonicardv.module.adpter.plus.SelectTrackAdapter;
import cn.renlario.aonicardv.module.map.track.TrackPoint;
import cn.renlario.aonicardv.module.map.track.TrackSaveManager;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * History tracks: the phone's recorded fixes (TrackSaveManager) of the last year, split into one
 * track wherever recording paused longer than TrackSaveManager.MAX_GAP, newest first. Tapping a
 * track draws its route into an image and shares that.
 */
public class SelectTrackActivity extends BaseActivity implements OnCommonRecycleItemClickListener {
    /**
     * 366 days in milliseconds: 366*24*60*60 = 31,622,400 still fits in an int, and the final
     * 1000L turns the product into a long, 31,622,400,000, which an int could not hold.
     */
    private static final long HISTORY_RANGE = 366 * 24 * 60 * 60 * 1000L;
    /**
     * Side of the square share image in pixels; drawTrackImage keeps a tenth of it, 72 px, as
     * margin on each side.
     */
    private static final int IMAGE_SIZE = 720;
    private RecyclerView trackRv;
    private View emptyLL;
    private SelectTrackAdapter trackAdapter;
    private List<TrackInfoBean> trackInfoBeanList = new ArrayList<>();
    private List<List<TrackPoint>> tracks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_track);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        trackRv = findViewById(R.id.rv_track);
        emptyLL = findViewById(R.id.ll_empty);
        trackAdapter = new SelectTrackAdapter(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.plus_select_track_title);
        trackRv.setLayoutManager(new LinearLayoutManager(this));
        trackRv.setAdapter(trackAdapter);
        long now = System.currentTimeMillis();
        // The points for the span from now - HISTORY_RANGE to now go unchanged to splitTracks,
        // which takes them as oldest first.
        tracks = splitTracks(TrackSaveManager.getInstance().getTrackPoints(now - HISTORY_RANGE, now));
        for (List<TrackPoint> track : tracks) {
            trackInfoBeanList.add(toTrackInfo(track));
        }
        // With no track of two or more points in that year, the empty view shows instead of the
        // list.
        emptyLL.setVisibility(trackInfoBeanList.isEmpty() ? View.VISIBLE : View.GONE);
        trackAdapter.setData(trackInfoBeanList);
    }

    @Override
    public void setListener() {
        trackAdapter.setOnItemClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a share: rejoin the recorder's Wi-Fi once
        if (MyApplication.isShare) {
            MyApplication.isShare = false;
            WiFiHelper.getInstance(this).connectWiFi(MyApplication.wifiSSID, MyApplication.wifiPassword);
        }
    }

    /**
     * Oldest-first points to tracks, newest track first. A track needs at least two points.
     */
    public static List<List<TrackPoint>> splitTracks(List<TrackPoint> points) {
        List<List<TrackPoint>> result = new ArrayList<>();
        List<TrackPoint> current = new ArrayList<>();
        for (TrackPoint p : points) {
            // A new run starts only when the time since the previous point of the current run is
            // strictly greater than MAX_GAP, so a gap exactly equal to MAX_GAP stays inside the
            // track; the very first point just opens a run.
            if (!current.isEmpty() && p.time - current.get(current.size() - 1).time > TrackSaveManager.MAX_GAP) {
                // A run of one point is dropped, so every returned track has at least two points,
                // which toTrackInfo and drawTrackImage rely on.
                if (current.size() > 1) {
                    // Inserting at index 0 reverses the order: runs A, B, C found oldest first end
                    // up as C, B, A.
                    result.add(0, current);
                }
                current = new ArrayList<>();
            }
            current.add(p);
        }
        if (current.size() > 1) {
            result.add(0, current);
        }
        return result;
    }

    /**
     * Sums the great-circle legs between consecutive points for the distance, and takes the time
     * from the first to the last fix for the duration; the average speed is in km/h. For 3 km over
     * 900 s the speed is 3*3600/900 = 12 km/h and the duration reads "00:15:00". The track must
     * not be empty, since get(0) is read.
     */
    public static TrackInfoBean toTrackInfo(List<TrackPoint> track) {
        double km = 0;
        for (int i = 1; i < track.size(); i++) {
            km += distanceKm(track.get(i - 1), track.get(i));
        }
        long start = track.get(0).time;
        long seconds = (track.get(track.size() - 1).time - start) / 1000;
        // When all points share one time, seconds is 0 and the speed is set to 0 instead of
        // dividing by zero.
        float speed = seconds > 0 ? (float) (km * 3600 / seconds) : 0;
        // Hours do not wrap at 24: 100000 s formats as "27:46:40". Locale.US keeps the digits
        // ASCII whatever the phone's language.
        String duration = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return new TrackInfoBean(start, duration, (float) km, speed, null);
    }

    // Great-circle distance
    private static double distanceKm(TrackPoint a, TrackPoint b) {
        // Haversine on a sphere of radius 6371 km; one degree of latitude at equal longitude gives
        // 6371*π/180 ≈ 111.19 km.
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    @Override
    public void OnItemClick(int position) {
        // position comes from the adapter, which holds trackInfoBeanList, so it indexes tracks as
        // well.
        TrackInfoBean bean = trackInfoBeanList.get(position);
        if (bean.getTrackImagePath() == null) {
            bean.setTrackImagePath(drawTrackImage(tracks.get(position), bean.getStartRecordTime()));
        }
        // Still null means drawing or saving failed; the user gets a toast and nothing is shared.
        if (bean.getTrackImagePath() == null) {
            Toast.makeText(this, getString(R.string.track_image_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        ShareHelper.getInstance(this).ShowImageShare(null, bean.getTrackImagePath(), findViewById(R.id.ll_root));
    }

    /**
     * The route scaled into a square image (north up), saved as JPEG in the cache; null on failure.
     */
    private String drawTrackImage(List<TrackPoint> track, long startTime) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (TrackPoint p : track) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // One scale for both axes, from the larger of the latitude and longitude extents in
        // degrees, keeps the route's proportions. The 1e-6 floor keeps scale finite when all
        // points coincide. A span of 0.01 degrees over the 720 - 144 = 576 px inner box gives
        // 57,600 px per degree.
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
        int margin = IMAGE_SIZE / 10;
        double scale = (IMAGE_SIZE - 2 * margin) / span;
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        Path path = new Path();
        for (int i = 0; i < track.size(); i++) {
            float x = (float) (margin + (track.get(i).longitude - minLng) * scale);
            // Canvas y grows downward, so latitude is flipped: minLat lands at y = 648 and minLat
            // + span at y = 72, putting north at the top.
            float y = (float) (IMAGE_SIZE - margin - (track.get(i).latitude - minLat) * scale);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // Named by the track's start time, so drawing the same track again overwrites the same
        // file.
        File file = new File(new File(cache, "track_image"), startTime + ".jpg");
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "track image failed: " + e);
            return null;
        } finally {
            bitmap.recycle();
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
