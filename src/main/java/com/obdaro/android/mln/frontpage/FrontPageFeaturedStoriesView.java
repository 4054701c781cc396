/*
 * Shows a featured block for one subcategory: a two-slot image flipper with gradient overlays, a
 * title, a headline list (FrontPageFlexibleTextView), a divider and a label made of a string
 * resource plus the subcategory name. setSubcategory and setArticles feed it, and each ends in
 * refreshImage. refreshImage picks the next visible article with a thumbnail after
 * mLastRequestedImageIndex, or else the subcategory image, and loads it into the hidden flipper
 * slot. When the bitmap reaches CancelableDisplayer, onImageDisplayed flips to that slot,
 * highlights the matching headline and records mCurrentImageIndex. A boolean resource picks a wide
 * layout (image left, list overlapping its right part) or a phone layout (image on top, list
 * overlapping its bottom part), which onMeasure and onLayout size from float ratios read in init.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.tools.data.FontUtils;
import com.google.common.collect.ImmutableList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.List;

public class FrontPageFeaturedStoriesView extends ViewGroup implements FrontPageFlexibleTextView.OnTextClickedListener {

    public final static String TAG = FrontPageFeaturedStoriesView.class.getSimpleName();

    /**
     * Image index meaning the subcategory's own image is shown rather than an article's; it equals
     * FrontPageFlexibleTextView.INVALID, so passing it to setActiveText clears the highlight.
     */
    private static final int CATEGORY_IMAGE = -1;

    public interface OnArticleClickListener {
        void onArticleClick(View view, Article article);
    }

    /**
     * Means no image chosen or shown; kept apart from CATEGORY_IMAGE and from article indexes,
     * which are zero or more.
     */
    private final static int INVALID = -2;

    private final static int TITLE_ANIMATION_DURATION = 500;
    /**
     * Shared base options: memory and disk caching, exact scaling to the target view, RGB_565
     * bitmaps; refreshImage clones them per load to attach its own displayer.
     */
    private static final DisplayImageOptions mDefaultDisplayImageOptions;

    static {
        mDefaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }


    private View mHorizontalGradientView;
    private View mVerticalGradientView;
    private TextView mTitleView;
    private ViewFlipper mImageFlipper;
    private TextView mMoreContentView;
    private View mArticleListDividerView;
    private FrontPageFlexibleTextView mArticleListView;

    private ImageLoader mImageLoader;
    /**
     * Displayer of the load in flight, or null once its image has been shown; refreshImage cancels
     * it when a different image is requested.
     */
    private CancelableDisplayer mDisplayer;

    private Subcategory mSubcategory;
    /**
     * True until the first non-empty article list arrives, whose arrival fades the title in once.
     */
    private boolean mAnimateEntry = true;
    /**
     * Article index whose image was last chosen; refreshImage resumes its search after it, and
     * updateArticles resets it to 0.
     */
    private int mLastRequestedImageIndex = INVALID;
    /**
     * Index of the image now on screen: an article index, CATEGORY_IMAGE or INVALID.
     */
    private int mCurrentImageIndex = INVALID;
    /**
     * Duration of the headline highlight change after an image flips, read from an integer
     * resource in init.
     */
    private int mImageFadeDuration;

    // Ratios used for positioning to ensure that we occupy only
    // the space that we have to and to line up other parts.
    private float mViewRatio;
    private boolean mUseWideLayout;
    private float mImageRatio;
    private float mHorizontalGradientRatio;
    private float mVerticalGradientRatio;
    private float mArticleListOverlapRatio;

    private ImmutableList<Article> mArticleList = ImmutableList.of();
    /**
     * Held weakly, so the caller must keep its own reference or clicks are dropped.
     */
    private WeakReference<OnArticleClickListener> mListenerRef = new WeakReference<OnArticleClickListener>(null);

    public FrontPageFeaturedStoriesView(Context context) {
        super(context);
        init(context);
    }

    public FrontPageFeaturedStoriesView(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrontPageFeaturedStoriesView(Context context,
                                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Null clears both the title and the label text. Image selection runs again afterwards, since
     * the subcategory image is the fallback when no visible article has a thumbnail.
     */
    public void setSubcategory(Subcategory subcategory) {
        mSubcategory = subcategory;
        String subcategoryName = null;
        String contentItemName = null;
        if (mSubcategory != null) {
            subcategoryName = subcategory.getName();

            contentItemName =  getResources().getString(R.string.ga_disallow_button) + " " + subcategoryName;

        }
        mTitleView.setText(subcategoryName);
        mMoreContentView.setText(contentItemName);
        refreshImage();
    }


    /**
     * Copies the list, so later changes by the caller are not seen; Guava's copyOf throws
     * NullPointerException on a null list or null element.
     */
    public void setArticles(List<Article> articles) {
        mArticleList = ImmutableList.copyOf(articles);
        updateArticles();

    }

    public void setArticleClickListener(OnArticleClickListener listener) {
        mListenerRef = new WeakReference<OnArticleClickListener>(listener);
    }


    /**
     * Inflates the child layout directly into this view (attachToRoot true), so findViewById finds
     * the flipper, gradients, texts and list as children; they must exist before the configure
     * methods below touch them.
     */
    private void init(Context context) {
        mImageLoader = ImageLoader.getInstance();
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.gallery_grid_layout, this, true);

        mImageFlipper = (ViewFlipper) findViewById(R.id.main);
        mVerticalGradientView = findViewById(R.id.content);
        mHorizontalGradientView = findViewById(R.id.frontpageAudioDash);

        mTitleView = (TextView) findViewById(R.id.gridItemImage);
        mArticleListView = (FrontPageFlexibleTextView) findViewById(R.id.gridView);
        mArticleListDividerView = findViewById(R.id.subcategoryTitle);
        mMoreContentView = (TextView) findViewById(R.id.image);

        FontUtils.setTypeface(mTitleView, FontUtils.InternalFont.ROBOTO_MEDIUM);
        FontUtils.setTypeface(mMoreContentView, FontUtils.InternalFont.ROBOTO_MEDIUM);

        // The title stays hidden until updateArticles fades it in with the first non-empty list.
        mTitleView.setVisibility(GONE);
        mArticleListView.setOnTextClickedListener(this);

        // Each ratio is stored as a float-typed resource; TypedValue.getFloat reads the raw float,
        // with references resolved because of the true flag.
        Resources res = getResources();
        TypedValue value = new TypedValue();

        res.getValue(R.dimen.stream_decoration_right_margin, value, true);
        mViewRatio = value.getFloat();

        res.getValue(R.dimen.stream_border_right_padding, value, true);
        mImageRatio = value.getFloat();

        res.getValue(R.dimen.stream_border_font_size, value, true);
        mHorizontalGradientRatio = value.getFloat();

        res.getValue(R.dimen.stream_decoration_left_margin, value, true);
        mVerticalGradientRatio = value.getFloat();

        res.getValue(R.dimen.stream_border_left_padding, value, true);
        mArticleListOverlapRatio = value.getFloat();

        mUseWideLayout = res.getBoolean(R.bool.fpEntriesWideLayout);
        mImageFadeDuration = res.getInteger(R.integer.stream_title_max_lines);

        // The layout mode is fixed at construction; onMeasure and onLayout branch on the same
        // flag.
        if (mUseWideLayout) {
            configureForWideLayout();
        } else {
            configureForPhoneLayout();
        }
    }

    /**
     * Wide layout shows the vertical gradient over the image's right edge and slides headlines in
     * from the right.
     */
    private void configureForWideLayout() {
        mVerticalGradientView.setVisibility(VISIBLE);
        mArticleListView.setAnimationDirection(FrontPageFlexibleTextView.FROM_RIGHT);
    }

    /**
     * Phone layout hides the vertical gradient, which also makes onMeasure and onLayout skip it,
     * and slides headlines in from the left.
     */
    private void configureForPhoneLayout() {
        mVerticalGradientView.setVisibility(GONE);
        mArticleListView.setAnimationDirection(FrontPageFlexibleTextView.FROM_LEFT);

    }

    @Override
    public void onTextClicked(int index) {
        // The listener may have been collected; the click is then ignored.
        OnArticleClickListener listener = mListenerRef.get();
        if (listener != null) {
            // The index is the headline's child index, and headlines are added in article order,
            // so it doubles as the article index.
            listener.onArticleClick(this, mArticleList.get(index));
        }
    }

    /**
     * Chooses the image to show next and starts loading it into the flipper's hidden slot.
     * Articles are tried round-robin from mLastRequestedImageIndex + 1 over the visible headlines
     * only; with last index 0 and 3 visible rows, indexes 1, 2, then 0 are tried, stopping at the
     * first non-null thumbnail.
     */
    public void refreshImage() {
        String imageUrl = null;
        int index = mLastRequestedImageIndex;
        if (!mArticleList.isEmpty()) {
            // Before the list view's first layout this is INVALID (-1), and it is 0 when no row
            // fits; the loop then does not run and the subcategory image is used.
            int size = mArticleListView.getVisibleTextCount();
            for (int i = 0; i < size && imageUrl == null; i++) {
                index = (index + 1) % size;
                Article article = mArticleList.get(index);
                imageUrl = article.getThumbnailImage();
            }
        }
        // Only an article choice advances the round-robin position; the fallback leaves it, so the
        // next call resumes from the same place.
        if (imageUrl != null) {
            mLastRequestedImageIndex = index;
        } else {
            if (mSubcategory != null) {
                imageUrl = mSubcategory.getImageUrl();
                index = CATEGORY_IMAGE;
            } else {
                // With no article thumbnail and no subcategory, imageUrl stays null and nothing is
                // loaded, so the current picture stays.
                index = INVALID;
            }
        }

        // Skips reloading when the chosen image is already on screen or already loading (a second
        // load into the same view would be dropped by the image loader). Any other pending load is
        // cancelled so a slower, superseded load cannot flip the view later.
        if (imageUrl != null && index != mCurrentImageIndex
            && (mDisplayer == null || mDisplayer.index != index)) {
            if (mDisplayer != null) {
                mDisplayer.cancel();
            }

            // A fresh displayer per load carries the index it will report, so a cancelled
            // displayer never reports for the new load.
            mDisplayer = new CancelableDisplayer(this, index);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(mDefaultDisplayImageOptions)
                .displayer(mDisplayer)
                .build();

            // The flipper's two image views alternate: loading into the one not displayed keeps
            // the current picture visible until the new bitmap is ready. If child 0 is shown,
            // child 1 is loaded, and the reverse.
            int displayIndex = (mImageFlipper.getDisplayedChild() + 1) % 2;
            ImageView imageView = (ImageView) mImageFlipper.getChildAt(displayIndex);
            mImageLoader.displayImage(imageUrl, imageView, options);
        }
    }

    /**
     * Called by the displayer once the bitmap is set on the hidden slot. Flips to it, updates the
     * highlighted headline, and clears mDisplayer so a later refreshImage sees nothing loading.
     */
    private void onImageDisplayed(int index) {
        mImageFlipper.showNext();
        // Falling back to the category image clears an article's highlight, but not one that
        // updateArticles set to match the category image.
        if (index != CATEGORY_IMAGE || mCurrentImageIndex >= 0) {
            mArticleListView.setActiveText(index, mImageFadeDuration);
        }

        mDisplayer = null;
        mCurrentImageIndex = index;
    }

    /**
     * Sets the bitmap and reports back only while not cancelled; the weak reference lets the view
     * be collected while a load is pending.
     */
    private static class CancelableDisplayer implements BitmapDisplayer {

        private final WeakReference<FrontPageFeaturedStoriesView> mViewRef;
        private final int index;
        /**
         * Once set, display does nothing, leaving the slot and the flipper untouched.
         */
        private boolean isCanceled = false;

        public CancelableDisplayer(FrontPageFeaturedStoriesView view,
                                   int index) {
            this.index = index;
            mViewRef = new WeakReference<FrontPageFeaturedStoriesView>(view);
        }

        public void cancel() {
            isCanceled = true;
        }

        @Override
        public void display(Bitmap bitmap,
                            ImageAware imageAware,
                            LoadedFrom loadedFrom) {
            if (!isCanceled) {
                final ImageView view = (ImageView) imageAware.getWrappedView();
                view.setImageBitmap(bitmap);
                // If the featured view is gone, the bitmap is still set but no flip or highlight
                // follows.
                final FrontPageFeaturedStoriesView featuredView = mViewRef.get();
                if (featuredView != null) {
                    featuredView.onImageDisplayed(index);
                }
            }
        }
    }


    /**
     * Pushes article titles into the headline list and restarts image selection from the first
     * article; an empty list clears the highlight at once.
     */
    private void updateArticles() {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (Article article : mArticleList) {
            builder.add(article.getTitle());
        }

        mArticleListView.setTextList(builder.build());
        if (mArticleList.isEmpty()) {
            mArticleListView.setActiveText(FrontPageFlexibleTextView.INVALID, 0);
        } else {
            final String articleUrl = mArticleList.get(0).getThumbnailImage();
            final int currentActive = mArticleListView.getActiveTextIndex();
            // With nothing highlighted and the subcategory image at the same URL as the first
            // article's thumbnail, headline 0 is highlighted at once because the picture shown
            // belongs to it; onImageDisplayed keeps that highlight when the category image loads.
            if (mSubcategory != null) {
                if (currentActive == FrontPageFlexibleTextView.INVALID) {
                    final String subcategoryUrl = mSubcategory.getImageUrl();
                    if (subcategoryUrl != null && subcategoryUrl.equals(articleUrl)) {
                        mArticleListView.setActiveText(0, 0);
                    }
                }
            }
            // Fades the title from 0 back to its prior alpha: a 250 ms delay, then 500 ms.
            if (mAnimateEntry) {
                float alpha = mTitleView.getAlpha();
                mTitleView.setAlpha(0);
                mTitleView.setVisibility(VISIBLE);
                mTitleView.animate().setStartDelay(TITLE_ANIMATION_DURATION / 2).setDuration(TITLE_ANIMATION_DURATION).alpha(alpha);
            }
            mAnimateEntry = false;
        }
        // refreshImage starts after this index, so with three visible rows it tries 1, 2, then 0.
        mLastRequestedImageIndex = 0;
        refreshImage();
    }

    /**
     * Sizes the image from the layout mode and mImageRatio, and the gradients as fractions of the
     * image. The headline list gets the leftover area plus an overlap fraction of the image, minus
     * the label and divider heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact height, the height follows the width; width 1080 with mViewRatio 1.2
        // gives 900.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightSize = (int)(widthSize / mViewRatio);
        }

        int innerWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int innerHeight = heightSize - getPaddingTop() - getPaddingBottom();

        mTitleView.measure(
            MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        int articleListViewWidth;
        int articleListViewHeight;
        int imageHeight;
        int imageWidth;
        // Wide: the image fills the full height, ignoring padding. The list gets the width beside
        // it plus the overlapped part; height 400, mImageRatio 1.5 and overlap 0.2 give an image
        // 600 wide and a list innerWidth - 600 + 120 wide.
        if (mUseWideLayout) {
            imageHeight = heightSize;
            imageWidth = (int) (imageHeight * mImageRatio);

            articleListViewWidth = innerWidth - imageWidth +
                (int)(imageWidth * mArticleListOverlapRatio);
            articleListViewHeight = innerHeight;
        } else {
            // Phone: the image fills the full width and the list gets the height below it plus the
            // overlapped part; width 1080, mImageRatio 1.5 and overlap 0.25 give image height 720
            // and list height innerHeight - 720 + 180.
            imageWidth = widthSize;
            imageHeight = (int) (imageWidth / mImageRatio);

            articleListViewWidth = innerWidth;
            articleListViewHeight = innerHeight - imageHeight +
                (int) (imageHeight * mArticleListOverlapRatio);
        }


        mImageFlipper.measure(
            MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));

        // Spans the image width and mHorizontalGradientRatio of its height; onLayout puts it at
        // the image bottom.
        mHorizontalGradientView.measure(
            MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((int)(imageHeight * mHorizontalGradientRatio), MeasureSpec.EXACTLY));

        // Skipped when GONE, as in the phone layout; onLayout checks the same state.
        if (mVerticalGradientView.getVisibility() != GONE) {
            mVerticalGradientView.measure(
                MeasureSpec.makeMeasureSpec((int) (imageWidth * mVerticalGradientRatio), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        }

        // The label and divider are measured first and their heights taken from the list's share,
        // because onLayout stacks them below the list.
        mMoreContentView.measure(
            MeasureSpec.makeMeasureSpec(articleListViewWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(articleListViewHeight, MeasureSpec.AT_MOST));

        articleListViewHeight -= mMoreContentView.getMeasuredHeight();
        // The divider's own layout-params height is its upper bound.
        mArticleListDividerView.measure(
            MeasureSpec.makeMeasureSpec(articleListViewWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(mArticleListDividerView.getLayoutParams().height, MeasureSpec.AT_MOST));

        articleListViewHeight -= mArticleListDividerView.getMeasuredHeight();
        mArticleListView.measure(
            MeasureSpec.makeMeasureSpec(articleListViewWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(articleListViewHeight, MeasureSpec.AT_MOST));

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Places children in this view's own coordinates, so the incoming bounds are replaced by 0 and
     * the measured size. The image and gradients ignore padding; the text block uses it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        left = top = 0;
        right = getMeasuredWidth();
        bottom = getMeasuredHeight();

        int imageMeasuredWidth = mImageFlipper.getMeasuredWidth();
        int imageMeasuredHeight = mImageFlipper.getMeasuredHeight();
        mImageFlipper.layout(left, top, left + imageMeasuredWidth, top + imageMeasuredHeight);

        int horizontalGradientLeft = left;
        // Aligns the gradient's bottom with the image bottom; image height 720 with ratio 0.3 puts
        // its top at 720 - 216 = 504.
        int horizontalGradientTop = top + (imageMeasuredHeight - (int) (imageMeasuredHeight * mHorizontalGradientRatio));

        mHorizontalGradientView.layout(
            horizontalGradientLeft,
            horizontalGradientTop,
            horizontalGradientLeft + mHorizontalGradientView.getMeasuredWidth(),
            horizontalGradientTop + mHorizontalGradientView.getMeasuredHeight());

        if (mVerticalGradientView.getVisibility() != GONE) {
            // Aligns the vertical gradient with the image's right edge.
            int gradientLeft = left + (imageMeasuredWidth - (int) (imageMeasuredWidth * mVerticalGradientRatio));
            int gradientTop = top;
            mVerticalGradientView.layout(
                gradientLeft,
                gradientTop,
                gradientLeft + mVerticalGradientView.getMeasuredWidth(),
                gradientTop + mVerticalGradientView.getMeasuredHeight());
        }

        // Now we have the main side of things, now all the
        // content is pushed to the other side

        int sublayoutLeft = left + getPaddingLeft();
        int sublayoutTop = top + getPaddingTop();
        int sublayoutRight = right - getPaddingRight();
        int sublayoutBottom = bottom - getPaddingBottom();

        // Matches the width math in onMeasure: the text block starts where the overlapped part of
        // the image begins, 600 - 120 = 480 in that example.
        if (mUseWideLayout) {
            sublayoutLeft = imageMeasuredWidth - (int) (imageMeasuredWidth * mArticleListOverlapRatio);
        }

        // Stacked upward from the bottom: label at the bottom, divider above it.
        int moreContentTop = sublayoutBottom - mMoreContentView.getMeasuredHeight();
        mMoreContentView.layout(
            sublayoutLeft,
            moreContentTop,
            sublayoutLeft + mMoreContentView.getMeasuredWidth(),
            moreContentTop + mMoreContentView.getMeasuredHeight());

        int dividerTop = moreContentTop - mArticleListDividerView.getMeasuredHeight();
        mArticleListDividerView.layout(
            sublayoutLeft,
            dividerTop,
            sublayoutLeft + mArticleListDividerView.getMeasuredWidth(),
            dividerTop + mArticleListDividerView.getMeasuredHeight());


        int articleListViewHeight = mArticleListView.getMeasuredHeight();
        int articleListTop;
        int titleTop;
        int titleStartPosition;
        if (mUseWideLayout) {
            // Centres the list in the vertical space.
            articleListTop = sublayoutTop + (sublayoutBottom - sublayoutTop - articleListViewHeight) / 2;
            // Wide: the title sits at the bottom, starting at the left padding over the image
            // rather than beside the list.
            titleTop = sublayoutBottom - mTitleView.getMeasuredHeight();
            titleStartPosition = getPaddingLeft();
        } else {
            // Phone: the list sits directly above the divider and the title directly above the
            // list.
            articleListTop = dividerTop - articleListViewHeight;
            titleTop = articleListTop - mTitleView.getMeasuredHeight();
            titleStartPosition = sublayoutLeft;
        }

        mArticleListView.layout(
            sublayoutLeft,
            articleListTop,
            sublayoutLeft + mArticleListView.getMeasuredWidth(),
            articleListTop + articleListViewHeight);

        mTitleView.layout(titleStartPosition,
            titleTop,
            titleStartPosition + mTitleView.getMeasuredWidth(),
            titleTop + mTitleView.getMeasuredHeight());
    }
}
