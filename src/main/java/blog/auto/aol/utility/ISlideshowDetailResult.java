/*
 * Callback with two outcomes: the parsed list of slides on success, or the VolleyError that ended
 * the request.
 */
package blog.auto.aol.utility;

import blog.auto.aol.model.SlideshowDetail;

import com.android.volley.VolleyError;

import java.util.List;

/**
 * A slideshow's slides fetched by APIManager.fetchSlideshowDetails.
 */
public interface ISlideshowDetailResult {
    void notifySuccess(List<SlideshowDetail> output);

    void notifyError(VolleyError error);
}
