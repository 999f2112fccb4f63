/*
 * Turns a notification message's link fields into navigation. A web link opens a viewer for its
 * URL, while an intent link names an app screen; some screens open at once and others only after
 * the record behind them is fetched. Order links load the order first and pick a customer or
 * expert screen from its state. A cancelled order also needs a second fetch of its cancellation
 * record, shown under a progress dialog. Each method needs a live BaseActivity, which supplies the
 * HTTP service and starts the chosen screen.
 */
package com.obrira.kuke.chat;

import android.content.Intent;
import android.net.Uri;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.Message;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.KookerActivityDetail;
import com.obrira.kuke.ui.mine.demand.DemandsActivity;
import com.obrira.kuke.ui.mine.expert.AuthenticationActivity;
import com.obrira.kuke.ui.mine.order.AppealOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CancelOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.CompletedOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.OrderCompleteActivity;
import com.obrira.kuke.ui.mine.order.OrderDetailActivity;
import com.obrira.kuke.ui.mine.order.TimeActivity;
import com.obrira.kuke.ui.mine.order.expert.CompletedExpertOrderDetailActivity;
import com.obrira.kuke.ui.mine.order.expert.ExpertTimeActivity;
import com.obrira.kuke.ui.mine.order.expert.ServiceReportActivity;

import retrofit.client.Response;

public class MessageManager {

    /**
     * Values of a message's link URL when its link type is TYPE_INTENT; each one selects one
     * screen.
     */
    public static final String LINK_DEMAND = "demand";
    public static final String LINK_ORDER = "order";
    public static final String LINK_EXPERT_ORDER = "expert_order";
    public static final String LINK_ACTIVITY = "activity";
    public static final String LINK_AUTH = "auth";

    /**
     * Values of a message's link type; any other value makes openMessageLink do nothing.
     */
    public static final String TYPE_WEB = "web";
    public static final String TYPE_INTENT = "intent";

    public static final String MESSAGE_TYPE = "msg_type";
    public static final String MESSAGE_URL = "msg_url";
    public static final String MESSAGE_DATA = "msg_data";

