/*
 * Lays out RecyclerView items in a line while sizing the list from its own content instead of
 * filling the parent. During measuring, each item is fetched from the recycler, measured with its
 * margins into a shared two-slot buffer, and handed back. The sizes are summed along the scroll
 * axis, while the cross axis takes the first item's size. An exact size from the parent overrides
 * the computed value.
 */
package dk.pridenex.mitforloeb.layout_managers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager 
{
    /**
     * Scratch buffer filled by measureScrapChild for one item at a time: slot 0 holds width plus
     * horizontal margins, slot 1 holds height plus vertical margins.
     */
    private int[] mMeasuredDimension = new int[2];
	
	public MyLinearLayoutManager(Context context, int orientation,boolean reverseLayout) 
	{
		super(context,orientation, reverseLayout);
	}
	
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Example for a vertical list whose three items measure 40, 60 and 50 pixels tall with
        // margins: height becomes 150 and width is the first item's width. With no items both stay
        // 0.
        for (int i = 0; i < getItemCount(); i++) 
        {
        	// The scroll axis is measured in UNSPECIFIED mode so each item can take its full
        	// length, while the cross axis uses the parent's own spec.
        	if(getOrientation() == HORIZONTAL)
        	{
                measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), heightSpec, mMeasuredDimension);
                width = width + mMeasuredDimension[0];
                
                if (i == 0) 
                {
                    height = mMeasuredDimension[1];
                }
        	}
        	else
        	{
                measureScrapChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);
                height = height + mMeasuredDimension[1];
                if (i == 0) {
                    width = mMeasuredDimension[0];
                }        		
        	}
        }

        // Only EXACTLY replaces the computed width; under AT_MOST and UNSPECIFIED the summed or
        // first-item value is kept as is, with no clamping to widthSize.
        switch (widthMode) 
        {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        // Same rule for height: an exact parent height wins, otherwise the computed height stands.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Gets one item through the recycler, measures it, and writes its width and height with
     * margins into measuredDimension, then recycles the view. If an IndexOutOfBoundsException
     * occurs, measuredDimension is set to zero for that item.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                   int heightSpec, int[] measuredDimension) 
    {
    	try
    	{
	        View view = recycler.getViewForPosition(position);
	        //For adding Item Decor Insets to view
	        recycler.bindViewToPosition(view, position);
	        if (view != null) 
	        {
	            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
	            // getChildMeasureSpec merges the parent spec, this manager's padding and the
	            // item's layout width or height, so MATCH_PARENT, WRAP_CONTENT and fixed sizes are
	            // each respected.
	            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
	            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
	            view.measure(childWidthSpec, childHeightSpec);
	            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
	            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
	            recycler.recycleView(view);
	        }
    	}
    	catch(IndexOutOfBoundsException e)
    	{
    		measuredDimension[0] = 0;
    		measuredDimension[1] = 0;
    	}
    }	
}
