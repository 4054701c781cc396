/*
 * Stacks one TextView per string vertically, creating at most MAX_VIEWS children and never
 * removing them, and shows only as many rows as fit the height, pushed to the bottom. Rows shown
 * for the first time slide in from the side set by setAnimationDirection, staggered per row. One
 * row can be marked active with a higher alpha than the rest. onLayout records how many rows it
 * placed, which getVisibleTextCount returns and setActiveText uses to decide whether to animate. A
 * click reports the row's index, taken from its tag, to each listener still reachable through its
 * weak reference.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.tools.data.FontUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FrontPageFlexibleTextView extends ViewGroup implements View.OnClickListener {

    public interface OnTextClickedListener {
        void onTextClicked(int index);
    }

    public final static String TAG = FrontPageFlexibleTextView.class.getSimpleName();

    /**
     * Multiplied by the row width to give the slide-in start offset: -1 starts one row-width left,
     * 1 one row-width right.
     */
    public final static int FROM_LEFT = -1;
    public final static int FROM_RIGHT = 1;

    /**
     * Means no active row, or no layout yet for the visible count.
     */
    public final static int INVALID = -1;

    // Upper bound on the number of child text views that get allocated
    public static final int MAX_VIEWS = 15;

    private ImmutableList<String> mTextList = ImmutableList.of();

    private float mActiveAlpha;
    private float mInactiveAlpha;

    private List<WeakReference<OnTextClickedListener>> mListenerRefs = new ArrayList<WeakReference<OnTextClickedListener>>();
    private int mActiveArticle = INVALID;
    private int mAnimationSource = FROM_LEFT;
    private final Interpolator mAnimationInterpolator = new DecelerateInterpolator();
    private final int ANIMATION_DURATION = 300;
    private final int ANIMATION_STAGGER = 50;
    /**
     * Empty space above the rows so they sit at the bottom; set by onMeasure, used by onLayout.
     */
    private int mContentPad = 0;
    /**
     * Rows placed by the last layout; INVALID before the first one.
     */
    private int mVisibleCount = INVALID;
    private boolean mAnimateNewChildren = true;

    public FrontPageFlexibleTextView(Context context) {
        super(context);
        init();
    }

    public FrontPageFlexibleTextView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontPageFlexibleTextView(Context context,
                                     AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Null becomes an empty list. Children are added as needed but never removed, and texts are
     * set only on the first min(size, childCount) rows; onLayout shows no more rows than the list
     * has and hides the rest.
     */
    public void setTextList(Collection<String> textList) {
        if (textList == null) {
            mTextList = ImmutableList.of();
        } else {
            mTextList = ImmutableList.copyOf(textList);
        }

        allocateChildViews();
        int textCount = Math.min(mTextList.size(), getChildCount());
        for (int i = 0; i < textCount; i++) {
            TextView child = (TextView) getChildAt(i);
            child.setText(mTextList.get(i));
        }
        requestLayout();
    }

    /**
     * Any other value throws IllegalStateException via checkState.
     */
    public void setAnimationDirection(int direction) {
        Preconditions.checkState(direction == FROM_LEFT || direction == FROM_RIGHT, "Invalid direction specified");
        mAnimationSource = direction;
    }

    public int getVisibleTextCount() {
        return mVisibleCount;
    }

    /**
     * Dims the current active row and brightens the row at index; INVALID only dims. The old row
     * animates only if the last layout placed it, otherwise its alpha is set at once.
     */
    public void setActiveText(int index, long animationDuration) {
        // Throws IllegalStateException when index is not below the child count.
        Preconditions.checkState(index < getChildCount(), "Requested active index is > total number of children.  Index is " + index);

        if (mActiveArticle != INVALID) {
            TextView oldActiveView = (TextView) getChildAt(mActiveArticle);
            if (mActiveArticle < mVisibleCount) {
                oldActiveView.animate()
                    .setDuration(animationDuration)
                    .alpha(mInactiveAlpha);
            } else {
                oldActiveView.setAlpha(mInactiveAlpha);
            }
        }

        if (index != INVALID) {
            TextView newActiveView = (TextView) getChildAt(index);
            newActiveView.animate()
                .setDuration(animationDuration)
                .alpha(mActiveAlpha);

        }

        mActiveArticle = index;
    }

    public int getActiveTextIndex() {
        return mActiveArticle;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row index set when the child was created.
        int index = (Integer) v.getTag();

        // Collected listeners are removed through the iterator during the walk, which avoids a
        // ConcurrentModificationException.
        for (Iterator<WeakReference<OnTextClickedListener>> iter = mListenerRefs.iterator(); iter.hasNext(); ) {
            WeakReference<OnTextClickedListener> ref = iter.next();
            OnTextClickedListener listener = ref.get();
            if (listener != null) {
                listener.onTextClicked(index);
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Adds rather than replaces; the same listener added twice is called twice, and each is held
     * weakly.
     */
    public void setOnTextClickedListener(OnTextClickedListener listener) {
        mListenerRefs.add(new WeakReference<OnTextClickedListener>(listener));

    }

    /**
     * Alphas come from float-typed resources. In the layout editor isInEditMode is true, and 15
     * sample headlines are filled in.
     */
    private void init() {
        TypedValue value = new TypedValue();
        Resources res = getResources();

        res.getValue(R.dimen.front_page_category_text, value, true);
        mActiveAlpha = value.getFloat();

        res.getValue(R.dimen.play_button_right_padding, value, true);
        mInactiveAlpha = value.getFloat();

        if (isInEditMode()) {
            ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
            for (int i = 0; i < MAX_VIEWS; i++) {
                builder.add("Sample article headline " + i);
            }
            setTextList(builder.build());
        }
    }

    /**
     * Creates children from the current count up to min(size, MAX_VIEWS). Each is tagged with its
     * index, starts INVISIBLE so onLayout animates it in on first show, and starts at the inactive
     * alpha.
     */
    private void allocateChildViews() {
        int max = Math.min(mTextList.size(), MAX_VIEWS);

        for (int i = getChildCount(); i < max; i++) {
            TextView child = (TextView) View.inflate(getContext(), R.layout.frontpage_layout, null);
            FontUtils.setTypeface(child, FontUtils.InternalFont.ROBOTO_MEDIUM);

            child.setTag(i);
            child.setOnClickListener(this);
            addView(child);
            child.setVisibility(INVISIBLE);
            child.setAlpha(mInactiveAlpha);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int pw = width - getPaddingLeft() - getPaddingRight();
        int ws = MeasureSpec.makeMeasureSpec(pw, MeasureSpec.AT_MOST);

        int largestWidth = 0;
        int ph = height - getPaddingTop() - getPaddingBottom();
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            // An unspecified height lets each row take its natural height. Rows after the first
            // that does not fit are not counted.
            child.measure(ws, MeasureSpec.UNSPECIFIED);

            int childHeight = child.getMeasuredHeight();
            // With 300 px available and rows 80 px high, three rows fit (240) and the fourth (320)
            // stops the loop.
            if ((totalHeight + childHeight) > ph) {
                break;
            } else {
                totalHeight += childHeight;
                largestWidth = Math.max(largestWidth, child.getMeasuredWidth());
            }
        }

        // Unless fixed by the parent, the width wraps the widest counted row and the height wraps
        // the counted rows.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(largestWidth, pw) + getPaddingLeft() + getPaddingRight();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = totalHeight + getPaddingTop() + getPaddingBottom();
        }

        setMeasuredDimension(width, height);

        // The amount of extra space to pad at the top
        // since we are refreshed from the bottom up
        mContentPad = Math.max(height - getPaddingTop() - getPaddingBottom() - totalHeight, 0);
    }

    /**
     * Lays rows top-down starting below mContentPad, while both children and strings remain and
     * each row fits above the bottom padding.
     */
    @Override
    protected void onLayout(boolean changedSize, int l, int t, int r, int b) {
        int top = getPaddingTop() + mContentPad;
        final int bottom = getMeasuredHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();

        int index = 0;
        final int limit = mTextList.size();
        int viewCount = getChildCount();
        int delay = 0;
        for (; index < viewCount && index < limit; index++) {
            TextView child = (TextView) getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if ((top + height) > bottom) {
                break;
            }

            child.layout(left, top, left + width, top + height);

            // Only rows still INVISIBLE, meaning never shown since creation, get the entry
            // animation; rows later hidden as GONE reappear without it.
            if (mAnimateNewChildren && child.getVisibility() == View.INVISIBLE) {
                float alpha;
                if (index == mActiveArticle) {
                    alpha = mActiveAlpha;
                } else {
                    alpha = mInactiveAlpha;
                }

                child.setAlpha(0);

                // Starts one row-width off to the side given by mAnimationSource, then slides to
                // left while fading from 0 to its target alpha. Each new row starts 50 ms after
                // the previous, so rows 0, 1, 2 begin at 0, 50 and 100 ms.
                child.setX((width * mAnimationSource) + left);
                child.animate()
                    .setStartDelay(delay)
                    .x(left)
                    .alpha(alpha)
                    .setInterpolator(mAnimationInterpolator)
                    .setDuration(ANIMATION_DURATION);
                delay += ANIMATION_STAGGER;
            }
            child.setVisibility(VISIBLE);
            top += height;
        }
        // The count of rows placed; refreshImage in the featured view only picks articles below
        // it.
        mVisibleCount = index;

        // Rows past the fit or past the list become GONE, so they take no space and no clicks.
        for (; index < viewCount; index++) {
            getChildAt(index).setVisibility(GONE);
        }
    }
}
