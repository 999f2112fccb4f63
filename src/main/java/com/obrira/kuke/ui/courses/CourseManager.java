/*
 * Runs the course network requests and is reached through the getInstance singleton. Each public
 * operation wraps an HttpService call, taken from the activity's app context, in a
 * JupiterAsyncTask or ProgressTask. call() makes the request, and onSuccess delivers the result
 * either to a listener interface declared here or, for openChapter, by starting a view intent.
 * getCourses wraps each RuankoCourse in a Courses object, setSkillCourse turns chosen chapters
 * into SkillChapter request entries, and openChapter fetches a chapter URL for the stored customer
 * id.
 */
package com.obrira.kuke.ui.courses;

import android.content.Intent;
import android.net.Uri;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Courses.Chapter;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.SkillChapter;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseManager {
    private static CourseManager mCourseManager = null;
    private CourseManager(){

    }

    /**
     * The instance is created on first use, and the null check is repeated inside the class lock
     * before constructing it.
     */
    public static CourseManager getInstance(){
        if (mCourseManager == null) {
            synchronized (CourseManager.class) {
                if (mCourseManager == null) {
                    mCourseManager = new CourseManager();
                }
            }
        }
        return mCourseManager;
    }

    /**
     * The listener is optional; when it is null, the fetched list is discarded.
     */
    public void getCourses(final BaseActivity context, final String chapterLable,
                           final OnGetCoursesListener listener) {
        new JupiterAsyncTask<List<Courses>>(context) {
            @Override
            public List<Courses> call() throws Exception {
                return getCoursesList(context, chapterLable);
            }

            @Override
            protected void onSuccess(List<Courses> coursesList) throws Exception {
                if (listener != null) {
                    listener.onGetCourses(coursesList);
                }
            }
        }.execute();
    }

    /**
     * This always returns a new list: a null or empty server response gives an empty list, which
     * CourseChapterActivity shows as its empty state.
     */
    private List<Courses> getCoursesList(BaseActivity context, String chapterLable) {
        List<Courses> coursesList = new ArrayList<>();
        List<RuankoCourse> ruankoCourses = context.getAppContext().getHttpService().getCourseByTag(chapterLable);
        if (ruankoCourses != null && ruankoCourses.size() > 0) {
            for (RuankoCourse pojo : ruankoCourses) {
                Courses courses = new Courses(pojo);
                coursesList.add(courses);
            }
        }

        return coursesList;
    }

    public void setSkillCourse(final BaseActivity context, int skillId, List<Chapter> chapterList,
                               final OnSetSkillCourseListener listener) {
        // A null or empty chapter list sends no request and never calls the listener, so callers
        // get no result in that case.
        if (chapterList != null && chapterList.size() > 0) {
            final List<SkillChapter> skillChapterList = buildRequestDate(skillId,chapterList);

            new JupiterAsyncTask<Boolean>(context) {
                @Override
                public Boolean call() throws Exception {
                    return context.getAppContext().getHttpService().setSkillCourse(skillChapterList);
                }

                @Override
                protected void onSuccess(Boolean status) throws Exception {
                    if (listener != null) {
                        listener.OnSetSkillCourseResult(status);
                    }
                }
            }.execute();
        }
    }

    /**
     * Each chapter maps to one SkillChapter, in order. For example, skillId 5 with three chapters
     * gives three entries, all with skillId 5, each wrapping a RuankoChapter that holds that
     * chapter's chapterId and id.
     */
    private List<SkillChapter> buildRequestDate(int skillId, List<Chapter> chapterList) {
        List<SkillChapter> skillChapterList = new ArrayList<>();

        for (Chapter chapter : chapterList) {
            SkillChapter skillChapter = new SkillChapter();
            RuankoChapter ruankoChapter = new RuankoChapter();

            ruankoChapter.setChapterRuankoId(chapter.getChapterId());
            ruankoChapter.setId(chapter.getId());
            skillChapter.setSkillId(skillId);
            skillChapter.setChapterRuanko(ruankoChapter);

            skillChapterList.add(skillChapter);
        }

        return skillChapterList;
    }

    public void openChapter(final BaseActivity context,final Chapter chapter) {
        new ProgressTask<Map<String,String>>(context,context.getString(R.string.waiting)) {
            @Override
            public Map<String,String> call() throws Exception {
                // The customer id comes from stored preferences and is read when the task runs.
                int customerId = PreferenceUtil.getInstance().getCustomerId();
                return context.getAppContext().getHttpService()
                        .getCoursesUrl(customerId,chapter.getCoureseID(),chapter.getChapterId());
            }

            @Override
            protected void onSuccess(Map<String,String> resultMap) throws Exception {
                // Only the "url" entry of the returned map is used; a blank or missing value opens
                // nothing.
                String url = resultMap.get("url");
                if (!StringUtils.isBlank(url)) {
                    if (!(url.startsWith("http://") || url.startsWith("https://")))
                        url = "http://" + url;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * This is the callback for getCourses; it gets the list built by getCoursesList, which is
     * empty rather than null when there are no results.
     */
    public interface OnGetCoursesListener {
        void onGetCourses(List<Courses> courses);
    }

    /**
     * This receives the Boolean that the HttpService returns from setSkillCourse, and it is called
     * only when a request was actually sent.
     */
    public interface OnSetSkillCourseListener {
        void OnSetSkillCourseResult(boolean isSuccess);
    }
}
