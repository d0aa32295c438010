/*
 * Supplies ViewPager pages from a list of filter strings, one item_pager page per string, each
 * showing that string in txtFilter. instantiateItem inflates a page and adds it to the container,
 * and destroyItem removes it. The page view itself is the key object, which isViewFromObject
 * compares by identity. mSelectedFilter is overwritten by each instantiateItem call, and onEvent
 * passes its current value to mCallBack; getTagFilter returns the filter string for any page
 * position.
 */
package com.dravavel.fleetsafetypro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dravavel.fleetsafetypro.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    ////////////////////////////////////////////////////////////////////////////////////
    //INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////
    public interface IViewPagerCallBack {
        void callbackCall(String selectedFilter, View view);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //MEMBERS
    ////////////////////////////////////////////////////////////////////////////////////
    public IViewPagerCallBack mCallBack;
    //Context
    private Context mContext;
    //LayoutInflater
    private LayoutInflater mLayoutInflater;
    //Tag
    private String mSelectedFilter;
    private List<String> mSummaryFilters;

   ////////////////////////////////////////////////////////////////////////////////////
    //EVENTS
    ////////////////////////////////////////////////////////////////////////////////////
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedFilter, view);

    }
    /////////////////////////////////////////////////////////
    ////////////// Constructor ///////////////////////////////
    /////////////////////////////////////////////////////////
    public ViewPagerAdapter(List<String> aSummaryFilters, Context aContext) {
        this.mContext = aContext;
        this.mSummaryFilters = aSummaryFilters;
        // The inflater is fetched once here, so aContext must be non-null at construction.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mSummaryFilters.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast needs item_pager's root view to be a LinearLayout, since the object is the view
        // instantiateItem returned; any other root type throws ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /** Inflate the layout for the Item */
        View itemView = mLayoutInflater.inflate(R.layout.item_pager, container, false);
        // The page is added to the container before it is returned, as PagerAdapter requires of
        // instantiateItem.
        container.addView(itemView);
        TextView txtFilter = itemView.findViewById(R.id.txtFilter);
        txtFilter.setText(mSummaryFilters.get(position));
        // This holds the string of the most recently instantiated page. ViewPager also creates
        // pages beside the current one, so it need not be the page on screen.
        mSelectedFilter = mSummaryFilters.get(position);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem returned, cast to LinearLayout as in
        // isViewFromObject.
        container.removeView((LinearLayout) object);
    }

    public String getTagFilter(int position) {
        return mSummaryFilters.get(position);
    }

}
