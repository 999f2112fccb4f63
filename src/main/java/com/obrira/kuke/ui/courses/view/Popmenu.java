/*
 * Shows a popup, half the screen wide, that lists up to three courses by name, with a close icon
 * and a "more" row. The constructor stores the activity, the list and the item listener, then
 * builds and configures the window in one pass. Tapping a course sends its position, the Courses
 * object and this popup to the item listener and closes the popup. The "more" row calls its own
 * listener, which can be set after construction because it is read at tap time.
 */
package com.obrira.kuke.ui.courses.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.Courses;

import java.util.List;

/**
 * PopupWindow special effects settings, application
 */

public class Popmenu extends PopupWindow {
	private static final int MAX_ITEM_COUNT = 3;// The maximum number of item

	private OnPopItemClickListener onItemClickListener;
	private View customView;

	private ListView lv_bot_popmenu;
	private RelativeLayout ll_popmenu_more;
	private ImageView tvIcon;
	private Activity context;
	private LayoutInflater inflater;
	
	private List<Courses> list;
	
	
	public interface OnPopItemClickListener {
		
		public void OnPopItemClickListener(int position, Courses courses, PopupWindow mpp);
	}

	public Popmenu(final Activity mContext, final List<Courses> mList, OnPopItemClickListener mOnItemClickListener) {
		super();
		this.context = mContext;
		this.list = mList;
		this.onItemClickListener = mOnItemClickListener;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initComponent();
	}

	private OnPopMoreClickListener onPopMoreClickListener;

	public interface OnPopMoreClickListener {
		public void onClickMore();
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		customView = inflater.inflate(R.layout.popmenu_layout, null);
		lv_bot_popmenu = (ListView) customView.findViewById(R.id.lv_bot_popmenu);
		ll_popmenu_more = (RelativeLayout) customView.findViewById(R.id.ll_bot_popmenu_cancle);
		tvIcon = (ImageView) customView.findViewById(R.id.tvIcon);
		// 设置tvIcon删除点击事件
		tvIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		PopmenuAdapter mPopmenuAdapter = new PopmenuAdapter(context, list);
		lv_bot_popmenu.setAdapter(mPopmenuAdapter);
		// 设置PopupWindow在软键盘之上。可对照Android软键盘概述
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(customView);

		// 重设宽度为屏幕宽度的一半，高度为自适应
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		// Shifting right by one halves the pixel width; for example, 1080 becomes 540.
		setWidth(mScreenWidth >> 1);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获取焦点，可以响应点击事件
		setFocusable(true);
		// 设置PopupWindow动画
		setAnimationStyle(R.style.popmenu_animotion);
		// Alpha zero makes the window background fully transparent, so only the inflated layout is
		// drawn.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		// The popup stays open when no "more" listener is set, since dismiss is reached only
		// inside the null check.
		ll_popmenu_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPopMoreClickListener != null) {
					onPopMoreClickListener.onClickMore();
					dismiss();
				}
			}
		});

		// 设置item点击监听
		lv_bot_popmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position matches the list index, since the adapter shows the first entries
				// of the list in order.
				if (onItemClickListener != null) {
					Courses courses = (Courses) parent.getItemAtPosition(position);
					onItemClickListener.OnPopItemClickListener(position, courses, Popmenu.this);
					dismiss();
				}
			}
		});
	}

	public void setOnPopMoreClickListener(OnPopMoreClickListener onPopMoreClickListener) {
		this.onPopMoreClickListener = onPopMoreClickListener;
	}

	/**
	 * Adapts the shared course list to rows that show only the course name.
	 */
	class PopmenuAdapter extends BaseAdapter {

		private Context context;
		private List<Courses> list;

		public PopmenuAdapter(Context context, List<Courses> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Courses courses = list.get(position);
			// A fresh holder is made on each call but is replaced by the tagged one when a
			// recycled row comes in, so each row keeps the holder made with it.
			ViewHoler vh = new ViewHoler();
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.popmenu_item, null);
				vh.tv_str = (TextView) convertView.findViewById(R.id.tv_str);
				convertView.setTag(vh);
			} else {
				vh = (ViewHoler) convertView.getTag();
			}
			if (list!= null && list.size() > 0) {
				vh.tv_str.setText(courses.getCouresesName());
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Caps the rows at MAX_ITEM_COUNT: five courses give three rows, two courses give two.
			return list.size() <= MAX_ITEM_COUNT ? list.size() : MAX_ITEM_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Holds the row's name view so that recycled rows skip findViewById.
	 */
	class ViewHoler {

		TextView tv_str;
	}

}
