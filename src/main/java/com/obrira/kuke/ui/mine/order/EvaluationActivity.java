/*
 * Collects a three-part rating and a written description for an order, submits them, then uploads
 * the media attached in the media edit fragment. onSubmitClick validates input in a fixed order,
 * then sends an Evaluation through HttpService inside a ProgressTask. On success it sets
 * evaluationSuccess and posts RefreshOrderEvent. It then either finishes or hands the fragment's
 * file URIs to uploadFiles. Because the flag stays set, a later submit after a failed upload skips
 * the evaluation and only retries the uploads.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Evaluation;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.events.RefreshOrderEvent;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.utils.UiUtils;

import java.io.File;
import java.net.URI;
import java.util.List;

import de.greenrobot.event.EventBus;
import retrofit.mime.TypedFile;

public class EvaluationActivity extends BaseActivity {
    public static final String EXTRA_ORDER_BILL = "orderBill";

    private OrderView orderBill;

    private CustomOrderView customOrderView;
    private RatingBar rBarDesc;
    private RatingBar rBarService;
    private RatingBar rBarResponse;
    private MediaEditFragment mediaEditFragment;
    private TextView tvDescScore;
    private TextView tvServiceScore;
    private TextView tvResponseScore;

    /**
     * Set once the server accepts the evaluation. From then on the submit button only re-runs the
     * file uploads, so the evaluation itself is not posted twice.
     */
    private boolean evaluationSuccess;

    public static Intent generateIntent(Context context, OrderView orderBill) {
        Intent intent = new Intent(context, EvaluationActivity.class);
        intent.putExtra(EXTRA_ORDER_BILL, orderBill);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        orderBill = (OrderView) getIntent().getSerializableExtra(EXTRA_ORDER_BILL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        customOrderView = (CustomOrderView) findViewById(R.id.customOrderView);
        customOrderView.setOrderView(orderBill);
        rBarDesc = (RatingBar) findViewById(R.id.rBarDesc);
        rBarService = (RatingBar) findViewById(R.id.rBarService);
        rBarResponse = (RatingBar) findViewById(R.id.rBarResponse);
        tvDescScore = (TextView) findViewById(R.id.tvDescScore);
        tvServiceScore = (TextView) findViewById(R.id.tvServiceScore);
        tvResponseScore = (TextView) findViewById(R.id.tvResponseScore);
        mediaEditFragment = (MediaEditFragment) getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);

        // Each rating bar mirrors its value into its label through the score_is format string. A
        // rating of 4.5, for example, fills the format argument with 4.5.
        rBarDesc.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tvDescScore.setText(getString(R.string.score_is, rating));
            }
        });
        rBarService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tvServiceScore.setText(getString(R.string.score_is, rating));
            }
        });
        rBarResponse.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                tvResponseScore.setText(getString(R.string.score_is, rating));
            }
        });
        UiUtils.openUserProfilePager(this, String.valueOf(orderBill.getExpertId()), customOrderView);
    }

    public void onSubmitClick(View view) {
        // This is the retry path: it uploads whatever URIs the fragment holds now, without
        // re-validating the ratings or the text.
        if (evaluationSuccess) {
            uploadFiles(orderBill.getOrderId(), mediaEditFragment.getURIs());
        } else {
            final float descScore = rBarDesc.getRating();
            final float serviceScore = rBarService.getRating();
            final float responseScore = rBarResponse.getRating();
            final String desc = mediaEditFragment.getDesc();
            // Checks run in a fixed order: description wording, then the description, service and
            // response scores, then a blank description. Only the first failing check is reported.
            if (!StringUtils.checkNormalWord(desc)) {
                mediaEditFragment.setError(getString(R.string.tip_normal_string_input));
            } else if (isEqualsZero(descScore)) {
                getAppContext().showToastShort("请对描述相符进行评分");
            } else if (isEqualsZero(serviceScore)) {
                getAppContext().showToastShort("请对服务态度进行评分");
            } else if (isEqualsZero(responseScore)) {
                getAppContext().showToastShort("请对响应速度进行评分");
            } else if (StringUtils.isBlank(desc)) {
                getAppContext().showToastShort("请输入评价信息");
            } else {
                int audioTime = mediaEditFragment.getAudioTime();
                // A negative audio time means the recording has not finished, which blocks
                // submission; zero or more passes.
                if (audioTime < 0) {
                    getAppContext().showToastShort("请先录音完成");
                } else {
                    // The scores and description were captured as final locals on the UI thread,
                    // so the background call reads fixed values.
                    new ProgressTask<Evaluation>(this, "请在提交评价...") {
                        @Override
                        public Evaluation call() throws Exception {
                            Evaluation evaluation = new Evaluation();
                            evaluation.setOrderId(orderBill.getOrderId());
                            evaluation.setContent(desc);
                            evaluation.setDescScore(descScore);
                            evaluation.setServiceScore(serviceScore);
                            evaluation.setResponseScore(responseScore);
                            return EvaluationActivity.this.getAppContext().getHttpService().addEvaluation(evaluation);
                        }

                        @Override
                        protected void onSuccess(Evaluation evaluation) throws Exception {
                            evaluationSuccess = true;
                            EventBus.getDefault().post(new RefreshOrderEvent());
                            List<String> uriList = mediaEditFragment.getURIs();
                            // With no attachments the screen finishes right away; otherwise it
                            // stays open until the uploads end.
                            if (uriList.size() > 0) {
                                showToastShort("评价提交提交成功，开始上传文件");
                                EvaluationActivity.this.uploadFiles(orderBill.getOrderId(), uriList);
                            } else {
                                showToastShort("评价成功");
                                EvaluationActivity.this.finish();
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * An unrated RatingBar reports 0.0. Any other value, even 0.5, counts as rated.
     */
    private boolean isEqualsZero(float score) {
        return Float.compare(score, .0f) == 0;
    }

    /**
     * Uploads the files one by one in a single background task. The first exception stops the
     * loop, so later files are not sent, and onThrowable shows the retry hint. A retry sends the
     * whole list again, including files that were already uploaded.
     */
    public void uploadFiles(final int orderId, final List<String> files) {
        new ProgressTask<Void>(this, "正在上传文件...") {
            @Override
            public Void call() throws Exception {
                HttpService httpService = EvaluationActivity.this.getAppContext().getHttpService();
                for (String filePath : files) {
                    // The MIME type is chosen by extension: a path ending in ".amr" is sent as AMR
                    // audio and any other file as JPEG. Each path must be an absolute file URI
                    // string, because File(URI) rejects other forms with IllegalArgumentException.
                    String mimeType = filePath.endsWith(".amr") ? "audio/AMR" : "image/jpg";
                    TypedFile file = new TypedFile(mimeType, new File(URI.create(filePath)));
                    httpService.uploadEvaluationFile(orderId, file);
                }
                return null;
            }

            @Override
            protected void onSuccess(Void executeResult) throws Exception {
                showToastShort("上传成功");
                EvaluationActivity.this.finish();
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                super.onThrowable(t);
                showToastShort("文件上传失败，点击提交可重新上传文件");
            }
        }.execute();
    }
}
