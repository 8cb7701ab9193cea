/*
 * Only forwards the XML constructor to PtrClassicFrameLayout, so it behaves exactly like
 * PtrFrameLayout.
 */
package com.obdanex.education.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicRefreshLayout extends PtrClassicFrameLayout {

    public PtrClassicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
