/*
 * Shows the messages stored on the device in a pull-to-refresh list and lets the user open,
 * delete, clear or mark them read. onCreateView builds the views, creates the adapter and the DAO,
 * then calls initData, which reloads every message from the DAO into the adapter. Taps and long
 * taps arrive back in this fragment through the listener interfaces it implements. Each action
 * writes through the DAO first, then updates the adapter and redraws, so the list mirrors storage
 * when the write succeeds. Database failures are only printed to the log.
 */
package com.obrira.kuke.ui.mine.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.listener.OnItemClickListener;
import com.obrira.kuke.ui.listener.OnItemLongClickListener;
import com.obrira.kuke.ui.mine.adapter.MessageAdapter;

import java.sql.SQLException;
import java.util.List;

public class SysMessageFragment extends BaseFragment implements OnItemClickListener, OnItemLongClickListener {

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipe;

    private int lastVisibleItem;

    private MessageAdapter adapter;

    /**
     * Created in onCreateView before the first initData call. Every read and write of messages on
     * this screen goes through it.
     */
    private MessageDao messageDao;

    private android.widget.AdapterView.AdapterContextMenuInfo clickMenuInfo;

    public SysMessageFragment() {
    }

    public static SysMessageFragment newInstance() {
        return new SysMessageFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_recycler_view, container, false);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // A pull gesture reloads the whole list from the database through initData, not just rows
        // added since the last load.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                SysMessageFragment.this.initData();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                }
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is fully on screen. If
                // position 3 is the first complete row, the check is false, so a downward drag
                // scrolls the list instead of refreshing.
                swipe.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // This fragment is passed as both the click and the long-click listener, so taps land in
        // onItemClick and onItemLongClick below.
        adapter = new MessageAdapter(this, this);
        try {
            messageDao = new MessageDao(getAppContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Must run after both the adapter and the DAO exist, because initData uses both.
        initData();
        return view;
    }

    private void initData() {
        // Turned on here and off in the finally block, so the spinner stops even when the query
        // throws. This also ends the spinner started by a pull gesture.
        swipe.setRefreshing(true);
        try {
            // Cleared first so a refresh replaces the rows rather than appending a second copy of
            // every message.
            adapter.clear();
            // Loads every stored message in one call, passing sendTime as the ordering column and
            // false as the direction flag; no paging happens here.
            List<Message> msgs = messageDao.queryForAll("sendTime", false);
            adapter.addAll(msgs);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            swipe.setRefreshing(false);
        }
    }

    /**
     * Opening a message marks it read first: the new status is saved through the DAO, the row is
     * redrawn, and only then is the detail dialog shown as a child fragment. A failed save is only
     * logged, and the dialog still opens.
     */
    @Override public void onItemClick(View view, int position) {
        Message message = adapter.get(position);
        message.setStatusRead(getString(R.string.chat_readed));
        try {
            messageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(message, getBaseActivity());
        dialogFragment.show(getChildFragmentManager(), "MessageDialogFragment");
    }

    /**
     * The chosen index 0 to 3 follows the order of entries in R.array.msg_arr_content, so
     * reordering that array changes which branch runs. The position is captured when the long
     * click happens and used when an action is picked.
     */
    @Override public void onItemLongClick(View view, final int position) {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.chat_item_select))
                .setItems(R.array.msg_arr_content, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Fetched for every choice, though the clear branch and the mark-all
                        // branch do not use it.
                        Message message = adapter.get(position);
                        switch (which) {
                            case 0:   //删除
                                try {
                                    messageDao.delete(message);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // After the database delete, removes only the row at the captured
                                // position.
                                adapter.remove(position);
                                break;
                            case 1: //清空
                                try {
                                    messageDao.deleteAll();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                adapter.removeAll();
                                break;
                            case 2:   //标记已读
                                message.setStatusRead(getString(R.string.chat_readed));
                                try {
                                    messageDao.update(message);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:   //标记所有已读
                                // Walks the adapter's current items rather than querying the
                                // database, so only rows loaded in the list are marked. Each save
                                // is tried separately, and one failure does not stop the rest.
                                List<Message> msgs = adapter.getItems();
                                for (Message msg : msgs) {
                                    try {
                                        msg.setStatusRead(getString(R.string.chat_readed));
                                        messageDao.update(msg);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                        // Runs after every branch so read-state changes, made in place on the
                        // message objects, are redrawn.
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            // Nothing to do on cancel; the dialog closes itself.
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
