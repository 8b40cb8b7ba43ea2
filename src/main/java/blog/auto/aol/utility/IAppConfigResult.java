package blog.auto.aol.utility;

import blog.auto.aol.model.AppConfig;

import com.android.volley.VolleyError;

/**
 * The app config fetched by APIManager.fetchAppConfig.
 */
public interface IAppConfigResult {
    void notifySuccess(AppConfig output);

    void notifyError(VolleyError error);
}
