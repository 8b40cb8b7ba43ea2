/*
 * Shows one slideshow slide: a screen-sized image loaded through Picasso, with the slide's title
 * and description in a bottom sheet over it. newInstance must supply the data and the shared pager
 * adapter, onCreateView must build the root view, and onActivityCreated then wires the image, the
 * sheet and the image load on top of that view. Tapping the image shows or hides the action bar
 * and the sheet together, then sends a local broadcast. Each fragment resumed at that moment
 * receives it and writes the state into the adapter's shouldHideScrollView flag. Slides built
 * later read that flag, so the hidden or shown state carries from slide to slide.
 */
package blog.auto.aol.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import blog.auto.aol.Activity.SlideshowActivity;
import blog.auto.aol.Adapter.SlideshowPagerAdapter;
import blog.auto.aol.Extension.TouchImageView;
import blog.auto.aol.com.autoblog.R;
import blog.auto.aol.model.SlideshowDetail;
import blog.auto.aol.utility.Utils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A simple {@link Fragment} subclass.
 */
public class SlideshowFragment extends Fragment {

    /**
     * Set only by newInstance and never stored in the arguments, so an instance built by the empty
     * constructor has it null; title and description fill the texts and decide whether the sheet
     * is empty, image drives the Picasso load.
     */
    private SlideshowDetail detail;
    /**
     * Shared by the slides of one pager; its shouldHideScrollView flag is the common hidden/shown
     * state read in onActivityCreated and written by the receiver.
     */
    private SlideshowPagerAdapter pagerAdapter;
    /**
     * Picasso holds its Target callbacks weakly, so this field keeps the callback alive until the
     * bitmap arrives.
     */
    private Target picassoTarget;
    private TouchImageView mainImage;
    private View slideshowDetailRootView;
    /**
     * Assigned in onActivityCreated; the tap handlers and the receiver all drive the sheet through
     * it and rely on that method having run.
     */
    private BottomSheetBehavior mBottomSheetBehavior;

    public SlideshowFragment() {
        // Required empty public constructor
    }

