/*
 * Shows one AbsFragment at a time in the window's content area. onCreate builds the first screen
 * from the class name and arguments in the intent. startFragment swaps screens, with an optional
 * back-stack entry. onBackPressed lets the top screen take the press before the default handling
 * pops the stack or finishes.
 */
package cn.m4399.operate.support.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;


/**
 * Hosts AbsFragments in its content view; it starts with the fragment its intent names
 * (KEY_FRAGMENT, with KEY_ARGS), and asks the top fragment before going back.
 */
public class AbsActivity extends FragmentActivity {
    public static final String KEY_FRAGMENT = "AbsActivity.KEY_FRAGMENT";
    public static final String KEY_ARGS = "AbsActivity.KEY_ARGS";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(KEY_FRAGMENT);
        // On a restore the fragment manager brings back its fragments itself, so a first screen is
        // only made on a fresh start; with no name in the intent the activity shows no fragment.
        if (savedInstanceState == null && name != null) {
            try {
                AbsFragment f = AbsFragment.newInstance((Class<? extends AbsFragment>) Class.forName(name),
                        getIntent().getBundleExtra(KEY_ARGS));
                if (f != null) startFragment(f, false);
            } catch (ClassNotFoundException e) {
                // A name that matches no class ends the activity instead of leaving an empty
                // window.
                finish();
            }
        }
    }

    public void startFragment(AbsFragment fragment, boolean addToBackStack) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) t.addToBackStack(null);
        t.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof AbsFragment && ((AbsFragment) top).interceptBack()) return;
        super.onBackPressed();
    }
}
