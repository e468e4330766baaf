/*
 * Shows the first of two privacy consent dialogs from one shared instance. Its chained setters
 * store the title, button texts, listener and target intent before create shows it. Pressing
 * cancel closes the dialog, records the time and calls the listener's cancleClick. Pressing
 * confirm closes it and opens PrivateDialog with agree and disagree buttons, where agreeing saves
 * IsPrivatePass as yes and starts the stored intent. Outside taps, back and the search key are all
 * blocked, so only the two buttons close it.
 */
package com.mideto.apptecher.PrivateDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;

public class PrivateDialog2 {


    private static PrivateDialog2 instace;
    private Dialog tipDialog;
    private OnTipItemClickListener listener;
    private String title = "温馨提示";
    private String message;
    private String sure;
    private String cancle;
    private Intent spIt;

    /**
     * Holds the elapsedRealtime of the last cancel click. showConnectDialog refuses to reopen
     * within 500 ms of it: a cancel at 10000 followed by a show at 10300 gives 300, which returns
     * without showing anything.
     */
    private float clickTiem = 0;

    /**
     * Lazily creates the single shared instance, so setter values persist between uses until they
     * are overwritten.
     */
    public static PrivateDialog2 getInstace() {

        if (instace == null) {
            synchronized (PrivateDialog2.class) {
                if (instace == null) {
                    instace = new PrivateDialog2();
                }
            }
        }

        return instace;
    }

    /**
     * message, cancle and sure have no defaults and must be set before this runs, because isEmpty
     * is called on each. An empty cancel or confirm text leaves the layout's own text in place.
     */
    public void showConnectDialog(Context mContext) {
        // Closing any previous dialog first keeps at most one open, even when the 500 ms check
        // then returns without showing a new one.
        dismiss();
        if (SystemClock.elapsedRealtime() - clickTiem < 500.0f) {
            return;
        }
        tipDialog = new AlertDialog.Builder(mContext).create();


        tipDialog.setCanceledOnTouchOutside(false);

        View v = LayoutInflater.from(mContext).inflate(R.layout.activity_privates_dialog2, null, false);
        //    提示弹窗
        TextView dialogTitle = v.findViewById(R.id.tv_sava_dialog_title2);
        TextView dialogMessage = v.findViewById(R.id.tv_sava_dialog_message2);
        TextView dialogcancle = v.findViewById(R.id.tv_sava_dialog_cancel2);
        TextView dialogsure = v.findViewById(R.id.tv_sava_dialog_confirg2);

        // Makes links inside the message text respond to taps.
        dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
        if (!title.isEmpty()) {
            dialogTitle.setText(title);
        }
        if (!message.isEmpty()) {
        }
        if (!cancle.isEmpty()) {
            dialogcancle.setText(cancle);
        }
        if (!sure.isEmpty()) {
            dialogsure.setText(sure);
        }

        v.findViewById(R.id.tv_sava_dialog_cancel2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTiem = SystemClock.elapsedRealtime();
                tipDialog.dismiss();

                //取消
                if (listener != null) {
                    listener.cancleClick();
                }
            }
        });

        dialogsure.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tipDialog.dismiss();



                // The same spIt is passed on, so agreeing in the second dialog launches it.
                PrivateDialog.getInstace().message("").sure("同意").cancle("不同意").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                    @Override
                    public void sureClick() {
                        MmkvTools.getInstance().setAppServerConfigs("IsPrivatePass","yes");

                        mContext.startActivity(spIt);

                    }

                    @Override
                    public void userClick() {

                        mContext.startActivity(new Intent(mContext,ProtocolActivity.class));

                    }

                    @Override
                    public void termsClick() {

                        mContext.startActivity(new Intent(mContext,TermActivity.class));

                    }

                }).create(mContext,spIt);

            }
        });

        //屏蔽搜索键
        tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key while the dialog is open; all other keys
                // pass through to default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        tipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The content view and width are applied after show, once the dialog's window is in use.
        // setCancelable(false) also stops the back key from closing it.
        tipDialog.show();
        tipDialog.setCancelable(false);
        tipDialog.getWindow().setContentView(v);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
        // The width is 80% of the display width, for example 864 px on a 1080 px screen.
        p.width = (int) (d.getWidth() * 0.8);
        tipDialog.getWindow().setAttributes(p);
    }

    /**
     * Dismisses only when showing, then drops the reference so the next show builds a fresh
     * dialog. With no dialog it does nothing.
     */
    public void dismiss() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = null;
        }
    }

    /**设置按钮可点击监听*/
    public interface OnTipItemClickListener {


        /**取消*/
        public void cancleClick();

    }

    /**
     * Returns this so the setters can be chained, in the same way the confirm handler chains them
     * on PrivateDialog.
     */
    public PrivateDialog2 setOnTipItemClickListener(OnTipItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**提示的标题*/
    public PrivateDialog2 title(String title) {
        this.title = title;
        return this;
    }

    /**提示的内容*/
    public PrivateDialog2 message(String message) {
        this.message = message;
        return this;
    }

    /**确定按钮的文字*/
    public PrivateDialog2 sure(String sure) {
        this.sure = sure;
        return this;
    }

    /**取消按钮的文字*/
    public PrivateDialog2 cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }

    /**显示弹窗*/
    public void create(Context mConext, Intent spIt) {
        // Stores the intent that is launched when the user finally agrees, then shows the dialog.
        this.spIt = spIt;
        showConnectDialog(mConext);
    }
}