    /**
     * Assigns the fields directly instead of using an arguments bundle, so both values live only
     * on this instance.
     */
    public static SlideshowFragment newInstance(SlideshowDetail detail, SlideshowPagerAdapter pagerAdapter) {
        SlideshowFragment fragment = new SlideshowFragment();
        fragment.pagerAdapter = pagerAdapter;
        fragment.detail = detail;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        slideshowDetailRootView = inflater.inflate(R.layout.fragment_slideshow, container, false);

        TextView title = (TextView) slideshowDetailRootView.findViewById(R.id.slideshowTitle);
        TextView description = (TextView) slideshowDetailRootView.findViewById(R.id.slideshowDescription);

        // Text is filled only when detail exists; without it, or without one of the two texts,
        // the layout's own text stays in place.
        if (detail != null) {
            if (detail.title != null) {
                title.setText(Html.fromHtml(detail.title).toString());
            }
            if (detail.description != null) {
                description.setText(Html.fromHtml(detail.description).toString());
            }
        }

        return slideshowDetailRootView;
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume so that only resumed fragments react to
        // visibility broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "description-visibility-status".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("description-visibility-status"));
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so slideshowDetailRootView is already inflated and every lookup
        // below reads from it.
        super.onActivityCreated(savedInstanceState);

        //main image
        mainImage = (TouchImageView) slideshowDetailRootView.findViewById(R.id.slideshowImage);

        //set click event for main image
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScrollViewVisibility();
            }
        });

        //set click event for scrollview contents
        LinearLayout slideshowScrollViewContent = (LinearLayout) slideshowDetailRootView
                .findViewById(R.id.slideshowScrollViewContent);
        slideshowScrollViewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleScrollViewHeight();
            }
        });

        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mainImage.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Fills metrics with the display's pixel size, for example 1080 by 1920, which is passed
        // with detail.image to build the request URL.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (detail.image != null) {
            String dimsUrl = Utils.convertToDimsUrl(detail.image, metrics.widthPixels, metrics.heightPixels);
            Picasso.with(getActivity()).load(dimsUrl).into(picassoTarget);
        }
        NestedScrollView nestedScrollView = (NestedScrollView) slideshowDetailRootView.findViewById(R.id.bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(nestedScrollView);
        // With no title and no description the sheet gets zero peek height and starts hidden, so
        // no empty panel appears over the image.
        if (scrollViewIsEmpty()) {
            mBottomSheetBehavior.setHideable(true);
            mBottomSheetBehavior.setPeekHeight(0);
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            //set peek height of scrollview
            mBottomSheetBehavior.setPeekHeight(getResources()
                    .getDimensionPixelSize(R.dimen.slideshow_scrollview_peek_height));
            // Made hideable so the HIDDEN state used below, by the receiver and by the image tap
            // can be entered.
            mBottomSheetBehavior.setHideable(true);

            //set max height of slideshow description
            nestedScrollView.getLayoutParams().height = getSlideshowDescripMaxHeight();

            //show slideshow description unless the adapter says it should stay hidden
            if (this.pagerAdapter.shouldHideScrollView) {
                // A slide built while another slide has hidden the description starts hidden too,
                // keeping the pages consistent.
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Height left for the sheet: display height minus action bar and status bar, for example 1920
     * - (168 + 72) = 1680 pixels. The status bar size comes from the platform's status_bar_height
     * dimen; an id of 0 means it was not found and counts as 0. The host must be a
     * SlideshowActivity with a support action bar.
     */
    private int getSlideshowDescripMaxHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels -
                (((SlideshowActivity) getActivity()).getSupportActionBar().getHeight() + statusBarHeight);
    }

    /**
     * Only COLLAPSED goes to EXPANDED; any other state, hidden, expanded or in motion, goes to
     * COLLAPSED.
     */
    private void toggleScrollViewHeight() {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * A missing "message" extra reads as false and so means show. The shared flag is written
     * before this fragment's own sheet and action bar are updated.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Boolean message = intent.getBooleanExtra("message", false);

            // set visibility preference based on visibility status of action and status bar
            SlideshowFragment.this.pagerAdapter.shouldHideScrollView = message;

            // update scrollview visibility based on visibility status of action and status bar
            if (!SlideshowFragment.this.pagerAdapter.shouldHideScrollView) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                ((SlideshowActivity) getActivity()).getSupportActionBar().show();
            } else {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                ((SlideshowActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    };

    /**
     * The decision rests on whether the action bar is showing, not on the sheet state: a hidden
     * bar leads to bar and sheet shown and false broadcast, a shown bar leads to both hidden and
     * true broadcast. The sender is resumed, so it also receives its own broadcast and applies the
     * same state again.
     */
    private void toggleScrollViewVisibility() {
        Boolean hide;
        if (!((SlideshowActivity) getActivity()).getSupportActionBar().isShowing()) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            ((SlideshowActivity) getActivity()).getSupportActionBar().show();
            hide = false;
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            ((SlideshowActivity) getActivity()).getSupportActionBar().hide();
            hide = true;
        }
        broadcastSlideshowVisibilityMessage(hide);
    }

    /**
     * The action must match the filter registered in onResume, and the receiver reads the value
     * under the "message" key.
     */
    private void broadcastSlideshowVisibilityMessage(Boolean hide) {
        Intent intent = new Intent("description-visibility-status");
        // You can also include some extra data.
        intent.putExtra("message", hide);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * True only when both texts are null or empty: title "" with description null gives true,
     * while title "Z" gives false.
     */
    private Boolean scrollViewIsEmpty() {
        return !((detail.description != null && !detail.description.equalsIgnoreCase(""))
                || (detail.title != null && !detail.title.equalsIgnoreCase("")));
    }

    /**
     * Reached without the activity being rebuilt only when the activity handles configuration
     * changes itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display height, so the sheet's maximum height is worked out
        // again; other orientation values leave it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //set max height of slideshow description
            NestedScrollView nestedScrollView = (NestedScrollView) slideshowDetailRootView.findViewById(R.id.bottom_sheet);
            nestedScrollView.getLayoutParams().height = getSlideshowDescripMaxHeight();
        }
    }
}
