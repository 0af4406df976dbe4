/*
 * On click, asks PayDialogs to open the retain info's know URL over the retain dialog's owner
 * activity, then reports a stats code.
 */
package cn.m4399.operate;

import android.view.View;

class RetainKnowListener implements View.OnClickListener {
    final RetainDialog retainDialog;

    RetainKnowListener(RetainDialog retainDialog) {
        this.retainDialog = retainDialog;
    }

    @Override
    public void onClick(View v) {
        retainDialog.payDialogs
                .showWebDialog(retainDialog.ownerActivity, retainDialog.retain.knowUrl);
        Stats.report(139);
    }
}
