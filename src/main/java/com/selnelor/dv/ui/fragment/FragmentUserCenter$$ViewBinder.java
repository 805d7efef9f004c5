/*
 * Connects FragmentUserCenter to its layout: bind finds the required view with id recycler_user
 * under source, casts it and stores it in recyclerUser, and unbind sets that field back to null.
 */
package com.selnelor.dv.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.gku.alex.R;

/**
 * Butterknife 自动生成的
 */
public class FragmentUserCenter$$ViewBinder<T extends FragmentUserCenter> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        //findRequiredView()方法里面分别传入三个参数
        //第一个参数为绑定的根视图
        //第二个参数为 注解后的view 的控件ID
        //第三个参数为注解后的view 的 文字注解
        View view;
        view = finder.findRequiredView(source, R.id.recycler_user, "field 'recyclerUser'");
        target.recyclerUser = finder.castView(view, R.id.recycler_user, "field 'recyclerUser'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the field drops the fragment's hold on the view once unbind runs.
        target.recyclerUser = null;
    }
}
