/*
 * Lists the VIP experts and offers a strip of hot tags that filters the list. On the first onStart
 * two background tasks start: one fetches the hot tags and sets up the top tag cloud, and the
 * other fetches all experts and hands them to showVipInfoList. showVipInfoList inflates one row
 * per expert into the shared container lay, and each row carries its own tag cloud, a praise
 * button and a tap that opens VipDetailInfo. Every reload empties lay in the GetListTask
 * constructor before its request runs, and it replaces the shared progressDialog, which the
 * finishing task dismisses.
 */
package com.obrira.kuke.ui.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.vip.TagCloudView;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.util.ArrayList;
import java.util.List;

public class VIPActivity extends BaseActivity {

    private final String TAG = "VipActivity";

    /**
     * Shared by every load: onStart and each tag tap put a new dialog here, and the task callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the hot-tag strip; it and line are hidden when the tag request returns nothing or the
     * task cannot be started.
     */
    private LinearLayout tagLayout;

    /**
     * The top hot-tag cloud. Rows have their own cloud under the same local name in
     * showVipInfoList, so code there reaches this one through VIPActivity.this.tagCloudView.
     */
    private TagCloudView tagCloudView;

    private View line;

    /**
     * Receives the expert rows. showVipInfoList only appends, so the GetListTask constructor
     * empties it to make each load replace the list.
     */
    private LinearLayout lay;

    /**
     * Set in onCreate and cleared after the first onStart, so coming back to the activity does not
     * fetch tags and experts again.
     */
    private boolean first = false;

    /**
     * Position of the highlighted chip in the top tag cloud, or -1 when none is highlighted yet. It is
     * used to reset that chip's background on the next tap.
     */
    private int index = -1;

    public static Intent generateIntent(Context context){
        return new Intent(context, VIPActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vip);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tagLayout = (LinearLayout)findViewById(R.id.hot_tag_lay);
        tagCloudView = (TagCloudView)findViewById(R.id.vip_tag_cloud_view);
        line = findViewById(R.id.vip_head_tag_line);
        lay = (LinearLayout)findViewById(R.id.vip_cust_list_lay);

        this.first = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only on the first start after onCreate; later starts keep the rows already shown.
        if(first) {
            try{
                new GetVipHotTagsTask(this).execute();
            } catch (Exception e){
                tagLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                Log.i(TAG, e.getMessage());
            }

            // The dialog is shown before the list task starts and is dismissed by that task's
            // onSuccess or onThrowable. Back can cancel it, but a touch outside cannot.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在加载领袖信息...");
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            try{
                // Constructing the task already empties lay.
                GetListTask getListTask = new GetListTask(this);
                getListTask.execute();
            } catch (Exception e){
                progressDialog.dismiss();
                Log.i(TAG, e.getMessage());
            }
            this.first = false;
        }
    }

