/*
 * Singleton that fetches a notice from ComplaintNotifier, shows it in a NoticeDialog, and runs
 * UnderAgeAction once the dialog is dismissed. A failed fetch runs the action only for code 10605.
 */
package cn.m4399.operate;

import android.content.DialogInterface;
import android.widget.ImageView;

import cn.m4399.operate.account.ui.NoticeDialog;

public class UnderAgeTipManager {
    private static final UnderAgeTipManager INSTANCE = new UnderAgeTipManager();

    private UnderAgeTipManager() {
    }

    public static UnderAgeTipManager getInstance() {
        return INSTANCE;
    }

    public void show() {
        UiHelper.prepare();

        ComplaintNotifier.fetchNotice(new ResultCallback<ComplaintNotifier.Notice>() {
            @Override
            public void onResult(ApiResult<ComplaintNotifier.Notice> data) {
                if (data.isSuccess()) {
                    final ComplaintNotifier.Notice notice = data.data();

                    NoticeDialog complaint = new NoticeDialog(notice.title, notice.content);
                    complaint.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ImageView cb = ((NoticeDialog) dialog)
                                    .findViewById(ResUtil.getViewId("m4399_ope_id_cb_select_not_tip"));
                            // A selected checkbox sends a close request carrying this notice's id.
                            if (cb.isSelected()) {
                                ComplaintNotifier.sendCloseNotice(notice.id);
                            }

                            // Runs on every dismissal, whether or not the checkbox is selected.
                            new UnderAgeAction().perform();
                        }
                    });
                    complaint.show();
                } else {
                    // Any other failure code ends here with no dialog and no action.
                    if (data.code() == 10605) {
                        new UnderAgeAction().perform();
                    }
                }
            }
        });
    }
}
