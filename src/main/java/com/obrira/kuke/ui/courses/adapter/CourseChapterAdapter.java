/*
 * Backs a ListView of courses in which each row is a CoursesChapterView that can fold out its
 * chapters, and tracks which chapters are ticked. The constructor seeds selectChapter. The rows'
 * select and cancel callbacks then add to it or remove from it, and getSelectChapter hands that
 * same list to callers. Fold state is stored on each course, so setAllCourseViewState writes it
 * and then refreshes the rows.
 */
package com.obrira.kuke.ui.courses.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.courses.CourseManager;
import com.obrira.kuke.ui.courses.view.CoursesChapterView;

import java.util.ArrayList;
import java.util.List;

public class CourseChapterAdapter extends BaseAdapter {
    private Context context;
    private List<Courses> courses;
    /**
     * Holds only the holder of the row being built in the current getView call.
     */
    private ViewHolder holder;

    private List<Courses.Chapter> selectChapter = new ArrayList<>();

    public CourseChapterAdapter(Context context, List<Courses> courses) {
        this.context = context;
        this.courses = courses;
        // Chapters that come in ticked (picked earlier) are part of the selection too.
        for (Courses course : courses)
            for (Courses.Chapter chapter : course.getChapters())
                if (chapter.isCheck()) selectChapter.add(chapter);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Courses course = courses.get(position);
        // New rows store a holder in the view tag, and recycled rows read it back instead of
        // searching the layout again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.course_chapter_list_item, null);
            holder = new ViewHolder();
            holder.coursesChapter = (CoursesChapterView) convertView.findViewById(R.id.courses_chapter_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.coursesChapter.updateView(course);
        holder.coursesChapter.setOnRefreshViewListener(new CoursesChapterView.OnRefreshViewListener() {
            @Override
            public void onRefreshView() {
                // Re-runs getView for the visible rows whenever the row view asks for a refresh.
                notifyDataSetChanged();
            }
        });
        holder.coursesChapter.setOnChapterSelectListener(new CoursesChapterView.OnChapterSelectListener() {
            @Override
            public void onSelectChapter(Courses.Chapter chapter) {
                selectChapter.add(chapter);
            }

            @Override
            public void onCancelChapter(Courses.Chapter chapter) {
                // remove drops one equal entry, and a chapter that was never added leaves the list
                // unchanged.
                selectChapter.remove(chapter);
            }
        });
        holder.coursesChapter.setonChapterClickListener(new CoursesChapterView.onChapterClickListener() {
            @Override
            public void onClick(View v, Courses.Chapter chapter) {
                // The context passed to the constructor must be a BaseActivity, or this cast fails
                // on the first chapter tap.
                CourseManager.getInstance().openChapter((BaseActivity) context, chapter);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private CoursesChapterView coursesChapter;
    }

    public List<Courses.Chapter> getSelectChapter() {
        // Returns the live list, so later ticks show up in a list a caller already holds.
        return selectChapter;
    }

    /**
     * 设置课程的折叠状态
     *
     * @param isUnfold 是否展开
     */
    public void setAllCourseViewState(boolean isUnfold) {
        // A null or empty course list changes nothing and skips the refresh.
        if (courses != null && courses.size() > 0) {
            for (Courses course : courses) {
                course.setIsUnfold(isUnfold);
            }
            notifyDataSetChanged();
        }
    }
}
