/*
 * Callback with two outcomes: the parsed channel list on success, or the VolleyError that ended
 * the request.
 */
package blog.auto.aol.utility;

import blog.auto.aol.model.Channel;

import com.android.volley.VolleyError;

import java.util.List;

/**
 * The categories fetched by APIManager.fetchCategories.
 */
public interface ICategoryResult {
    void notifySuccess(List<Channel> output);

    void notifyError(VolleyError error);
}