    /**
     * Shows the praise icon and count from vipInfo and wires a tap that praises the expert once.
     * It returns without changes when either argument is null.
     */
    private  void updatePraiseView(LinearLayout pLay, final VipInfo vipInfo)
    {
        if(vipInfo == null || pLay == null)
            return;

        final ImageView imgPraise = (ImageView)pLay.findViewById(R.id.imgPraise);
        final TextView tvPraise = (TextView)pLay.findViewById(R.id.tvPraise);
        View rlPraise = pLay.findViewById(R.id.rlPrise);
        imgPraise.setImageResource(vipInfo.isPraised() ? R.drawable.praised : R.drawable.praise);
        tvPraise.setText(""+vipInfo.getPraiseNum());

        rlPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an entry that is not yet praised reacts. The icon and count change at once,
                // before the request below is sent.
                if(!vipInfo.isPraised()) {
                    //本地点赞信息更新完后，调用接口赞扬某个专家
                    imgPraise.setImageResource(R.drawable.praised);
                    // The count in vipInfo is left as is, so a count of 7 shows 8; the entry is
                    // marked praised, so a second tap sends nothing.
                    vipInfo.setPraised(true);
                    final int num = vipInfo.getPraiseNum();
                    tvPraise.setText(""+(num+1));
                    // Sends the customer id, the customer's channel id and the expert id.
                    // onSuccess is empty, so the outcome leaves the view as already updated.
                    new JupiterAsyncTask<ExecuteResult>(VIPActivity.this) {
                        @Override
                        public ExecuteResult call() throws Exception {
                            String channelId = PreferenceUtil.getInstance().getCustomer().getChannelId();
                            return getAppContext().getHttpService().praiseExpert(
                                    PreferenceUtil.getInstance().getCustomerId(), channelId, vipInfo.getVipExpertId());
                        }

                        @Override
                        protected void onSuccess(ExecuteResult executeResult) throws Exception {

                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Inflates one row per entry and appends it to lay, in list order. Callers pass only a
     * non-null, non-empty list.
     */
    private void showVipInfoList(List<VipInfo> result){
        int len = result.size();
        for(int i = 0; i < len; i++){
            LinearLayout item = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.
                    activity_vip_cust_item, null, false);
            ImageView vipImage = (ImageView)item.findViewById(R.id.vip_cust_photo);
            TextView vipName = (TextView)item.findViewById(R.id.vip_cust_name);
            TextView vipSummary = (TextView)item.findViewById(R.id.vip_cust_introduction);
            final TagCloudView tagCloudView = (TagCloudView)item.findViewById(R.id.tag_cloud_view);
            final VipInfo vipInfo = result.get(i);
            // The animated loading drawable set as the background stays visible behind the image
            // until Volley delivers the bitmap.
            loadImageByVolley(vipImage, vipInfo.getVipSummaryImage(), this);
            vipImage.setBackgroundResource(R.drawable.loading);
            AnimationDrawable frameAnimation = (AnimationDrawable) vipImage.getBackground();
            frameAnimation.start();
            vipName.setText(vipInfo.getVipName());
            vipSummary.setText(vipInfo.getVipSummary());
            String tagResult = vipInfo.getVipTags();
            // split drops trailing empty strings, so the length is zero only for a string made
            // only of semicolons, such as ";;". An empty string gives one empty tag, and "Java;
            // Android" gives "Java" and "Android" after the trim.
            String[] res = tagResult.split(";");
            if(res.length == 0){
                tagCloudView.setVisibility(View.GONE);
            }else {
                List<String> tags = new ArrayList<>();
                for (String s : res) {
                    tags.add(s.trim());
                }
                tagCloudView.setTags(tags);
                tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    private int index = -1; // this row's own highlighted chip; the top strip keeps VIPActivity.index
                    @Override
                    public void onTagClick(int position) {
                        if (index != -1) {
                            TextView preTv = (TextView) tagCloudView.getChildAt(index);
                            preTv.setBackgroundResource(R.drawable.tag_background);
                        }
                        TextView tv = (TextView) tagCloudView.getChildAt(position);
                        tv.setBackgroundResource(R.drawable.border_shape_checked);
                        String tag = tv.getText().toString();
                        index = position;
                        progressDialog = new ProgressDialog(VIPActivity.this);
                        progressDialog.setMessage("正在加载领袖信息...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        try {
                            new GetVipListByTagTask(VIPActivity.this, tag).execute();
                            List<String> tags = VIPActivity.this.tagCloudView.getTags();
                            //清空前面加载的内容
                            VIPActivity.this.tagCloudView.removeAllViews();
                            VIPActivity.this.tagCloudView.setTags(tags);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Log.i(TAG, e.getMessage());
                        }
                    }
                });
            }
            // Margins are in pixels: the first row has none, and each later row gets 20 above it
            // to separate it from the row before.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(i == 0)
                layoutParams.setMargins(0,0,0,0);
            else
                layoutParams.setMargins(0,20,0,0);
            item.setLayoutParams(layoutParams);
            // Opens the detail screen with this row's VipInfo put into the intent.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = VipDetailInfo.generateIntent(VIPActivity.this, vipInfo);
                    startActivity(intent);
                }
            });

            updatePraiseView(item, vipInfo);

