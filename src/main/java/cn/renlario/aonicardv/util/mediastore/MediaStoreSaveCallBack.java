/*
 * Receives start, per-file progress, completion and failure events from a batch save.
 */
package cn.renlario.aonicardv.util.mediastore;

public interface MediaStoreSaveCallBack {
    void onStart();
    void onProgress(int current, int total);
    void onSuccess();
    void onFailed(String path);
}
