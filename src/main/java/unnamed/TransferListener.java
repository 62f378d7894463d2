/*
 * Callbacks for the start, stop and completion of a transfer, each identified by its URI.
 */
package unnamed;

import android.net.Uri;

public interface TransferListener {
  void onComplete(Uri uri);

  void onStart(Uri uri);

  void onStop(Uri uri);
}