            lay.addView(item);
        }
    }

    /**
     * Requests the image through the shared ImageLoader. A default resource of 0 leaves the view
     * as it is until the response arrives, and a failed load shows loading_error.
     */
    private void loadImageByVolley(ImageView mImageView, String imageUrl, Context content) {
        ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,
                0, R.drawable.loading_error);
        imageLoader.get(imageUrl, listener);
    }

    /**
     * Loads every expert for the current customer. Because the constructor empties lay, the list
     * is blank while the request runs. Subclasses inherit that clearing and the dismissal of the
     * dialog on error.
     */
    class GetListTask extends JupiterAsyncTask<List<VipInfo>>{

        public GetListTask(Context context) {
            super(context);
            if(lay.getChildCount() > 0){
                lay.removeAllViews();
            }
        }

        @Override
        public List<VipInfo> call() throws Exception {
            AppContext mContext = (AppContext)getContext().getApplicationContext();
            return mContext.getHttpService().getAllVip(
                    PreferenceUtil.getInstance().getCustomerId());
        }

        @Override
        protected void onPreExecute() throws Exception {
            setShowExceptionTip(true);
        }

        @Override
        protected void onSuccess(List<VipInfo> result) throws Exception {
            // A null or empty result dismisses the dialog and shows a short toast instead of rows.
            if(result != null && result.size() > 0){
                showVipInfoList(result);
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
                Toasts.showToastInfoShort(VIPActivity.this, "暂时无领袖入驻!");
            }
        }

        @Override
        protected void onThrowable(Throwable t) throws RuntimeException {
            super.onThrowable(t);
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the hot tags. On success it puts an "all" entry at position 0, so the server's tags
     * start at position 1. Tapping position 0 reloads everything, and any other position filters
     * by the chip's text.
     */
    private class GetVipHotTagsTask extends JupiterAsyncTask<List<String>>{

        private Context context;

        public GetVipHotTagsTask(Context context){
            super(context);
            this.context = context;
        }

        @Override
        public List<String> call() throws Exception {
            AppContext mContext = (AppContext)getContext().getApplicationContext();
            return mContext.getHttpService().getVipHotTags();
        }

        @Override
        protected void onSuccess(List<String> result) throws Exception {
            if(result != null&&result.size()>0){
                tagLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                // Inserting at index 0 needs the returned list to be modifiable.
                result.add(0, "全 部");
                tagCloudView.setTags(result);
                tagCloudView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position) {
                        // index here is the activity field VIPActivity.index, not the per-row
                        // index used in showVipInfoList.
                        if(index != -1){
                            TextView preTv = (TextView)tagCloudView.getChildAt(index);
                            preTv.setBackgroundResource(R.drawable.tag_background);
                        }
                        TextView tv = (TextView)tagCloudView.getChildAt(position);
                        tv.setBackgroundResource(R.drawable.border_shape_checked);
                        String tag = tv.getText().toString();
                        index = position;
                        // context is the activity passed in from onStart, so the dialog belongs to
                        // this screen.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在加载领袖信息...");
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        progressDialog.setCanceledOnTouchOutside(false);
                        try{
                            if(position == 0){
                                new GetListTask(context).execute();
                            }
                            else {
                                new GetVipListByTagTask(context, tag).execute();
                            }
                        } catch (Exception e){
                            progressDialog.dismiss();
                            Log.i(TAG, e.getMessage());
                        }
                    }
                });
            }else{
                tagLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reuses the GetListTask constructor, which clears lay, along with its onPreExecute and
     * onThrowable. It changes only the request, which also sends the tag, and the toast shown when
     * nothing matches.
     */
    private class GetVipListByTagTask extends GetListTask{

        private String tag;

        public GetVipListByTagTask(Context context, String tag){
            super(context);
            this.tag = tag;
        }

        @Override
        public List<VipInfo> call() throws Exception {
            AppContext mContext = (AppContext)getContext().getApplicationContext();
            return mContext.getHttpService().getVipListByTag(
                    tag, PreferenceUtil.getInstance().getCustomerId());
        }

        @Override
        protected void onSuccess(List<VipInfo> result) throws Exception {
            if(result != null && result.size() > 0){
                showVipInfoList(result);
                progressDialog.dismiss();
            }else{
                progressDialog.dismiss();
                Toasts.showToastInfoShort(VIPActivity.this, "暂时无符合条件的领袖入驻!");
            }
        }
    }
}
