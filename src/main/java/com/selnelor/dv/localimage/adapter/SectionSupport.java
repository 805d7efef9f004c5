package com.selnelor.dv.localimage.adapter;

/**
 * Tells SectionAdapter how its group headers look and which title each item falls under.
 */
public interface SectionSupport<T> {
    int sectionHeaderLayoutId();

    int sectionTitleTextViewId();

    String getTitle(T t);
}
