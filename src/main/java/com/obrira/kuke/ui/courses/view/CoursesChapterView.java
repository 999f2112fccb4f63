/*
 * Shows one course as a row with a checkbox, a name and an image and, when the course is marked
 * unfolded, a list of its chapters with their own checkboxes. Each call to updateView rebuilds the
 * row from the Courses object, which holds the check and unfold state, so the view keeps no state
 * of its own beyond it. Clicks and check changes write into that object and then go to the
 * listeners: the refresh listener is told to redraw, the select listener gets one call per chapter
 * whose check changed, and the chapter click listener gets taps on chapter rows.
 */
package com.obrira.kuke.ui.courses.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoursesChapterView extends LinearLayout {
	private LayoutInflater inflater = null;
	private LinearLayout view;/* 总View */
	private CheckBox coureseCheck = null;/* 课程前的CheckBox */
	private TextView coureseName = null;/* 上课程的名字 */
	private ImageView coureseImage = null;/* 课程图片 */
	private LinearLayout courseView = null;/* 课程的总的布局 */
	private LinearLayout chapterList = null;/* 课程章节内容的布局 */
	private Courses courses = null;/* 课程 */
	private OnRefreshViewListener refreshView;
	private OnChapterSelectListener selectChapterListener;
	private onChapterClickListener Chapterlistener;

	public CoursesChapterView(Context context) {
		super(context);
		init();
	}

	public CoursesChapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoursesChapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the row layout once with no parent, so the child views exist but nothing is shown
	 * until updateView adds the layout to this view.
	 */
	private void init() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (LinearLayout) inflater.inflate(R.layout.course_chapter_view_layout, null);
		courseView = (LinearLayout) view.findViewById(R.id.ll_course_view);
		coureseCheck = (CheckBox) view.findViewById(R.id.cb_courese_view_check);
		coureseName = (TextView) view.findViewById(R.id.tv_courese_view_name);
		coureseImage = (ImageView) view.findViewById(R.id.course_image);
		chapterList = (LinearLayout) view.findViewById(R.id.ll_courese_view_chapter_list);
	}

	/**
	 * Clearing this view first and adding the layout back only when course is non-null means a
	 * null course leaves the row empty; the same inflated layout is reused on every call.
	 */
	public void updateView(final Courses course) {
		this.courses = course;
		this.removeAllViews();// 每次更新前移除所有的View
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (courses != null) {
			coureseName.setText(courses.getCouresesName());
			// The listener of the row's previous course goes first, so that setting the state reports nothing.
			coureseCheck.setOnCheckedChangeListener(null);
			coureseCheck.setChecked(courses.isCheck());
			imageLoader.displayImage(courses.getImagerUrl(), coureseImage, AppContext.defaultDisplayImageOptions);
			if (courses.isUnfold()) {
				addChapterView(courses);
				chapterList.setVisibility(View.VISIBLE);// 设置ChapterList显示
			} else {
				chapterList.setVisibility(View.GONE);
				chapterList.removeAllViews();
			}
			this.addView(view);
		}

		// Only the flag in the course is flipped here; the chapter list is shown or hidden when
		// updateView runs again, so without a refresh listener a tap changes nothing on screen.
		courseView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chapterList != null) {
					/**设置课程的打开和关闭状态**/
					if (courses.isUnfold()) {
						courses.setIsUnfold(false);
					} else {
						courses.setIsUnfold(true);
					}
					if (refreshView != null) {
						refreshView.onRefreshView();
					}
				}
			}
		});

		coureseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (courses != null) {
					courses.setIsCheck(isChecked);
					List<Courses.Chapter> chapters = courses.getChapters();
					if (chapters != null && chapters.size() > 0) {
						// Only chapters whose state differs from the new value are reported, so
						// the listener gets no duplicate calls: with three chapters of which one
						// is already checked, checking the course gives two onSelectChapter calls.
						for (Courses.Chapter chapter : chapters) {
							if (selectChapterListener != null) {
								if (isChecked) {
									if(chapter.isCheck()){
										continue;
									}
									selectChapterListener.onSelectChapter(chapter);
								} else {
									if(!chapter.isCheck()){
										continue;
									}
									selectChapterListener.onCancelChapter(chapter);
								}
							}
							// Skipped chapters already hold the new value; when no select listener
							// is set, every chapter is set here without skipping.
							chapter.setIsCheck(isChecked);
						}
					}
					if (refreshView != null) {
						refreshView.onRefreshView();
					}
				}
			}
		});
	}

	/**给ChapterList添加子布局**/
	private void addChapterView(Courses courses) {
		List<Courses.Chapter> chapters = courses.getChapters();
		if (chapters != null && chapters.size() > 0) {
			// Old rows are cleared before rebuilding so that repeated refreshes of an unfolded
			// course do not stack duplicate chapter rows.
			chapterList.removeAllViews();
			for (final Courses.Chapter chapter : chapters) {
				LinearLayout chapterItem = (LinearLayout) inflater.inflate(R.layout.course_chapter_view_chapter_item, null);
				CheckBox chapterCheck = (CheckBox) chapterItem.findViewById(R.id.cb_chapter_view_check);
				TextView chapterName = (TextView) chapterItem.findViewById(R.id.tv_chapter_view_name);
				LinearLayout chapterLayout = (LinearLayout) chapterItem.findViewById(R.id.ll_chapter_item);
				// The state is set before the listener is attached, so filling a freshly inflated
				// row reports nothing.
				chapterCheck.setChecked(chapter.isCheck());
				chapterName.setText(chapter.getChapterName());
				chapterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// A chapter change updates only that chapter and sends its report; the
						// course checkbox is not changed here.
						chapter.setIsCheck(isChecked);
						if (selectChapterListener != null) {
							if (isChecked) {
								selectChapterListener.onSelectChapter(chapter);
							} else {
								selectChapterListener.onCancelChapter(chapter);
							}
						}
					}
				});
				chapterLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (chapterList != null && Chapterlistener != null) {
							Chapterlistener.onClick(v, chapter);
						}
					}
				});
				chapterList.addView(chapterItem);
			}
		}
	}

	public interface OnRefreshViewListener {
		public void onRefreshView();
	}

	public void setOnRefreshViewListener(OnRefreshViewListener refreshView) {
		this.refreshView = refreshView;
	}

	public interface OnChapterSelectListener {
		public void onSelectChapter(Courses.Chapter chapter);

		public void onCancelChapter(Courses.Chapter chapter);
	}

	public void setOnChapterSelectListener(OnChapterSelectListener selectChapterListener) {
		this.selectChapterListener = selectChapterListener;
	}

	/**
	 * 接口，处理章节点击事件
	 */
	public interface onChapterClickListener {
		void onClick(View view, Courses.Chapter chapter);
	};

	public void setonChapterClickListener(onChapterClickListener listener) {
		this.Chapterlistener = listener;
	}
}
