package blog.auto.aol.utility;

import com.android.volley.VolleyError;

/**
 * A parsed answer whose type the request names: a list of articles or search results, or a
 * looked-up URL.
 */
public interface JSONResult {
    void notifySuccess(Object output);

    void notifyError(VolleyError error);
}
