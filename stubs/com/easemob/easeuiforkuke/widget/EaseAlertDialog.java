// Stand-in for the Easemob EaseUI fork (EaseAlertDialog): a plain AlertDialog showing a message with an OK button.
package com.easemob.easeuiforkuke.widget;

import android.app.AlertDialog;
import android.content.Context;

public class EaseAlertDialog extends AlertDialog {
    public EaseAlertDialog(Context context, int msgId) {
        super(context);
        setMessage(context.getString(msgId));
        setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
    }
}
