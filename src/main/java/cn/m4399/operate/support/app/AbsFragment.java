/*
 * Base for the screens an AbsActivity hosts. rootView is set only in onCreateView, after initArgs
 * and getLayoutId, so findView and the setText and setOnClick helpers work from initView onward
 * and not before. Navigation goes through the host: startFragment replaces the screen, and close
 * pops the back stack or ends the activity.
 */
package cn.m4399.operate.support.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.Instantiator;

/**
 * A screen of an AbsActivity: reads its arguments (initArgs), inflates its layout and binds it
 * (initView). A fragment whose arguments fail finishes its activity.
 */
public abstract class AbsFragment extends Fragment {
    protected View rootView;

    /** null when cls cannot be made. */
    public static AbsFragment newInstance(Class<? extends AbsFragment> cls, Bundle args) {
        AbsFragment f = Instantiator.newInstance(cls);
        if (f != null) f.setArguments(args);
        return f;
    }

    protected abstract int getLayoutId();

    protected boolean initArgs() {
        return true;
    }

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId is asked only when initArgs succeeds; a false initArgs and a layout id of 0
        // both take the finish path.
        int layout = initArgs() ? getLayoutId() : 0;
        if (layout == 0) {
            finish();
            // onCreateView must still return a view, so an empty FrameLayout is returned while the
            // activity finishes; initView is not called and rootView stays null.
            return new FrameLayout(inflater.getContext());
        }
        rootView = inflater.inflate(layout, container, false);
        initView();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(int id) {
        // The cast is unchecked: asking for the wrong view type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (V) rootView.findViewById(id);
    }

    protected void setText(int id, int resId) {
        ((TextView) findView(id)).setText(resId);
    }

    protected void setText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
    }

    protected void setOnClick(int id, View.OnClickListener listener) {
        findView(id).setOnClickListener(listener);
    }

    /**
     * Requires the host activity to be an AbsActivity; the cast fails for any other host.
     */
    protected void startFragment(AbsFragment fragment, boolean addToBackStack) {
        ((AbsActivity) getActivity()).startFragment(fragment, addToBackStack);
    }

    /** Back from this screen: to the one before it, or out of the activity. */
    protected void close() {
        // Only screens started with addToBackStack are counted, so the first screen AbsActivity
        // shows always ends the activity here.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void finish() {
        // getActivity is null once the fragment is detached, and then there is nothing to finish.
        if (getActivity() != null) getActivity().finish();
    }

    /** True when this screen took the back press. */
    public boolean interceptBack() {
        return false;
    }
}
