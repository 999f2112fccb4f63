/*
 * Shows a horizontal strip of image URIs and opens a full-screen gallery when one is tapped. Every
 * public change (addAll, remove, clear, set) goes through the owned GalleryAdapter and then reruns
 * autoHide, so with auto-hide on the strip is GONE whenever it holds no items. viewImages installs
 * the tap handler that each bound ViewHolder calls. While attached to a window the view also
 * listens on the default EventBus.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.events.DeleteImageEvent;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.common.gallery.GalleryActivity;
import com.obrira.kuke.ui.holder.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GalleryView extends RecyclerView {

    private boolean autoHide = true;

    private GalleryAdapter galleryAdapter;

    public GalleryView(Context context) {
        super(context);
        initViews(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Tells RecyclerView that adapter changes do not alter this view's own size, so inserts
        // and removals need not relayout the strip itself.
        setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        galleryAdapter = new GalleryAdapter();
        setAdapter(galleryAdapter);
        setItemAnimator(new DefaultItemAnimator());

        // Runs once here so a freshly created, still-empty gallery starts out GONE.
        autoHide();
    }

    // While attached to a window the view is registered, so a DeleteImageEvent posted anywhere
    // removes the matching URI from this gallery; once detached it lets go of the bus.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public List<String> getSelectedImages() {
        return galleryAdapter.getItems();
    }

    public int getItemCount() {
        return galleryAdapter.getItemCount();
    }

    public void addAll(Collection<String> paths) {
        galleryAdapter.addAll(paths);
        autoHide();
    }

    public void remove(String uri) {
        galleryAdapter.remove(uri);
        autoHide();
    }

    public void clear() {
        galleryAdapter.clear();
        autoHide();
    }

    public void set(Collection<String> paths) {
        galleryAdapter.set(paths);
        autoHide();
    }

    /**
     * Only touches visibility while auto-hide is on: any items make the view VISIBLE, zero items
     * make it GONE, which also frees its layout space.
     */
    private void autoHide() {
        if (autoHide) {
            setVisibility(galleryAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * Turning auto-hide off forces the view visible even when empty; turning it back on leaves
     * visibility as it is until the next addAll, remove, clear or set.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        if (!autoHide) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener on the adapter; the captured context starts the activity and
     * showMenu is passed through unchanged.
     */
    public void viewImages(final Context context, final boolean showMenu) {
        galleryAdapter.setOnClickListener(new GalleryAdapter.OnClickListener() {
            @Override
            public void onClick(String path) {
                // The list and index are read at tap time, so they reflect later removals; indexOf
                // gives the first position holding the path, e.g. tapping b in [a, b, c] opens at
                // index 1.
                List<String> items = galleryAdapter.getItems();
                int index = items.indexOf(path);
                context.startActivity(GalleryActivity.getIntent(context, (ArrayList)items, index, showMenu));
            }
        });
    }

    /**
     * EventBus calls this on the main thread because of its method name, so the removal and
     * visibility change run on the UI thread.
     */
    public void onEventMainThread(DeleteImageEvent event) {
        remove(event.getUri());
    }


    /**
     * Holds image paths as strings; the callback orders them by String.compareTo and treats two
     * items as the same item, with the same contents, only when the strings are equal.
     */
    public static class GalleryAdapter extends BaseRecyclerViewAdapter<String, GalleryAdapter.ViewHolder> {

        private OnClickListener listener;

        public GalleryAdapter() {
            super(new BaseRecyclerViewAdapter.CompareCallback<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }

                @Override
                public boolean areContentsTheSame(String oldItem, String newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(String item1, String item2) {
                    return item1.equals(item2);
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_image, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final String path = get(position);
            viewHolder.updateView(path);
        }

        public void setOnClickListener(OnClickListener listener) {
            this.listener = listener;
        }

        public interface OnClickListener {
            void onClick(String path);
        }

        public class ViewHolder extends BaseViewHolder {
            ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                // The item layout's root must itself be an ImageView, because the whole item view
                // is cast to one.
                image = (ImageView) itemView;
            }

            public void updateView(final String path) {
                // Each bind loads the image with the app-wide display options and replaces the
                // click listener, so a recycled holder reports the path it currently shows.
                ImageLoader.getInstance().displayImage(path, image, AppContext.defaultDisplayImageOptions);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's listener is read at click time, so one set after binding
                        // still gets taps; with none set, taps do nothing.
                        if (listener != null) {
                            listener.onClick(path);
                        }
                    }
                });
            }
        }
    }
}
