/*
 * Base for fragments. Subclasses give a layout id and an initView. onCreateView inflates the
 * layout into mLayout, records the host activity, and then calls initView, so subclasses can use
 * findViewById, which searches only mLayout. Page start and end are reported to analytics on
 * resume and pause. The setSubView helpers replace the layout's children.
 */
package com.zalvoria.app_teacher.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment  {

    protected ViewGroup mLayout;
    protected BaseFragmentActivity mFragmentActivity;

    public abstract int getLayoutID();
    public abstract void initView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        mLayout = (ViewGroup) inflater.inflate(getLayoutID(), container, false);
        // Throws ClassCastException if the host activity is not a BaseFragmentActivity.
        mFragmentActivity = (BaseFragmentActivity) getActivity();
        initView(savedInstanceState);

        return mLayout;
    }

    /**
     * Returns null before onCreateView has run or when the id is not in the layout.
     */
    public final View findViewById(int id){
        View target = null;
        if(mLayout != null){
            target = mLayout.findViewById(id);
        }
        return target;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.toString()); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same toString() key as onPageStart, so each start pairs with its end.
        MobclickAgent.onPageEnd(this.toString());
    }

    public final void clearSubViews(){
        if(mLayout != null){
            mLayout.removeAllViews();
        }
    }

    /**
     * Returns null and adds nothing before the layout exists; otherwise it returns the view it
     * added.
     */
    public final View setSubView(View view){
        View target = view;
        if(mLayout == null){
            target = null;
        }else{
            clearSubViews();
            mLayout.addView(target);
        }
        return target;
    }

    public final View setSubView(int viewLayoutId){
        View target = null;
        if(mLayout == null){
            target = null;
        }else{
            clearSubViews();
            // With attachToRoot true, inflate returns mLayout itself rather than the new child
            // view.
            target = LayoutInflater.from(mLayout.getContext())
                    .inflate(viewLayoutId, mLayout, true);
        }
        return target;
    }

    /**
     * Relies on onCreateView having set mFragmentActivity; pops the host's fragment back stack.
     */
    protected void gobackButtonClick(){
        mFragmentActivity.getSupportFragmentManager().popBackStack();
    }
}
