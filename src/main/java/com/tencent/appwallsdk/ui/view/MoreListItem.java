package com.tencent.appwallsdk.ui.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.appwallsdk.logic.QQAppWallController;

/**
 * "Load more" footer of a paged list. It asks for page 0 as soon as it is built, then for the
 * next page when the footer scrolls into view or its button is tapped. Pages count from 0.
 */
public class MoreListItem implements AbsListView.OnScrollListener
{
    public interface IMoreDataListener
    {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void getMoreData(AbsListView view, int pageNo);
    }

    private ListView mListView;
    private View mFooter;
    private IMoreDataListener mListener;
    private View mProgress;
    private TextView mText;
    private View mMoreBtn;

    /** the page asked for last, or to be asked for next once that one is done */
    private int mPageNo = 0;
    private boolean mIsLoading = false;
    private boolean mIsEnd = false;
    private boolean mHasFailed = false;

    /**
     * Built before the list's adapter is set, so the footer can still be added here.
     */
    public MoreListItem(ListView list, View footer, IMoreDataListener listener)
    {
        mListView = list;
        mFooter = footer;
        mListener = listener;
        QQAppWallController c = QQAppWallController.getInstance();
        mProgress = footer.findViewById(c.getId("qqappwall_listwait_progressbar01"));
        mText = (TextView) footer.findViewById(c.getId("qqappwall_listwait_TextView01"));
        mMoreBtn = footer.findViewById(c.getId("qqappwall_listwait_WaitingBtn"));
        mMoreBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                loadPage();
            }
        });
        mListView.addFooterView(mFooter, null, false);
        mListView.setOnScrollListener(this);
        loadPage();
    }

    private void loadPage()
    {
        if (mIsLoading || mIsEnd)
        {
            return;
        }
        mIsLoading = true;
        mHasFailed = false;
        mProgress.setVisibility(View.VISIBLE);
        mText.setVisibility(View.VISIBLE);
        mText.setText(QQAppWallController.getInstance().getStringId("qqappwall_loading"));
        mMoreBtn.setVisibility(View.GONE);
        mListener.getMoreData(mListView, mPageNo);
    }

    /** The page asked for has arrived and more pages follow. */
    public void hasLoadMoreList()
    {
        mIsLoading = false;
        mPageNo++;
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.GONE);
        mMoreBtn.setVisibility(View.VISIBLE);
    }

    /** The last page has arrived: the footer goes. */
    public void hasEndLoadList()
    {
        mIsLoading = false;
        mIsEnd = true;
        mListView.removeFooterView(mFooter);
    }

    /** The page asked for failed: the footer says so and its button asks for the same page again. */
    public void showTimeOutOrFail()
    {
        mIsLoading = false;
        mHasFailed = true;
        mProgress.setVisibility(View.GONE);
        mText.setVisibility(View.VISIBLE);
        mText.setText(QQAppWallController.getInstance().getStringId("qqappwall_network_not_available"));
        mMoreBtn.setVisibility(View.VISIBLE);
    }

    /** Starts over from page 0 (a new search). */
    public void resetState()
    {
        if (mIsEnd)
        {
            mListView.addFooterView(mFooter, null, false);
        }
        mPageNo = 0;
        mIsEnd = false;
        mIsLoading = false;
        loadPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        mListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // the footer is the last row: once it shows, the next page is asked for (after a
        // failure only the button asks again)
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mHasFailed)
        {
            loadPage();
        }
    }
}
