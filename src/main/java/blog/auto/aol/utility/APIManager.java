package blog.auto.aol.utility;

import android.content.Context;
import android.net.Uri;

import blog.auto.aol.model.AppConfig;
import blog.auto.aol.model.Article;
import blog.auto.aol.model.ArticleDetail;
import blog.auto.aol.model.Channel;
import blog.auto.aol.model.SearchResultItem;
import blog.auto.aol.model.SlideshowDetail;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the feed API with Volley and parses the JSON into the models on the network thread.
 * Answers reach the callers' notifySuccess/notifyError on the main thread. The formats: the config
 * is an {@link AppConfig} object with its categories, a river feed and search results are arrays
 * of {@link Article} and {@link SearchResultItem}, an article detail is an {@link ArticleDetail}
 * object, a slideshow an array of {@link SlideshowDetail}, and the get-url lookup an object whose
 * "url" is the detail or river URL of the link (absent for an unknown link).
 */
public class APIManager {

    private static final Gson gson = new Gson();

    private static RequestQueue requestQueue;
    private static Context requestQueueContext;

    // One queue for the application, made again when the application changes.
    private static synchronized RequestQueue getRequestQueue(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (requestQueue == null || requestQueueContext != applicationContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            // Every request skips the cache, so the queue holds none.
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
            requestQueueContext = applicationContext;
        }
        return requestQueue;
    }

    public void fetchAppConfig(String url, Context context, final IAppConfigResult result) {
        get(url, context, AppConfig.class, new Response.Listener<AppConfig>() {
            @Override
            public void onResponse(AppConfig config) {
                result.notifySuccess(config);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        });
    }

    // The categories are the config's channel list.
    public void fetchCategories(String url, Context context, final ICategoryResult result) {
        get(url, context, AppConfig.class, new Response.Listener<AppConfig>() {
            @Override
            public void onResponse(AppConfig config) {
                List<Channel> channels = new ArrayList<>();
                if (config != null && config.categories != null) {
                    channels.addAll(config.categories);
                }
                result.notifySuccess(channels);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        });
    }

    // Hands a List<Article> on to notifySuccess.
    public void fetchRiverList(String url, Context context, final JSONResult result) {
        get(url, context, new TypeToken<List<Article>>() {}.getType(), listener(result), errorListener(result));
    }

    // Hands a List<SearchResultItem> on to notifySuccess; page counts from 1.
    public void fetchSearchResults(String endpoint, String query, int page, Context context, final JSONResult result) {
        String url = endpoint + "?q=" + Uri.encode(query) + "&page=" + page;
        get(url, context, new TypeToken<List<SearchResultItem>>() {}.getType(), listener(result), errorListener(result));
    }

    public void fetchArticleDetails(String url, Context context, final IArticleDetailResult result) {
        get(url, context, ArticleDetail.class, new Response.Listener<ArticleDetail>() {
            @Override
            public void onResponse(ArticleDetail detail) {
                result.notifySuccess(detail);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        });
    }

    public void fetchSlideshowDetails(String url, Context context, final ISlideshowDetailResult result) {
        get(url, context, new TypeToken<List<SlideshowDetail>>() {}.getType(), new Response.Listener<List<SlideshowDetail>>() {
            @Override
            public void onResponse(List<SlideshowDetail> slides) {
                result.notifySuccess(slides);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        });
    }

    // The get-url lookup: hands the "url" of the answer on to notifySuccess, null when it has none.
    public void requestJsonResponse(String url, Context context, final JSONResult result) {
        get(url, context, JsonObject.class, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                result.notifySuccess(response != null && response.has("url") ? response.get("url").getAsString() : null);
            }
        }, errorListener(result));
    }

    private static <T> Response.Listener<T> listener(final JSONResult result) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                result.notifySuccess(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final JSONResult result) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        };
    }

    private <T> void get(String url, Context context, final Type type, final Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        Request<T> request = new Request<T>(Request.Method.GET, url, errorListener) {
            @Override
            @SuppressWarnings("unchecked")
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success((T) gson.fromJson(json, type), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        };
        // The feeds change between launches, so every fetch goes to the server.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }
}
