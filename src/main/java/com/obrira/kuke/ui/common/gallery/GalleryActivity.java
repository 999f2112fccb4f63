/*
 * Full-screen pager that shows a list of image URIs, one TouchImageView per page, each loaded
 * through the shared ImageLoader. Callers build the launch intent with getIntent, and onCreate
 * reads the list, start page and menu flag back from the extras. When the menu is enabled, the
 * delete action asks for confirmation. It then removes the current local image, rebuilds the
 * adapter and reselects a valid page. Finally it posts a DeleteImageEvent on the default EventBus
 * so other screens can drop the same URI.
 */
package com.obrira.kuke.ui.common.gallery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.events.DeleteImageEvent;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.dialog.ConfirmDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_URIS = "imageURIs";
    public static final String EXTRA_CURRENT_ITEM = "currentItem";
    public static final String EXTRA_SHOW_MENU = "showMenu";

    private ExtendedViewPager viewPager;

    private List<String> imageURIs;
    private boolean showMenu;

    /**
     * Packs the extras under the EXTRA_* keys that onCreate reads. showMenu controls whether the
     * delete action appears at all.
     */
    public static Intent getIntent(Context context, ArrayList<String> imageURIs, int currentItem, boolean showMenu) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGE_URIS, imageURIs);
        intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        intent.putExtra(EXTRA_SHOW_MENU, showMenu);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        imageURIs = intent.getStringArrayListExtra(EXTRA_IMAGE_URIS);
        int currentItem = intent.getIntExtra(EXTRA_CURRENT_ITEM, 0);
        // A missing start page defaults to 0 and a missing menu flag defaults to false, which
        // hides the delete menu.
        showMenu = intent.getBooleanExtra(EXTRA_SHOW_MENU, false);

        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager);
        // The adapter copies the list, so later changes to imageURIs only show after a new adapter
        // is set.
        viewPager.setAdapter(new TouchImageAdapter(imageURIs));
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is inflated only when the launching intent asked for it. Otherwise only
        // the Up button is handled.
        if (showMenu) {
            getMenuInflater().inflate(R.menu.menu_gallery, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else if (itemId == R.id.action_delete) {
            // With no images left, tapping delete opens no dialog but still counts as handled.
            if (!imageURIs.isEmpty()) {

                ConfirmDialogFragment dialogFragment = ConfirmDialogFragment.newInstance("提示", "确认删除该照片吗？");

                dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int currentItem = viewPager.getCurrentItem();
                        String uri = imageURIs.get(currentItem);

                        if (!uri.startsWith("http://")) {

                            // remove(Object) drops the first equal string. A new adapter is then
                            // required because TouchImageAdapter holds its own copy of the list.
                            imageURIs.remove(uri);
                            viewPager.setAdapter(new TouchImageAdapter(imageURIs));
                            // Clamps the selection into the shrunken list. Deleting page 2 of 3
                            // leaves size 2, so the selection moves to 1. Deleting the only image
                            // gives size 0, so the index -1 is raised to 0.
                            if (currentItem >= imageURIs.size()) {
                                currentItem = imageURIs.size() - 1;
                                if (currentItem < 0) {
                                    currentItem = 0;
                                }
                            }
                            viewPager.setCurrentItem(currentItem);


                            // The URI is posted only after the list and pager are updated.
                            // Subscribers receive the removed URI.
                            EventBus.getDefault().post(new DeleteImageEvent(uri));
                        }
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), "ConfirmDialogFragment");
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    static class TouchImageAdapter extends PagerAdapter {

        /**
         * A private copy, so the pager's item count cannot change under it when the activity's
         * list is edited.
         */
        private final List<String> imageURIs = new ArrayList<>();

        public TouchImageAdapter(List<String> imageURIs) {
            this.imageURIs.addAll(imageURIs);
        }

        @Override
        public int getCount() {
            return imageURIs.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            // The ImageLoader loads the image into the view asynchronously with the app-wide
            // default display options.
            ImageLoader.getInstance().displayImage(imageURIs.get(position), img, AppContext.defaultDisplayImageOptions);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, because instantiateItem returns the added
            // view as its key object.
            return view == object;
        }
    }
}
