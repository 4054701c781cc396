/*
 * Connects a Subcategory to a lazily created FrontPageFeaturedStoriesView. setSubcategory and
 * getView may come in either order, and whichever runs second pushes the subcategory and its
 * articles into the view. The view is created once, on the first getView, with the context passed
 * then; later calls return that same instance. As a ContentAwareController item, refresh asks the
 * view to rotate its image, and does nothing before the view exists. Clicking an article opens its
 * URL with an ACTION_VIEW intent.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;

/**
 * The featured stories header: shows one subcategory and rotates its image when refreshed.
 */
public class FrontPageFeaturedStoriesItem implements ContentAwareController.Item,
        FrontPageFeaturedStoriesView.OnArticleClickListener {

    private FrontPageFeaturedStoriesView mView;
    private Subcategory mSubcategory;

    public View getView(final Context context) {
        if (mView == null) {
            mView = new FrontPageFeaturedStoriesView(context);
            // The view holds its listener weakly; this item is kept by the style and controller.
            mView.setArticleClickListener(this);
            if (mSubcategory != null) {
                showSubcategory();
            }
        }
        return mView;
    }

    public void setSubcategory(final Subcategory subcategory) {
        mSubcategory = subcategory;
        if (mView != null) {
            showSubcategory();
        }
    }

    /**
     * Called only once both the view and the subcategory are set, so neither is null here.
     */
    private void showSubcategory() {
        mView.setSubcategory(mSubcategory);
        mView.setArticles(mSubcategory.getArticles());
    }

    @Override
    public void refresh() {
        if (mView != null) {
            mView.refreshImage();
        }
    }

    @Override
    public void onArticleClick(final View view, final Article article) {
        // Started from the clicked view's context. The URL is parsed as given, without any check
        // on its scheme.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.getUrl())));
    }
}
