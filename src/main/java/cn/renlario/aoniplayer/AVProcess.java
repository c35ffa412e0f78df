package cn.renlario.aoniplayer;

import android.util.Log;

/**
 * Wraps the native "av-process" library. Each command is built as an ffmpeg-style argument array
 * and passed to runCmd.
 */
public class AVProcess {
    private static String TAG = "AVProcess";

    static {
        System.loadLibrary("av-process");
    }


    /**
     * 从idr图片中提取实时预览画面  默认 384x216
     *
     * @param yuv      yuv图内存
     * @param len      yuv图长度
     * @param unUsed   未使用，可以任意定   视频类型 0-idr   1 -3个p
     * @param destPath 保存的路径
     * @return
     */
    public static int idr2Jpg(byte[] yuv, int len, int unUsed, String destPath) {
        // The third argument is passed through unchanged. The preview size is fixed at 384x216
        // here.
        return idr2Jpg(yuv, len, unUsed, destPath, 384, 216);
    }


    private static native int idr2Jpg(byte[] yuv, int len, int unUsed, String destPath, int width, int height);


    private static native void runCmd(int argc, String[] argv);

    /**
     * 录音视频剪切 并转码
     *
     * @param file
     * @param startSec
     * @param endSec
     * @param dest
     * @param resolution 例如：200x250
     */
    public static void cut_transcode(String file, int startSec, int endSec, String dest, String resolution) {
        // For example, startSec 75 and endSec 90 give "00:1:15" and a duration of "15". The parts
        // are not zero-padded.
        int startM = startSec / 60;
        int startS = startSec % 60;

        String withTranscode = "ffmpeg -ss 00:%02d:%02d -t %02d -i %s -b:v 2000k -b:a 128k -s 854x480 %s -y";
        // The placeholders are replaced by array index after splitting, so a path containing a
        // space still stays a single argument.
        String[] argv = withTranscode.split(" ");
        argv[2] = "00:" + startM + ":" + startS;//开始的位置
        argv[4] = (endSec - startSec) + "";//截取的时长
        argv[6] = file;//输入的文件
        //分辨率
        String res="854x480";
        try {
            resolution = resolution.replace(" ", "");
            String[] split = resolution.split("x");
            // Only the number after "x" is tested. "1920 x 1080" becomes "1920x1080", and 1080 ≥
            // 720 selects "1080x720". A null value, a value without "x" or a non-number is
            // swallowed by the catch and leaves 854x480.
            int w = Integer.parseInt(split[1]);
            if (w >= 720) {
                res = "1080x720";
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "run: 转码中----分辨率:" + res);
        argv[12] = res;
        argv[13] = dest;
        runCmd(argv.length, argv);
    }

    /**
     * 视频分离出音频
     *
     * @param in    输入的文件
     * @param dest  输出的文件
     */
    public static void strippingAudio(String in, String dest) {
        String blankVideo = "ffmpeg -i %s -an -vcodec copy %s -y";
        String[] argv = blankVideo.split(" ");
        argv[2] = in;//输入的文件
        argv[6] = dest;//输出的文件
        runCmd(argv.length, argv);

    }
    /**
     * 替换视频的声音
     * @param in 视频文件（去掉声音）
     * @param sound 音频文件 pcm,wav,mp3
     * @param dest 替换后的文件
     */
    public static void replaceVideoSound(String in,String sound,String dest){
        String replace = "ffmpeg -i %s -i %s -vcodec copy -shortest %s -y";
        String[] argv = replace.split(" ");
        // The audio file is the first input and the video the second.
        argv[2] = sound;//输入的音频
        argv[4] = in;//输入的文件
        argv[8] = dest;//输出的文件
        runCmd(argv.length, argv);
    }



    /**
     * 音频和视频混合到一起
     *
     * @param aacVFile    视频文件（去除原声音）
     * @param mergeFile   音频文件
     * @param dest        合成后的目标文件
     */
    public static void mixture_video_audio(String aacVFile, String mergeFile, String dest) {
        String mixture = "ffmpeg -i %s -i %s -filter_complex amix=inputs=2:duration=first:dropout_transition=2 -f mp4 -vcodec copy %s -y";
        String[] argv = mixture.split(" ");
        // The video file is the first input, and amix's duration=first takes its length from that
        // first input.
        argv[2] = aacVFile;//视频文件
        argv[4] = mergeFile;//音频文件
        argv[11] = dest;//添加音乐后的文件
        runCmd(argv.length, argv);
    }


    /**
     * 执行的命令行
     */
    public static int execCmdline(String cmdLine) {
        // The whole line is split on single spaces, so no argument can contain a space. The return
        // value is always 0, whatever the command did.
        String[] argv = cmdLine.split(" ");
        runCmd(argv.length, argv);
        return 0;
    }


}
