/*
 * Switches fragments in one container in step with a RadioGroup: the i-th child of the group
 * selects fragments.get(i), so child order and list order must match. The constructor adds only
 * the first fragment and registers itself as the group's listener. Other fragments are added on
 * their first selection and then only shown or hidden. An optional extra listener hears every
 * change and can veto switching to tab_rb_3.
 */
package com.raltebex.client.comm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.lordebex.raltebex.R;

import java.util.List;

public class FragmentTabSwitcher implements RadioGroup.OnCheckedChangeListener {

    /**
     * The default 0 matches the first fragment, added in the constructor.
     */
    private int                   currentIndex;
    private List<Fragment>        fragments;
    private RadioGroup            radioGroup;
    private FragmentActivity      activity;
    private int                   containerId;
    private OnTabCheckedListener  extraListener;

    public FragmentTabSwitcher(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId,
                               RadioGroup rgs) {

        this.fragments = fragments;
        this.radioGroup = rgs;
        this.activity = fragmentActivity;
        this.containerId = fragmentContentId;

        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();

        // Requires a non-empty list; the commit is queued, not run at once.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();

        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

        // The loop finds the child's index, because fragments are looked up by position, not by
        // id.
        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {

            if (this.radioGroup.getChildAt(i).getId() == checkedId) {

                if (extraListener != null) {
                    // The listener is told before the veto check, so it hears about tab_rb_3 even
                    // when allowTabChange then blocks it; on a veto the button stays checked while
                    // the old fragment stays shown.
                    extraListener.onTabChecked(radioGroup, checkedId, i);
                    if(checkedId==R.id.tab_rb_3){
                        boolean changeTab = extraListener.allowTabChange();
                        if(!changeTab){
                            return ;
                        }
                    }
                }

                Fragment fragment = fragments.get(i);

                FragmentTransaction ft = beginTransaction(i);

                // Lifecycle callbacks are called directly here, because showing and hiding alone
                // do not pause or resume a fragment.
                getCurrentFragment().onPause(); // 暂停当前tab

                if (fragment.isAdded()) {

                    fragment.onResume();
                } else {

                    ft.add(containerId, fragment);
                }

                // selectTab commits its own show and hide transactions before ft below is
                // committed.
                selectTab(i);
                
                // commitAllowingStateLoss lets the switch go ahead after the activity has saved
                // its state, at the cost of losing the change if that state is restored.
                ft.commitAllowingStateLoss();
            }
        }
    }

    public void selectTab(int idx) {

        // Each fragment gets its own transaction. idx is not checked: a value past the end shows
        // none, and getCurrentFragment then throws IndexOutOfBoundsException.
        for (int i = 0; i < fragments.size(); i++) {

            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = beginTransaction(idx);
            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();
        }

        currentIndex = idx;
    }

    private FragmentTransaction beginTransaction(int index) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        return ft;
    }

    public int getCurrentIndex() {

        return currentIndex;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    public OnTabCheckedListener getExtraListener() {
        return extraListener;
    }

    public void setExtraListener(OnTabCheckedListener onRgsExtraCheckedChangedListener) {

        this.extraListener = onRgsExtraCheckedChangedListener;
    }


    public interface OnTabCheckedListener {

        void onTabChecked(RadioGroup radioGroup, int checkedId, int index);
        /**
         * Consulted only when the checked id is tab_rb_3; true lets the switch go ahead.
         */
        boolean allowTabChange();
    }
}
