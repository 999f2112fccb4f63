/*
 * Shows a course's chapters as a RecyclerView list, one row per chapter with its name and a play
 * icon. The constructor gives the base adapter a callback that orders chapters by numeric chapter
 * id and matches rows by object identity. onCreateViewHolder inflates the row, and
 * onBindViewHolder fills it and sends both taps to the single OnItemClickListener passed in.
 */
package com.obrira.kuke.ui.courses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.ui.common.adapter.BaseRecyclerViewAdapter;
import com.obrira.kuke.ui.holder.BaseViewHolder;

/**
 *   Name:列表适配器
 */
public class ChapterListAdapter extends BaseRecyclerViewAdapter<Courses.Chapter, ChapterListAdapter.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;

    public ChapterListAdapter(Context context, OnItemClickListener listener) {
        // Ordering example: ids 3 and 7 give 3 - 7 = -4, so chapter 3 ranks before chapter 7, and
        // equal ids give 0.
        super(new CompareCallback<Courses.Chapter>() {
            @Override
            public int compare(Courses.Chapter o1, Courses.Chapter o2) {
                return Integer.valueOf(o1.getChapterId()) - Integer.valueOf(o2.getChapterId());
            }

            @Override
            public boolean areContentsTheSame(Courses.Chapter oldItem, Courses.Chapter newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(Courses.Chapter item1, Courses.Chapter item2) {
                // Two entries are the same item only when they are the same object, so an equal
                // copy from a new load counts as a different item.
                return item1 == item2;
            }
        });
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_item_chapter_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Courses.Chapter chapter = get(position);
        holder.updateView(chapter);
        // The listener receives the position captured at bind time, which is where the row sat
        // when it was last bound.
        holder.tvChapterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickListener(v, chapter, position);
                }
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon replays a tap on the name, so both targets reach the listener
                // through one path with the same chapter and position.
                holder.tvChapterName.performClick();
            }
        });
    }


    public class ViewHolder extends BaseViewHolder {
        private TextView tvChapterName;
        private ImageView play;

        public ViewHolder(View itemView) {
            super(itemView);
            tvChapterName = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            play = (ImageView) itemView.findViewById(R.id.icon);
        }

        public void updateView(Courses.Chapter chapter) {
            tvChapterName.setText(chapter.getChapterName());
        }
    }

    public interface OnItemClickListener {
        void onClickListener(View v, Courses.Chapter chapter, int position);
    }

}
