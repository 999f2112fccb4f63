/*
 * Dispatches command names sent from a WebView to app actions: returning the session id, opening a
 * browser, claiming a coupon, listing experts, sharing, or opening an activity whose ActivityPage
 * tag matches. Server calls run in ProgressTask or JupiterAsyncTask. Their results end as toasts,
 * started activities, or a command pushed back to the page through WebAction. A
 * PromotionPreCommand row stored per promotion records use of the coupon activity, so
 * doWebPreCommand can refresh that button later. destroy releases the ShareManager made in the
 * constructor.
 */
package com.obrira.kuke.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.PromotionPreCommand;
import com.obrira.kuke.share.ShareContent;
import com.obrira.kuke.share.ShareManager;
import com.obrira.kuke.sqlite.PromotionPreCommandDao;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.ExpertListActivity;
import com.obrira.kuke.ui.mine.demand.CreateDemandActivity;
import com.obrira.kuke.ui.mine.order.OrdersActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;

/**
 * 酷客的活动管理，处理来自WebView的指令调用
 */
public class KukeActivityManager {
	public static final String TAG = "KukeActivityManager";
	/**
	 * These names are compared with equals in callFromWebView. Any other name falls through to the
	 * annotation lookup.
	 */
	public static final String FUNCTION_SHARE_KUKE = "shareKuke";
	public static final String FUNCTION_GET_SESSION = "getSession";
	public static final String FUNCTION_FIND_COE_EXPERT = "findCoeExpert";
	public static final String FUNCTION_OPEN_BROWSER = "openBrowser";
	public static final String FUNCTION_COE_ACTIVITY = "doCoeActivity";
	
	/**
	 * 通知activity去刷新webView的method。Js得到后可以根据是否为True来显示是否要显示参与活动
	 */
	public static final String WEB_CMD_COE_ACTIVITY = "showJoinActivity";
	
	/**
	 * updateCoeActivityStatus calls this with WEB_CMD_COE_ACTIVITY, the allowed flag as "true" or
	 * "false", and an empty third argument.
	 */
	public interface WebAction {
		public void sendCommand(String cmd, String isShow, String isonclick);
	}
	
	/**
	 * The constructor only accepts a BaseActivity. shareKukeToWeixin relies on this when it casts
	 * context to post work to the UI thread.
	 */
	private Context context;
	private ShareManager shareManager;
	private WebAction webAction;
	
	/**
	 * enterActivityPage scans only these classes. An annotated class left out of this array is
	 * never reached by a WebView command.
	 */
	private final Class<?>[] classesList = new Class<?>[] {
			CreateDemandActivity.class,
			OrdersActivity.class
	};
	
	public KukeActivityManager(BaseActivity context, WebAction webAction) {
		this.context = context;
		shareManager = new ShareManager(context);
		this.webAction = webAction;
	}

	public void destroy() {
		shareManager.destroy();
	}
	
