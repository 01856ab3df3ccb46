/*
 * A two-button dialog from R.layout.dialog whose button texts and click handlers come from the
 * caller. The buttons exist only after onCreate. Each setter therefore stores its text and
 * listener in fields, and showButtonTexts copies any stored text onto whichever buttons already
 * exist. onCreate repeats that copy, so texts set before show still appear. A click only calls the
 * stored listener, and the dialog never dismisses itself.
 */
package com.lanrotor.make_money_apk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

//强制更新弹窗
public class UpdateDialog extends Dialog {

    private Button yes;
    private Button no;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button with no listener does nothing when tapped.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        // Applies texts that were set before the views existed.
        showButtonTexts();
    }

    //按钮文字与监听 显示前后设置均可
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
        showButtonTexts();
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
        showButtonTexts();
    }

    /**
     * Skips a button whose view is still null or whose text is unset. Calling it before onCreate
     * does nothing, and a button with no stored text keeps the layout's own text.
     */
    private void showButtonTexts() {
        if (yes != null && yesStr != null) {
            yes.setText(yesStr);
        }
        if (no != null && noStr != null) {
            no.setText(noStr);
        }
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
