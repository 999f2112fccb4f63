/*
 * Collects free-text feedback and sends it to the server in the background. onCreate sets up the
 * toolbar and finds the text field. onSubmitClick checks the network and rejects empty or
 * disallowed text. It then builds a Feedback in FeedbackSubmited state for the stored customer and
 * uploads it on a JupiterAsyncTask. The activity finishes as soon as the task starts, so the
 * result toast is shown through the application context rather than this screen.
 */
package com.obrira.kuke.ui.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Feedback;
import com.obrira.kuke.entity.meta.FeedbackState;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    private TextView tvEdit;
    private Customer customer;

    public static Intent generateIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /*获得用户信息*/
        customer = PreferenceUtil.getInstance().getCustomer();
        tvEdit = (TextView) findViewById(R.id.tvEdit);
    }

    /**
     * Bound to the submit button. Nothing happens unless checkNetwork(true) returns true, and
     * empty text gets a toast instead of a request.
     */
    public void onSubmitClick(View view) {
        if (getAppContext().checkNetwork(true)) {
            String content = tvEdit.getText().toString();
            if (content != null && content.length() >= 1) {
                // Text that fails StringUtils.checkNormalWord is flagged on the field itself and
                // is not sent.
                if (!StringUtils.checkNormalWord(content)) {
                    tvEdit.setError(getString(R.string.tip_normal_string_input));
                } else {
                    final Feedback feedback = new Feedback();
                    // The customer is read again from PreferenceUtil at submit time rather than
                    // taken from the field loaded in onCreate.
                    feedback.setCustomer(PreferenceUtil.getInstance().getCustomer());
                    feedback.setState(FeedbackState.FeedbackSubmited);
                    feedback.setFeedContent(content);
                    // call() runs the HTTP request off the UI thread. onSuccess shows the success
                    // toast only for SUCCESS and the failure toast for any other result code.
                    JupiterAsyncTask task = new JupiterAsyncTask<ExecuteResult>(getBaseContext()) {
                        @Override
                        public ExecuteResult call() throws Exception {
                            return FeedbackActivity.this.getAppContext().getHttpService().addFeedback(feedback);
                        }

                        @Override
                        protected void onSuccess(ExecuteResult executeResult) throws Exception {
                            switch (executeResult.getResultCode()) {
                                case SUCCESS:
                                    FeedbackActivity.this.getAppContext().showToastShort("提交反馈成功");
                                    break;
                                default:
                                    FeedbackActivity.this.getAppContext().showToastShort("提交反馈失败");
                                    break;
                            }
                        }
                    };
                    task.execute();
                    // Closes the screen right after starting the task, without waiting for the
                    // server's answer.
                    finish();
                }
            } else {
                getAppContext().showToastShort("不能提交空的内容");
            }
        }
    }
}