	/**
	 * 根据名称调用酷客提供的常用方法
	 * @param fuctionName 指令名称
	 * @param param1 参数1
	 * @param param2 参数2
	 * @return 如果是getSession, 返回session内容
	 */
	public String callFromWebView(String fuctionName, String param1, String param2, int promotionId) {
		// This stays null for every command except getSession.
		String result = null;
		
		if(FUNCTION_GET_SESSION.equals(fuctionName)) {
			result = getSession();
		} else if (FUNCTION_OPEN_BROWSER.equals(fuctionName)) {
			if(!StringUtils.isBlank(param1)) {
				//通过浏览器打开新的网页，
				if(!param1.startsWith("http://") && !param1.startsWith("https://")) {
					param1 = "http://" + param1;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
				context.startActivity(intent);
			}
		} else if (FUNCTION_COE_ACTIVITY.equals(fuctionName)) {
			doCoeActivity(promotionId);
		} else if(FUNCTION_FIND_COE_EXPERT.equals(fuctionName)) {
			findCoeExpert();
		} else if (FUNCTION_SHARE_KUKE.equals(fuctionName)) {
			shareKukeToWeixin(promotionId);
		} else {
			// Unknown names are not rejected here. enterActivityPage simply opens nothing when no
			// actionTag matches.
			enterActivityPage(fuctionName, param1, param2);
		}
		
		return result;
	}

	/**
	 * This refreshes a promotion's button only if a stored PromotionPreCommand names
	 * doCoeActivity; updateCoeActivityStatus writes that row on first use. A database error leaves
	 * coeCmd null, so nothing is refreshed.
	 */
	public void doWebPreCommand(int promotionId) {
		PromotionPreCommand coeCmd = null;
		try {
			PromotionPreCommandDao dao = new PromotionPreCommandDao(context);
			coeCmd = dao.findUnique("promotionId", promotionId);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(coeCmd != null && FUNCTION_COE_ACTIVITY.equals(coeCmd.getCommandName())) {
			updateCoeActivityStatus(promotionId);
		}
	}
	
	/**
	 * 领取优惠券
	 * @param promotionId
	 */
	private void doCoeActivity(final int promotionId) {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		final int customerId = PreferenceUtil.getInstance().getCustomerId();
		new ProgressTask<ExecuteResult<Integer>>(context, context.getString(R.string.waiting)) {

			@Override
			public ExecuteResult<Integer> call() throws Exception {
				return appContext.getHttpService().getCoeCoupon(customerId, promotionId);
			}
			
			@Override
			protected void onSuccess(ExecuteResult<Integer> result)	throws Exception {
				// SUCCESS carries the coupon count, so a result of 3 shows a toast saying 3
				// coupons were won. FAIL means today's claim limit is reached, and ERROR reports a
				// busy server.
				switch (result.getResultCode()) {
				case SUCCESS:
					int num = result.getResult();
					Toasts.showToastSuccess(KukeActivityManager.this.context, "恭喜您获得" + num + "张优惠券", Toast.LENGTH_SHORT);
					break;
					
				case FAIL:
					Toasts.showToastInfoLong(KukeActivityManager.this.context, "您今天领取次数已满，请明天再来");
					break;

				case ERROR:
					Toasts.showToastInfoLong(KukeActivityManager.this.context, "服务器正忙，请稍后再试");
					break;
					
				default:
					break;
				}

				//获得优惠券后，不管成败，都需要判断是否还可以参与活动
				updateCoeActivityStatus(promotionId);
			}
		}.execute();
	}
	
	/**
	 * 查询该推广活动用户是否可以继续参与，如果不可以，则需要在web上对应操作按钮设置为隐藏
	 * @param promotionId
	 */
	private void updateCoeActivityStatus(final int promotionId) {
		//记录当前用户点击的是那个活动，当从其他页面返回时，需要明确刷新该活动
		try {
			// The row is added only when findUnique finds none for this promotionId. Any exception
			// is only printed, so the server check below still runs.
			PromotionPreCommandDao dao = new PromotionPreCommandDao(context);
			PromotionPreCommand coeCmd = dao.findUnique("promotionId", promotionId);
			if(coeCmd == null) {
				coeCmd = new PromotionPreCommand(promotionId);
				coeCmd.setCommandName(FUNCTION_COE_ACTIVITY);
				coeCmd.setWebCommandName(WEB_CMD_COE_ACTIVITY);
				dao.add(coeCmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This asks the server whether the customer may still join and sends the boolean to the
		// page as a string. For example, false becomes "false" and the page can hide its join
		// button.
		new JupiterAsyncTask<Boolean>(context) {
			
			@Override
			public Boolean call() throws Exception {
				// The customer id is read when the task runs, not when it is created.
				AppContext appContext = (AppContext) KukeActivityManager.this.context.getApplicationContext();
				int customerId = PreferenceUtil.getInstance().getCustomerId();
				return appContext.getHttpService().isCoeCouponAllowedReceive(customerId, promotionId);
			}
			
			@Override
			protected void onSuccess(Boolean allowed) throws Exception {
				// No page command is sent when no WebAction was supplied.
				if(webAction != null) {
					//通知web是否显示参与活动
					webAction.sendCommand(WEB_CMD_COE_ACTIVITY, allowed+"", "");
				}
			}
		}.execute();
	}
	
	/**
	 * ExpertListActivity opens only when the server returns a non-empty list. A null or empty list
	 * shows nothing beyond the progress task.
	 */
	private void findCoeExpert() {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		new ProgressTask<List<Customer>>(context, context.getString(R.string.waiting)) {
			
			@Override
			public List<Customer> call() throws Exception {
				return appContext.getHttpService().getCoeExperts(PreferenceUtil.getInstance().getCustomerId());
			}
			
			@Override
			protected void onSuccess(List<Customer> list)
					throws Exception {
				
				if (list != null && list.size() > 0 ) {
					Intent intent = ExpertListActivity.generateIntent(KukeActivityManager.this.context, list);
					KukeActivityManager.this.context.startActivity(intent);
				}
			}
		}.execute();
	}
	
	/**
	 * 分享到微信
	 * @param promotionId
	 */
	private void shareKukeToWeixin(int promotionId) {
		// The listener is replaced on each share, so later callbacks report the promotionId of the
		// most recent request.
		shareManager.setListener(new WeixinShareListener(promotionId));
		// 页面的调用在WebView的JavaBridge线程，对话框要在主线程显示
		((BaseActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareManager.selectAndShare(getShareContent());
			}
		});
	}
	
	/**
	 * The share content is fixed: the same title, text and download URL for every promotion.
	 */
	private ShareContent getShareContent() {
		ShareContent content = new ShareContent();
		content.setTitle("酷客创造智慧源动力");
		content.setDesription("酷客上有各种IT技术大牛，还有免费的在线IT技术视频，你要不也来试一下");
		content.setUrl(ShareManager.KUKE_DOWNLOAD_URL);
		
		return content;
	}
	
	/**
	 * 根据指令名称查找带有ActivityPage注解的页面并进入
	 * @param fuctionName
	 * @param param1
	 * @param param2
	 */
	private void enterActivityPage(String fuctionName, String param1, String param2) {
		// Every matching class is opened, not just the first, so two classes with the same
		// actionTag would start two activities. Blank tags never match.
		for (Class<?> clazz : classesList) {
			if (clazz.isAnnotationPresent(ActivityPage.class)){
				System.out.println("this is a Annotations class");
				ActivityPage activityPage = clazz.getAnnotation(ActivityPage.class);
				if(activityPage != null) {
					String actionTag = activityPage.actionTag();
					if(!StringUtils.isBlank(actionTag) &&  actionTag.equals(fuctionName)) {
						//找到需要调用的类，通过反射调用该类的方法
						doEnterPage(clazz, activityPage, param1, param2);
					}
							
				} else {
					Log.d(TAG, "ActivityPage Annotations is null");
				}
			} else {
				Log.d(TAG, "this is not ActivityPage Annotations class");
			}
		}
	}

	private void doEnterPage(Class<?> clazz, ActivityPage activityPage, String param1, String param2) {
		// paramNum picks the signature: 0 looks up enterMethod(Context), 1 adds param1, and 2 adds
		// param1 and param2. The method is invoked with a null receiver, so it must be static and
		// return an Intent.
		int num = activityPage.paramNum();
		String method = activityPage.enterMethod();
		
		if(num == 0) {
			try {
				Method echoMethod = clazz.getMethod(method, Context.class);
				Intent intent = (Intent)echoMethod.invoke(null, context);
				context.startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(num == 1) {
			try {
				Method echoMethod = clazz.getMethod(method, Context.class, String.class);
				Intent intent = (Intent)echoMethod.invoke(null, context, param1);
				context.startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(num == 2) {
			try {
				Method echoMethod = clazz.getMethod(method, Context.class, String.class, String.class);
				Intent intent = (Intent)echoMethod.invoke(null, context, param1, param2);
				context.startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "only support 2 string param");
		}
	}
	

	/**
	 * 获得Session
	 */
	private String getSession() {
        // This assumes the stored value holds "ID=" with a ";" after it. For "SID=ab12; Path=/",
        // begin is 4 and end is 8, which gives "ab12".
        AppContext appContext = (AppContext) context.getApplicationContext();
        String result = appContext.getSessionId();
        if (!StringUtils.isBlank(result)) {
            int begin = result.indexOf("ID=") + "ID=".length();
            int end = result.indexOf(";");
            result = result.substring(begin, end);
        }
        return result;
	}
	
	/**
	 * One instance is created per share request to carry its promotionId into the share callbacks.
	 */
	private class WeixinShareListener implements ShareManager.OnShareListener {

		private int promotionId;
		
		WeixinShareListener(int promotionId) {
			this.promotionId = promotionId;
		}

		@Override
		public void onComplete(String platform) {
			// The success toast appears before the server is told. The share is reported to the
			// server only from onComplete, not after a cancel or an error.
			Toasts.showToastInfoShort(context, "分享成功");
			//发送到服务器，做业务响应
			final AppContext appContext = (AppContext) context.getApplicationContext();
			final int customerId = PreferenceUtil.getInstance().getCustomerId();
			
			new ProgressTask<ExecuteResult>(context, context.getString(R.string.waiting)) {

				@Override
				public ExecuteResult call() throws Exception {
					return appContext.getHttpService().coeJoinWeixinAttention(customerId, promotionId);
				}
				
				@Override
				protected void onSuccess(ExecuteResult result)
						throws Exception {
					// Only SUCCESS re-queries the activity status, because the share unlocks a
					// second daily claim. FAIL just shows a warning.
					switch (result.getResultCode()) {
					case SUCCESS:
						Toasts.showToastSuccess(KukeActivityManager.this.context, "您每天可以领取2次优惠券了", Toast.LENGTH_SHORT);

						//分享成功后，需要判断是否还可以参与活动
						updateCoeActivityStatus(promotionId);
						break;
					case FAIL:
						Toasts.showToastInfoLong(KukeActivityManager.this.context, "服务器异常，请稍后再试");
						break;
					default:
						break;
					}
				}
			}.execute();
		}

		@Override
		public void onCancel(String platform) {
			Toasts.showToastInfoShort(context, "分享取消");
		}

		@Override
		public void onError(String platform, String errorMsg) {
			Toasts.showToastInfoShort(context, "分享失败，错误：" + errorMsg);
		}
	}
}
