/*
 * Lists courses in a RecyclerView, each row showing a cover image, a name, a description and, when
 * the course has any, a cloud of tags. The constructor builds the image options once through
 * initImageLoader, and each ViewHolder reads them when it loads a cover through the Universal
 * Image Loader singleton. Binding fills the row from the course and makes the whole row report
 * taps to the OnItemClickListener passed in.
 */
package com.obrira.kuke.ui.courses.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.obrira.kuke.ui.vip.TagCloudView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CourseAdapter extends BaseRecyclerViewAdapter<Courses, CourseAdapter.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private DisplayImageOptions defaultDisplayImageOptions;

    public CourseAdapter(Context context, OnItemClickListener listener) {
        super(new BaseRecyclerViewAdapter.CompareCallback<Courses>() {
            // compare returns 0 for every pair, so this callback ranks no course above another,
            // and identity alone decides whether two entries are the same item.
            @Override
            public int compare(Courses o1, Courses o2) {
                return 0;
            }

            @Override
            public boolean areContentsTheSame(Courses oldItem, Courses newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Courses item1, Courses item2) {
                return item1 == item2;
            }
        });
        this.listener = listener;
        this.context = context;
        // Must run here, before any row is bound, because updateView reads
        // defaultDisplayImageOptions.
        initImageLoader();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_course, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Courses course = get(position);
        holder.updateView(course);
        // The whole row is the tap target; the position is the row's current one.
        holder.itemCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view, course, holder.getAdapterPosition());
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHolder {
        private final ImageLoader imageLoader = ImageLoader.getInstance();
        ImageView imgPhoto;
        TextView tvCourseName;
        TextView tvReason;
        LinearLayout itemCourse;
        TagCloudView tagCourse;

        public ViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
            tvCourseName = (TextView) itemView.findViewById(R.id.tvCourseName);
            tvReason = (TextView) itemView.findViewById(R.id.tvReason);
            itemCourse = (LinearLayout) itemView.findViewById(R.id.itemCourse);
            tagCourse = (TagCloudView) itemView.findViewById(R.id.tagCourse);
        }

        public void updateView(Courses courses) {
            imageLoader.displayImage(courses.getImagerUrl(), imgPhoto, defaultDisplayImageOptions);
            // The cover request starts first, and a loading animation is then set as the view's
            // background behind it. The cast below needs R.drawable.loading to be an
            // animation-list drawable; otherwise it throws ClassCastException.
            imgPhoto.setBackgroundResource(R.drawable.loading);
            AnimationDrawable frameAnimation = (AnimationDrawable) imgPhoto.getBackground();
            frameAnimation.start();
            tvCourseName.setText(courses.getCouresesName());
            tvReason.setText(courses.getCourseDesc());
            List<String> courseTag = courses.getCourseTag();
            // A null or empty tag list hides the cloud with GONE, so it takes no space in the row.
            // Otherwise the course's tags are handed to the cloud.
            if (courseTag != null && courseTag.size() > 0) {
                tagCourse.setVisibility(View.VISIBLE);
                tagCourse.setTags(courses.getCourseTag());
            } else {
                tagCourse.setVisibility(View.GONE);
            }

        }
    }

    public interface OnItemClickListener {
        void onClick(View v, Courses courses, int position);
    }

    /**
     * Placeholders cover three cases: loading, an empty URL and a failed load. RGB_565 stores 2
     * bytes per pixel instead of 4 for ARGB_8888, so a 400×300 cover takes 240,000 bytes rather
     * than 480,000. resetViewBeforeLoading clears a recycled row's old cover, and each loaded
     * image fades in over 100 ms.
     */
    private void initImageLoader() {
        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_course)
                .showImageForEmptyUri(R.drawable.img_load_fail)
                .showImageOnFail(R.drawable.course_default)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }
}
