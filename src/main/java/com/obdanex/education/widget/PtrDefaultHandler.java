package com.obdanex.education.widget;

/**
 * Gives the fragments ultra-ptr's checkContentCanBePulledDown (pull only when the content is
 * scrolled to its top).
 */
public abstract class PtrDefaultHandler extends in.srain.cube.views.ptr.PtrDefaultHandler {
}
