/*
 * Shows courses in a RecyclerView, each row holding a course checkbox and name above a nested list
 * of chapter rows that have their own checkboxes. Binding rebuilds that nested list from the
 * course's chapters and wires each checkbox to write its state straight back into its Courses or
 * Chapter object, so the model holds the ticks, not the views. Course and chapter ticks are stored
 * separately, and ticking a course here does not change its chapters.
 */
package com.obrira.kuke.ui.courses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;

import java.util.List;

public class CourseChapterListAdapter extends BaseRecyclerViewAdapter<Courses, CourseChapterListAdapter.ViewHolder> {
    private Context context;

    /**
     * 课程列表适配器
     *
     * @param context 上下文
     */
    public CourseChapterListAdapter(Context context) {
        // compare treats all courses as equal, and identity decides whether two entries are the
        // same item, as in the other course adapters.
        super(new CompareCallback<Courses>() {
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
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_chapter_view_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Courses courses = get(position);
        holder.updateView(courses);
    }

    public class ViewHolder extends BaseViewHolder {
        private CheckBox coureseCheck = null;  //课程复选框
        private TextView coureseName = null;   //课程名称
        private LinearLayout chapterList; //章节列表

        public ViewHolder(View itemView) {
            super(itemView);
            coureseCheck = (CheckBox) itemView.findViewById(R.id.cb_courese_view_check);
            coureseName = (TextView) itemView.findViewById(R.id.tv_courese_view_name);
            chapterList = (LinearLayout) itemView.findViewById(R.id.ll_courese_view_chapter_list);
        }

        public void updateView(final Courses courses) {
            coureseName.setText(courses.getCouresesName());
            // Checkbox states are set from the model on every bind, so a recycled row never keeps
            // the previous course's ticks. Ticks are stored back in the model; the listener is set
            // first, so that setting the state writes this course's own value, not the previous one's.
            coureseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    courses.setIsCheck(isChecked);
                }
            });
            coureseCheck.setChecked(courses.isCheck());

            List<Courses.Chapter> chapters = courses.getChapters();
            // The nested list is cleared and rebuilt on each bind, so a recycled row never shows
            // the previous course's chapters, and a null or empty chapter list leaves it empty.
            // For example, a course with 5 chapters inflates 5 new chapter rows each time it is
            // bound.
            chapterList.removeAllViews();
            if (chapters != null && chapters.size() > 0) {
                for (final Courses.Chapter chapter : chapters) {
                    LinearLayout chapterItem = (LinearLayout) View.inflate(context, R.layout.course_chapter_view_chapter_item, null);
                    CheckBox chapterCheck = (CheckBox) chapterItem.findViewById(R.id.cb_chapter_view_check);
                    TextView chapterName = (TextView) chapterItem.findViewById(R.id.tv_chapter_view_name);

                    // Each chapter row is newly inflated and has no listener yet, so setting its
                    // starting state here cannot write back into the model. The listener added
                    // next records only the user's later taps.
                    chapterCheck.setChecked(chapter.isCheck());
                    chapterName.setText(chapter.getChapterName());
                    chapterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            chapter.setIsCheck(isChecked);
                        }
                    });

                    chapterList.addView(chapterItem);
                }
            }

        }
    }
}
