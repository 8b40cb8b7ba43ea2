package blog.auto.aol.utility;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * A borderless, non-cancelable dialog holding a spinning progress bar; callers show and
     * dismiss it around a fetch.
     */
    public static Dialog LoadingSpinner(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * The image resize service's URL for imageUrl at width x height pixels; null for a null image.
     */
    public static String convertToDimsUrl(String imageUrl, int width, int height) {
        if (imageUrl == null) {
            return null;
        }
        return "https://www.carnews.example/dims/?resize=" + width + "x" + height + "&image=" + Uri.encode(imageUrl);
    }
}