    /**
     * A null message, an unknown link type or an unknown intent URL leaves intent null, so no
     * screen opens. Linked ids are read from the message's link data as decimal text.
     */
    public static void openMessageLink(BaseActivity activity, Message message) {
        Intent intent = null;
        if(message != null) {
            String type = message.getLinkType();
            String url = message.getLinkUrl();
            String data = message.getLinkData();
            if(TYPE_INTENT.equals(type)) {
                if(LINK_AUTH.equals(url)) {
                    intent = AuthenticationActivity.generateIntent(activity);
                } else if(LINK_DEMAND.equals(url)) {
                    intent = DemandsActivity.generateIntent(activity);
                } else if(LINK_ORDER.equals(url)) {
                    // An id that does not parse, e.g. link data "abc", is logged and stays -1, and
                    // -1 is still sent to the server lookup.
                    int orderId = -1;
                    try {
                        orderId = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns at once because the order screen is started later from the HTTP
                    // callback, not through intent.
                    openCustomerOrder(activity, orderId);
                    return;
                } else if(LINK_EXPERT_ORDER.equals(url)) {
                    int orderId = -1;
                    try {
                        orderId = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openExpertOrder(activity, orderId);
                    return;
                } else if(LINK_ACTIVITY.equals(url)) {
                    int promotionId = -1;
                    try {
                        promotionId = Integer.parseInt(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // No return is needed here: intent stays null, so the start below is skipped
                    // and the promotion screen opens from the callback.
                    openPromotion(activity, promotionId);
                }
            } else if(TYPE_WEB.equals(type)) {
                if(!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if(intent != null) {
                activity.startActivity(intent);
            }
        }
    }
    
    /**
     * Fetches the promotion asynchronously and opens its detail screen only when the server
     * returns a non-null promotion; only the success callback is handled here.
     */
    private static void openPromotion(final BaseActivity activity, int promotionId) {
    	activity.getAppContext().getHttpService().findPromotionById(promotionId, new AppCallback<Promotion>() {
			@Override
			public void success(Promotion promotion, Response response) {
				if(promotion != null){
					Intent intent = KookerActivityDetail.generateIntent(activity, promotion);
					activity.startActivity(intent);
				}
			}
		});
	}

    /**
     * Customer view of an order: fetches the order by id and picks the screen from its state. For
     * example, UNDER_WAY opens TimeActivity, and FINISH, CHECKING and APPEAL_FINISH open the
     * completed detail. States not listed open nothing.
     */
    public static void openCustomerOrder(final BaseActivity activity, final int orderId) {
        activity.getAppContext().getHttpService().getOrderViewById(orderId, new AppCallback<OrderView>() {
            @Override
            public void success(final OrderView orderView, Response response) {
                if(orderView != null) {
                    switch (orderView.getOrderState()) {
                        case TO_BE_PAID:
                        case TO_BE_HANDLE:
                            activity.startActivity(OrderDetailActivity.generateIntent(activity, orderView));
                            break;
                        case UNDER_WAY:
                            activity.startActivity(TimeActivity.generateIntent(activity, orderView));
                            break;
                        case APPEAL_FINISH:
                        case CHECKING:
                        case FINISH:
                            activity.startActivity(CompletedOrderDetailActivity.generateIntent(activity, orderView));
                            break;
                        case TO_BE_CONFIRM:
                        case EXPERT_WRITE_REPORT:
                            activity.startActivity(OrderCompleteActivity.generateIntent(activity, orderView));
                            break;
                        case APPEALING:
                            activity.startActivity(AppealOrderDetailActivity.generateIntent(activity, orderView));
                            break;
                        case CANCELED:
                            // A cancelled order needs its cancellation record, fetched by call()
                            // under a progress dialog. The detail screen opens only when that
                            // record is non-null.
                            new ProgressTask<CancelledOrder>(activity, "正在获取数据...") {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    return activity.getAppContext().getHttpService().getCancelledOrderByOrderId(orderId);
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if(cancelledOrder != null) {
                                        activity.startActivity(CancelOrderDetailActivity.generateIntent(activity, cancelledOrder));
                                    }
                                }
                            }.execute();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Expert view of an order: the same fetch as openCustomerOrder, but with different screens.
     * For example, TO_BE_PAID, TO_BE_HANDLE and UNDER_WAY all open ExpertTimeActivity.
     */
    public static void openExpertOrder(final BaseActivity activity, final int orderId) {
        activity.getAppContext().getHttpService().getOrderViewById(orderId, new AppCallback<OrderView>() {
            @Override
            public void success(final OrderView orderView, Response response) {
                if (orderView != null) {
                    switch (orderView.getOrderState()) {
                        case EXPERT_WRITE_REPORT:
                        case TO_BE_CONFIRM:
                            // Without a report the expert has to write one first
                            if (StringUtils.isBlank(orderView.getReport())) {
                                activity.startActivity(ServiceReportActivity.generateIntent(activity, orderView));
                                return;
                            }
                        // When a report is present, the two report states fall through to here and
                        // open the completed detail, as FINISH does.
                        case FINISH:
                        case CHECKING:
                        case APPEAL_FINISH:
                            activity.startActivity(CompletedExpertOrderDetailActivity.getIntent(activity, orderView));
                            break;
                        case TO_BE_PAID:
                        case TO_BE_HANDLE:
                        case UNDER_WAY:
                            activity.startActivity(ExpertTimeActivity.generateIntent(activity, orderView));
                            break;
                        case APPEALING:
                            activity.startActivity(AppealOrderDetailActivity.generateIntent(activity, orderView));
                            break;
                        case CANCELED:
                            new ProgressTask<CancelledOrder>(activity, "正在获取数据...") {
                                @Override
                                public CancelledOrder call() throws Exception {
                                    // Unlike the customer path, the cancellation record is looked
                                    // up with the id from the fetched order, through the
                                    // application context cast to AppContext.
                                    return ((AppContext) activity.getApplicationContext()).getHttpService().getCancelledOrderByOrderId(orderView.getOrderId());
                                }

                                @Override
                                protected void onSuccess(CancelledOrder cancelledOrder) throws Exception {
                                    if(cancelledOrder != null) {
                                        activity.startActivity(CancelOrderDetailActivity.generateIntent(activity, cancelledOrder));
                                    }
                                }
                            }.execute();
                            break;
                    }
                }
            }
        });
    }

}
