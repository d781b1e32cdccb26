/*
 * Callback that receives integer percent progress updates and then a final completion notice.
 */
package unnamed;

public interface StreamCallback {
  void onProgress(int percentComplete);
  void onComplete();
}
