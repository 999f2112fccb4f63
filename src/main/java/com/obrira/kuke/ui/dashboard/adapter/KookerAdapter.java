/*
 * Lists promotions, each row showing a title image fetched through the Volley ImageLoader held by
 * ImageCacheManager. A looping loading animation sits behind the image, together with the title, a
 * status icon and the validity period. updateView binds one promotion and makes the whole row open
 * KookerActivityDetail for it. The image view's tag links each row to its pending image request.
 */
package com.obrira.kuke.ui.dashboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.meta.PromotionStatus;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.dashboard.ImageCacheManager;
import com.obrira.kuke.ui.dashboard.KookerActivityDetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KookerAdapter extends BaseRecyclerViewAdapter<Promotion, KookerAdapter.ViewHolder> {

    private final BaseActivity context;

    public KookerAdapter(BaseActivity context) {
        super(new CompareCallback<Promotion>() {

            @Override
            public int compare(Promotion o1, Promotion o2) {
                return -1;
            }

            @Override
            public boolean areContentsTheSame(Promotion oldItem, Promotion newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(Promotion item1, Promotion item2) {
                return false;
            }


        });
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                                        .inflate(R.layout.kooker_activity_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Promotion item = get(i);
        viewHolder.updateView(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;//显示活动标题图片
        TextView kooker_title;//显示活动标题
        TextView time;//显示活动时间
        ImageView kooker_stat;//活动进行情况



        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.kooker_activity_item_img);
            kooker_title= (TextView) itemView.findViewById(R.id.kooker_activity_item_title);
            time = (TextView) itemView.findViewById(R.id.kooker_activity_item_time);
            kooker_stat = (ImageView) itemView.findViewById(R.id.kooker_activity_item_status);
        }

        public void updateView(final Promotion promotion) {
            loadImageByVolley(imageView,promotion.getImageUrl(),context);
            // The background is set after the load starts and cast to AnimationDrawable, so
            // R.drawable.loading must be an animation-list; the animation shows through while the
            // image view has no bitmap.
            imageView.setBackgroundResource(R.drawable.loading);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
            frameAnimation.start();
            kooker_title.setText(promotion.getTitle());
            kooker_title.setTag(promotion.getPromotionUrl());
            kooker_stat.setImageResource(getActivityStatus(promotion.getStatus()));
            time.setText("活动日期:"+converToString(promotion.getValidityBeginDate())+"至"+converToString(promotion.getValidityEndTime()));
            // A new listener is set on every bind, so a click opens the promotion currently bound
            // to this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Intent intent = KookerActivityDetail.generateIntent(context, promotion);
                    context.startActivity(intent);
                }
            });

        }

        /**
         * Formats as year-month-day in the default locale and time zone; a null date is not
         * handled here, so both validity dates must be set.
         */
        private String converToString(Date date){
            DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
            return df.format(date);
        }
        /**
         * Maps each status to its icon; any constant outside the three cases falls back to the
         * working icon, and a null status fails at the switch.
         */
        private int getActivityStatus(PromotionStatus status){
            int resId;
            switch (status){
                case NotaAtivate : resId=R.drawable.promotion_status_notaativate;break;
                case Working:resId=R.drawable.promotion_status_working;break;
                case Finshed:resId=R.drawable.promotion_status_finished;break;
                default:resId=R.drawable.promotion_status_working;
            }
            return resId;
        }


        private void loadImageByVolley(ImageView mImageView,String imageUrl,Context content){

           ImageLoader imageLoader= ImageCacheManager.getInstance().getImageLoader();

            // A default resource of 0 sets no placeholder while loading. A failed load shows
            // loading_error. A reused row drops the request and the image of its previous promotion.
            if (mImageView.getTag() instanceof ImageLoader.ImageContainer) {
                ((ImageLoader.ImageContainer) mImageView.getTag()).cancelRequest();
            }
            mImageView.setImageDrawable(null);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView,
                    0, R.drawable.loading_error);
            // Volley's get calls the listener at once with a cached bitmap when one exists, so the
            // drawable must be cleared before this call; the returned container is kept in the tag
            // for the next bind to cancel.
            mImageView.setTag(imageLoader.get(imageUrl, listener));

        }
    }

}
