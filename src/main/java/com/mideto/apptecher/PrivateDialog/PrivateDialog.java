/*
 * Lazily created singleton that shows an AlertDialog with a title, a message and two button
 * labels, set through chained setters and then create. showConnectDialog first closes any earlier
 * dialog, so only one is kept. Agree closes the dialog and calls sureClick, and the protocol and
 * terms links forward to the listener. Disagree closes it and shows PrivateDialog2. Settings stay
 * on the shared instance between shows, and message, sure and cancle must be set before create,
 * because showConnectDialog calls isEmpty on them.
 */
package com.mideto.apptecher.PrivateDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mideto.apptecher.R;

/**
 * 隐私政策弹窗：同意、不同意，以及用户协议和服务条款的链接；不同意时弹出 PrivateDialog2 再次说明
 */
public class PrivateDialog {

    /**
     * Shared instance, so listener, the texts and spIt carry over from one show to the next.
     */
    private static PrivateDialog instace;
    private Dialog tipDialog;
    private OnTipItemClickListener listener;
    /**
     * There is no setter for title in this class, so it always keeps this value.
     */
    private String title = "温馨提示";
    private String message;
    private String sure;
    private String cancle;
    /**
     * Stored by create and passed on to PrivateDialog2 when the user disagrees.
     */
    private Intent spIt;

    public static PrivateDialog getInstace() {
        if (instace == null) {
            synchronized (PrivateDialog.class) {
                if (instace == null) {
                    instace = new PrivateDialog();
                }
            }
        }
        return instace;
    }

    public void showConnectDialog(Context mContext) {
        // Closes the earlier dialog, so repeated calls do not stack dialogs.
        dismiss();
        tipDialog = new AlertDialog.Builder(mContext).create();
        tipDialog.setCanceledOnTouchOutside(false);

        View v = LayoutInflater.from(mContext).inflate(R.layout.activity_privates_dialog, null, false);
        TextView dialogTitle = v.findViewById(R.id.tv_sava_dialog_title);
        TextView dialogMessage = v.findViewById(R.id.tv_sava_dialog_message);
        TextView dialogcancle = v.findViewById(R.id.tv_sava_dialog_cancel);
        TextView dialogsure = v.findViewById(R.id.tv_sava_dialog_confirg);

        // Empty strings leave the texts that the layout already has.
        if (!title.isEmpty()) {
            dialogTitle.setText(title);
        }
        if (!message.isEmpty()) {
            dialogMessage.setText(message);
        }
        if (!cancle.isEmpty()) {
            dialogcancle.setText(cancle);
        }
        if (!sure.isEmpty()) {
            dialogsure.setText(sure);
        }

        v.findViewById(R.id.tv_user_protocol).setOnClickListener(view -> {
            if (listener != null) {
                listener.userClick();
            }
        });
        v.findViewById(R.id.tv_terms).setOnClickListener(view -> {
            if (listener != null) {
                listener.termsClick();
            }
        });
        dialogsure.setOnClickListener(view -> {
            // The dialog closes before the callback, so the listener can open the next screen with
            // the dialog already gone.
            tipDialog.dismiss();
            if (listener != null) {
                listener.sureClick();
            }
        });
        //不同意：再次说明，确认后重新弹出本窗口
        dialogcancle.setOnClickListener(view -> {
            tipDialog.dismiss();
            // PrivateDialog2 gets an empty message. Its listener finishes the host only when the
            // context is an Activity; otherwise it does nothing.
            PrivateDialog2.getInstace().message("").sure("再次查看").cancle("退出应用").setOnTipItemClickListener(() -> {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }).create(mContext, spIt);
        });

        // A transparent background lets the layout's own shape show.
        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tipDialog.show();
        // setCancelable(false) stops the back key from closing the dialog.
        tipDialog.setCancelable(false);
        // The content view is set after show, so it replaces the default AlertDialog content.
        tipDialog.getWindow().setContentView(v);
        WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
        // 80% of the screen width. Example: a 1080 px screen gives a dialog 864 px wide.
        p.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        tipDialog.getWindow().setAttributes(p);
    }

    public void dismiss() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            // Setting the field to null makes repeated dismiss calls harmless.
            tipDialog = null;
        }
    }

    /**设置按钮可点击监听*/
    public interface OnTipItemClickListener {

        /**同意*/
        void sureClick();

        /**用户协议*/
        void userClick();

        /**服务条款*/
        void termsClick();
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**提示的内容*/
    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    /**确定按钮的文字*/
    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    /**取消按钮的文字*/
    public PrivateDialog cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }

    /**显示弹窗*/
    public void create(Context mConext, Intent spIt) {
        // The intent is stored before the dialog shows, because the disagree handler reads spIt
        // later.
        this.spIt = spIt;
        showConnectDialog(mConext);
    }
}
