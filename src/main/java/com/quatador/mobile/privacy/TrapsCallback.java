/*
 * Receives fetchTrap's outcome: a trap URI, null when none is due, or the failure.
 */
package com.quatador.mobile.privacy;

import android.net.Uri;
import android.support.annotation.Nullable;

public interface TrapsCallback {
  void failure(Exception e);

  void success(@Nullable Uri uri);
}
