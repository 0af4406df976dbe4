/*
 * Binds the base fragment's two setup hooks to subclass hooks: initArgs returns whatever
 * loadArguments returns, and initView runs loadPayChannels, so subclasses supply only those two
 * steps.
 */
package cn.m4399.operate.component;

import cn.m4399.operate.support.app.AbsFragment;

/**
 * A fragment filling its activity, made from its arguments and then its pay channels.
 */
public abstract class AbsFullScreenFragment extends AbsFragment {

    protected abstract boolean loadArguments();

    protected abstract void loadPayChannels();

    @Override
    protected boolean initArgs() {
        return loadArguments();
    }

    @Override
    protected void initView() {
        loadPayChannels();
    }
}
