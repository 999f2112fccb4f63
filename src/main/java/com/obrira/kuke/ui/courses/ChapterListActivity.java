/*
 * Shows one course: it reads a Courses object from the launching intent, loads the course image
 * into the header view with Universal Image Loader, and lists the course's chapters in a
 * RecyclerView through ChapterListAdapter. A tap on a chapter's name view goes through
 * MyOnItemClickListener to CourseManager.openChapter, which looks up the chapter's address and
 * opens it. Callers should build the launch intent with generateIntent so that the "courses" extra
 * key matches what onCreate reads.
 */
package com.obrira.kuke.ui.courses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Courses.Chapter;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.courses.adapter.ChapterListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class ChapterListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ChapterListAdapter adapter = null;
    /**
     * This is the shared loader instance; it is used with the options that initImageLoader builds.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView coursePhoto;
    /**
     * initImageLoader fills this in, and it must run before displayImage in onCreate so the
     * options are ready.
     */
    private DisplayImageOptions defaultDisplayImageOptions;

    /**
     * The course goes under the "courses" key, and onCreate reads it back with
     * getSerializableExtra, so Courses must be Serializable.
     */
    public static Intent generateIntent(Context context, Courses courses) {
        Intent intent = new Intent(context, ChapterListActivity.class);
        intent.putExtra("courses", courses);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chapterlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // This assumes the intent came from generateIntent; without the extra, courses is null and
        // the next line throws.
        Courses courses = (Courses) getIntent().getSerializableExtra("courses");
        List<Chapter> chapters = courses.getChapters();

        initImageLoader();

        coursePhoto = (ImageView)findViewById(R.id.imgPhoto);
        imageLoader.displayImage(courses.getImagerUrl(), coursePhoto, defaultDisplayImageOptions);
        // The loading background must be an AnimationDrawable for the cast below; starting it
        // animates the frames behind the photo view.
        coursePhoto.setBackgroundResource(R.drawable.loading);
        AnimationDrawable frameAnimation = (AnimationDrawable)coursePhoto.getBackground();
        frameAnimation.start();

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChapterListAdapter(this, new MyOnItemClickListener());
        // A course with no chapter list leaves the adapter empty instead of failing.
        if (chapters != null) {
            adapter.addAll(chapters);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initImageLoader() {
        // These options show placeholder drawables while loading, for an empty URI and on failure.
        // They also cache on disk, stretch to the view size, decode as RGB_565 (two bytes per
        // pixel) and fade in over 100 ms.
        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_loading_course)
                .showImageForEmptyUri(R.drawable.img_load_fail)
                .showImageOnFail(R.drawable.course_default)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }


    /**
     * This receives clicks from adapter rows; only clicks on the chapter name view do anything,
     * and any other view id is ignored.
     */
    class MyOnItemClickListener implements ChapterListAdapter.OnItemClickListener{

        @Override
        public void onClickListener(View v, Chapter chapter,int position) {
            switch (v.getId()){
                case R.id.tv_chapter_name:
                    //打开章节
                    CourseManager.getInstance().openChapter(ChapterListActivity.this,chapter);
                    break;
            }
        }
    }
}
