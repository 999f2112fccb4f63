package com.obrira.kuke.rest;

import com.obrira.kuke.core.page.PageRequest;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.entity.Appeal;
import com.obrira.kuke.entity.Attention;
import com.obrira.kuke.entity.BankCard;
import com.obrira.kuke.entity.CancelledOrder;
import com.obrira.kuke.entity.Chat;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.CustomerArea;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.DemandExpert;
import com.obrira.kuke.entity.Dialogue;
import com.obrira.kuke.entity.Draw;
import com.obrira.kuke.entity.Evaluation;
import com.obrira.kuke.entity.Feedback;
import com.obrira.kuke.entity.OrderBill;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.Protocol;
import com.obrira.kuke.entity.Recharge;
import com.obrira.kuke.entity.RuankoChapter;
import com.obrira.kuke.entity.RuankoCourse;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.SkillChapter;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.entity.Trade;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.entity.meta.CardType;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.entity.meta.Education;
import com.obrira.kuke.entity.meta.PayWay;
import com.obrira.kuke.entity.meta.Sex;
import com.obrira.kuke.vo.AlipayParams;
import com.obrira.kuke.vo.CustomerCoupon;
import com.obrira.kuke.vo.DemandQuery;
import com.obrira.kuke.vo.EvaluationQuery;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.GeometryQuery;
import com.obrira.kuke.vo.OrderCoupon;
import com.obrira.kuke.vo.OrderQuery;
import com.obrira.kuke.vo.TradeQuery;
import com.obrira.kuke.vo.meta.CodeType;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The server receives the string in each annotation as the key, not the Java parameter name, so
 * renaming a parameter is harmless but changing an annotation string changes the request. Some
 * endpoints are declared twice, once blocking and once with a callback, so both declarations have
 * to change together.
 */
public interface HttpService {
    /**
     * Form-encoded POST, so customerName and password travel in the request body; the Customer
     * comes back wrapped in an ExecuteResult.
     */
    @POST("/mobile/login.do")
    @FormUrlEncoded
    public ExecuteResult<Customer> login(@Field("customerName") String customerName, @Field("password") String password);

    /**
     * Sends no parameters of its own; the raw ExecuteResult reaches the callback when the call
     * finishes.
     */
    @GET("/mobile/logout.do")
    public void logout(Callback<ExecuteResult> callback);

    /**
     * The boolean is whatever the converter reads from the response body, not the HTTP status.
     */
    @POST("/mobile/updatePwd.do")
    @FormUrlEncoded
    public boolean updatePwd(@Field("customerId") int customerId, @Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd);

    /**
     * Form-encoded registration needs the validateCode, presumably the one requested through
     * getSecurityCode with the same mobile.
     */
    @POST("/mobile/register.do")
    @FormUrlEncoded
    public ExecuteResult<Customer> register(@Field("mobile") String mobile, @Field("password") String password, @Field("validateCode") String validateCode);

    @GET("/mobile/getAttentionsByCustomerId.do")
    public void getAttentionCustomers(@Query("customerId") int customerId, Callback<List<Customer>> callback);

    @GET("/mobile/getDialoguesByCustomerId.do")
    public void getDialoguesByCustomerId(@Query("customerId") int customerId, Callback<List<Dialogue>> callback);

    /**
     * lastChatTime is passed through as plain text, so its format must be one the server parses;
     * chats between customerId and chatCustomerId arrive in the callback.
     */
    @GET("/mobile/getRecentlyChatsByCustomer.do")
    public void getRecentlyChatsByCustomer(@Query("customerId") int customerId, @Query("chatCustomerId") int chatCustomerId, @Query("lastChatTime") String lastChatTime, Callback<List<Chat>> callback);

    @GET("/mobile/getContactsByCustomerId.do")
    public void getContactsByCustomerId(@Query("customerId") int customerId, Callback<List<Customer>> callback);

    @GET("/mobile/getOrderViewById.do")
    public void getOrderViewById(@Query("orderId") int orderId, Callback<OrderView> callback);

    /**
     * Blocking twin of getCustomerById further down; both hit getCustomerById.do with the same
     * customerId key.
     */
    @GET("/mobile/getCustomerById.do")
    public Customer findCustomerByCustomerId(@Query("customerId") int customerId);

    @GET("/mobile/getSecurityCode.do")
    public ExecuteResult getSecurityCode(@Query("mobile") String mobile, @Query("codeType") CodeType codeType);

    /**
     * The callback receives the integer the server returns, not a Customer;
     * findCustomerByCustomerName behaves the same way, keyed by customerName.
     */
    @GET("/mobile/findCustomerByMobile.do")
    public void findCustomerByMobile(@Query("mobile") String mobile, Callback<Integer> callback);

    @GET("/mobile/findCustomerByCustomerName.do")
    public void findCustomerByCustomerName(@Query("customerName") String customerName, Callback<Integer> callback);

    @GET("/mobile/getPromotions.do")
    public List<Promotion> getPromotions();

    @GET("/mobile/isCoeCouponAllowedReceive.do")
    public boolean isCoeCouponAllowedReceive(@Query("customerId") int customerId, @Query("promotionId") int promotionId);

    @GET("/mobile/findPromotionById.do")
    public void findPromotionById(@Query("promotionId") int promotionId, Callback<Promotion> callback);

    @GET("/mobile/getCustomerById.do")
    public void getCustomerById(@Query("customerId") int customerId, Callback<Customer> callback);

    /**
     * The id list is serialized as the POST body, so an empty list still sends an empty array.
     */
    @POST("/mobile/getCustomerListByIdList.do")
    public List<Customer> getCustomerListByIdList(@Body List<Integer> ids);

    /**
     * Asynchronous form of the next declaration; both overloads request getExpertSkills.do with
     * the same key.
     */
    @GET("/mobile/getExpertSkills.do")
    public void getExpertSkills(@Query("customerId") int customerId, Callback<List<Skill>> callback);

    @GET("/mobile/getExpertSkills.do")
    public List<Skill> getExpertSkills(@Query("customerId") int customerId);

    @GET("/mobile/getVipListByTag.do")
    public List<VipInfo> getVipListByTag(@Query("tag") String tag,@Query("customerId") int customerId);

    /**
     * A POST that carries only a query parameter, so customerId sits in the URL and no body fields
     * are sent.
     */
    @POST("/mobile/getCoeExperts.do")
    public List<Customer> getCoeExperts(@Query("customerId") int customerId);

    @GET("/mobile/getAllVip.do")
    public List<VipInfo> getAllVip(@Query("customerId") int customerId);

    @GET("/mobile/getVipHotTags.do")
    public List<String> getVipHotTags();

    @GET("/mobile/getCouponsByCustomerId.do")
    public void getCouponsByCustomerId(@Query("customerId") int customerId, Callback<List<CustomerCoupon>> callback);

    @GET("/mobile/getAllTechnologies.do")
    public void getAllTechnologies(Callback<List<Technology>> callback);

    @GET("/mobile/getAttentionStatus.do")
    public ExecuteResult getAttentionStatus(@Query("customerId") int customerId, @Query("expertId") int expertId);

    @GET("/mobile/isExpertPraised.do")
    public boolean isExpertPraised(@Query("customerId") int customerId, @Query("expertId") int expertId);

    @GET("/mobile/getCustomerAccount.do")
    public void getCustomerAccount(@Query("customerId") int customerId, Callback<Float> callback);

    @GET("/mobile/getCompanyAccount.do")
    public void getCompanyAccount(@Query("companyId") int companyId, Callback<Float> callback);

    /**
     * Sends the whole Customer through the converter, whereas register sends only three form
     * fields.
     */
    @POST("/mobile/registerCustomer.do")
    public ExecuteResult<Customer> registerCustomer(@Body Customer customer);

    @GET("/mobile/findPasswordByMobile.do")
    public ExecuteResult findPasswordByMobile(@Query("mobile")String mobile);

    @GET("/mobile/findPasswordByEmail.do")
    public ExecuteResult findPasswordByEmail(@Query("email") String email);

    /**
     * All three values, including the new password, go as form fields in the POST body.
     */
    @POST("/mobile/updateCustomerPasswordByMobile.do")
    @FormUrlEncoded
    public ExecuteResult updateCustomerPasswordByMobile(@Field("mobile")String mobile, @Field("validateCode")String validateCode, @Field("password") String password);

    /**
     * The GeometryQuery is serialized as the body; findDemands further down sends the same query
     * type to a different endpoint.
     */
    @POST("/mobile/findExperts.do")
    public void findExperts(@Body GeometryQuery geometryQuery, Callback<List<Customer>> callback);

    @GET("/mobile/getAllTechCategories.do")
    public void getAllTechCategories(Callback<List<TechCategory>> callback);

    @GET("/mobile/getAllServiceTypes.do")
    public void getAllServiceTypes(Callback<List<ServiceType>> callback);

    /**
     * Narrows the customer's coupons to those matching techId and serviceId; the results arrive in
     * the callback.
     */
    @GET("/mobile/getOrderCouponsByCustomerId.do")
    public void getOrderCouponsByCustomerId(@Query("customerId") int customerId, @Query("techId") int techId, @Query("serviceId") int serviceId, Callback<List<OrderCoupon>> callback);

    /**
     * Blocks until the server answers with the OrderView built from the submitted OrderBill.
     */
    @POST("/mobile/addOrderBill.do")
    public OrderView addOrderBill(@Body OrderBill orderBill);

    @POST("/mobile/addAttention.do")
    public void addAttention(@Body Attention attention, Callback<ExecuteResult> callback);

    @GET("/mobile/deleteAttention.do")
    public ExecuteResult deleteAttention(@Query("customerId") int customerId, @Query("expertId") int expertId);

    /**
     * Sends the two ids under the keys ownId and contactId, while removeContactByCustomerId sends
     * its ownId and contactId under customerId and contactCustomerId.
     */
    @GET("/mobile/addContactsByCustomerId.do")
    public void addContactsByCustomerId(@Query("ownId") int ownId, @Query("contactId") int contactId, Callback<ExecuteResult> callback);

    @GET("/mobile/removeContactByCustomerId.do")
    public ExecuteResult removeContactByCustomerId(@Query("customerId") int ownId, @Query("contactCustomerId") int contactId);

    /**
     * Paging parameters travel in the PageRequest body and come back as one PageResult page.
     */
    @POST("/mobile/pagedChats.do")
    public PageResult<Chat> pagedChats(@Body PageRequest pageRequest);

    @GET("/mobile/getCustomerWillBeAddedFriend.do")
    public List<Customer> getCustomerWillBeAddedFriend(@Query("searchWord") String searchWord);

    @POST("/mobile/addEvaluation.do")
    public Evaluation addEvaluation(@Body Evaluation evaluation);

    /**
     * Multipart POST: orderId stays in the URL, and the file is the part named file, sent with the
     * MIME type held by the TypedFile.
     */
    @POST("/mobile/uploadEvaluationFile.do")
    @Multipart
    public ExecuteResult uploadEvaluationFile(@Query("orderId") int orderId, @Part("file") TypedFile file);

    /**
     * The four timer endpoints differ by which id they send: applyStartOrderTimer and
     * stopOrderTimer send expertId, applyStopOrderTimer and startOrderTimer send customerId, and
     * each also sends orderId.
     */
    @GET("/mobile/applyStartOrderTimer.do")
    public ExecuteResult applyStartOrderTimer(@Query("expertId") int expertId, @Query("orderId") int orderId);

    @GET("/mobile/stopOrderTimer.do")
    public ExecuteResult stopOrderTimer(@Query("expertId") int expertId, @Query("orderId") int orderId);

    @GET("/mobile/applyStopOrderTimer.do")
    public ExecuteResult applyStopOrderTimer(@Query("customerId") int customerId, @Query("orderId") int orderId);

    @GET("/mobile/startOrderTimer.do")
    public ExecuteResult startOrderTimer(@Query("customerId") int customerId, @Query("orderId") int orderId);

    /**
     * A POST with only query parameters; the updated OrderView comes back inside the
     * ExecuteResult.
     */
    @POST("/mobile/cannelOrderTimer.do")
    public ExecuteResult<OrderView> cannelOrderTimer(@Query("customerId") int customerId, @Query("orderId") int orderId);

    @GET("/mobile/getCancelledOrderByOrderId.do")
    public CancelledOrder getCancelledOrderByOrderId(@Query("orderId") int orderId);

    /**
     * payPassword goes in the URL query string, because this method uses no body annotation.
     */
    @POST("/mobile/settingPayPwd.do")
    public boolean settingPayPwd(@Query("customerId") int customerId, @Query("payPassword") String payPassword);

    /**
     * Each update endpoint from here through updateRealName changes one profile field for
     * customerId with a GET and returns the converter's boolean.
     */
    @GET("/mobile/updateNickName.do")
    public boolean updateNickName(@Query("customerId") int customerId, @Query("nickName") String nickName);

    @GET("/mobile/updateBirthday.do")
    public boolean updateBirthday(@Query("customerId") int customerId, @Query("birthday") String birthday);

    /**
     * sex is sent as the enum's toString() text.
     */
    @GET("/mobile/updateSex.do")
    public boolean updateSex(@Query("customerId") int customerId, @Query("sex") Sex sex);

    @GET("/mobile/updateWorkYear.do")
    public boolean updateWorkYear(@Query("customerId") int customerId, @Query("workYear") int workYear);

    @GET("/mobile/updateAddress.do")
    public boolean updateAddress(@Query("customerId") int customerId, @Query("address") String address);

    @GET("/mobile/updateSignature.do")
    public boolean updateSignature(@Query("customerId") int customerId, @Query("signature") String signature);

    @GET("/mobile/updateRealName.do")
    public boolean updateRealName(@Query("customerId") int customerId, @Query("realName") String realName);

    /**
     * Besides the new payPassword, the mobile and securityCode pair must be supplied; all four go
     * in the query string.
     */
    @POST("/mobile/updatePayPwd.do")
    public boolean updatePayPwd(@Query("customerId") int customerId, @Query("payPassword") String payPassword, @Query("mobile") String mobile, @Query("securityCode") String securityCode);

    /**
     * Blocking boolean check for customerId, parsed from the response body.
     */
    @GET("/mobile/isPayPassword.do")
    public boolean isPayPassword(@Query("customerId") int customerId);

    /**
     * The order of the annotations does not matter; as in the other uploads, customerId goes in
     * the URL and the image travels as the part named file.
     */
    @Multipart
    @POST("/mobile/changeCustomerFace.do")
    public ExecuteResult changeCustomerFace(@Query("customerId") int customerId, @Part("file") TypedFile file);

    @GET("/mobile/updateCustomerMobile.do")
    public ExecuteResult updateCustomerMobile(@Query("validateCode") String validateCode, @Query("customerId") int customerId, @Query("mobile") String mobile);

    @POST("/mobile/checkLoginPassword.do")
    public boolean checkLoginPassword(@Query("customerId") int customerId, @Query("password") String password);

    /**
     * Sends the report text in the URL; uploadServiceReportFile attaches a file to the same
     * orderId separately.
     */
    @GET("/mobile/serviceReport.do")
    public ExecuteResult serviceReport(@Query("orderId") int orderId, @Query("report") String report);

    @POST("/mobile/uploadServiceReportFile.do")
    @Multipart
    public ExecuteResult uploadServiceReportFile(@Query("orderId") int orderId, @Part("file") TypedFile file);

    /**
     * status is sent as DemandStatus's toString() text.
     */
    @GET("/mobile/updateDemand.do")
    public ExecuteResult updateDemand(@Query("demandId") int demandId, @Query("status") DemandStatus status);

    /**
     * Mixes routes: the BankCard is serialized as the body, while mobile and validateCode ride in
     * the query string.
     */
    @POST("/mobile/addBankCard.do")
    public ExecuteResult<BankCard> addBankCard(@Body BankCard bankCard, @Query("mobile") String mobile, @Query("validateCode") String validateCode);

    @GET("/mobile/deleteBankCard.do")
    public ExecuteResult deleteBankCard(@Query("cardId") int cardId);

    @GET("/mobile/getBankCardsByCustomerId.do")
    public void getBankCardsByCustomerId(@Query("customerId") int customerId, Callback<List<BankCard>> callback);

    @POST("/mobile/findDemands.do")
    public void findDemands(@Body GeometryQuery geometryQuery, Callback<List<Demand>> callback);

    @POST("/mobile/addDemand.do")
    public ExecuteResult<Demand> addDemand(@Body Demand demand);

    /**
     * Takes a demandId, so a file can only be attached to a demand that already has an id, such as
     * the one returned inside addDemand's result.
     */
    @Multipart
    @POST("/mobile/uploadDemandFile.do")
    public ExecuteResult uploadDemandFile(@Query("demandId") int demandId, @Part("file") TypedFile file);

    /**
     * The DemandQuery body carries both the filters and the paging values.
     */
    @POST("/mobile/pagedDemands.do")
    public PageResult<Demand> pagedDemands(@Body DemandQuery demandQuery);

    @GET("/mobile/deleteDemand.do")
    public ExecuteResult deleteDemand(@Query("demandId") int demandId);

    @GET("/mobile/getDemandExpertStatus.do")
    public ExecuteResult getDemandExpertStatus(@Query("customerId") int customerId, @Query("demandId") int demandId);

    @GET("/mobile/getDemandExpertsByDemandId.do")
    public List<DemandExpert> getDemandExpertsByDemandId(@Query("demandId") int demandId);

    /**
     * Blocking call whose long result is parsed directly from the response body.
     */
    @GET("/mobile/appHeartBeat.do")
    public long appHeartBeat(@Query("customerId") int customerId);

    @POST("/mobile/pagedEvaluations.do")
    public PageResult<OrderView> pagedEvaluations(@Body EvaluationQuery evaluationQuery);

    /**
     * Sends lng before lat as decimal text and no customer id; the callback receives the
     * converter's Boolean.
     */
    @GET("/mobile/updateCurrentGeometry.do")
    public void updateCurrentGeometry(@Query("lng") double lng, @Query("lat") double lat, Callback<Boolean> callback);

    @GET("/mobile/closeDemand.do")
    public ExecuteResult closeDemand(@Query("demandId") int demandId);

    /**
     * The Recharge is serialized as the body; addDraw below follows the same shape for a Draw.
     */
    @POST("/mobile/addRecharge.do")
    public ExecuteResult<Recharge> addRecharge(@Body Recharge recharge);

    @POST("/mobile/addDraw.do")
    public ExecuteResult<Draw> addDraw(@Body Draw draw);

    /**
     * payWay goes as the enum's toString() text, and payPassword sits in the URL next to orderId.
     */
    @POST("/mobile/payOrder.do")
    public ExecuteResult<OrderView> payOrder(@Query("orderId") int orderId, @Query("payWay") PayWay payWay, @Query("payPassword") String payPassword);

    /**
     * Takes the same TradeQuery body as pagedCompanyTradesByCustomerId below; only the endpoint
     * path differs.
     */
    @POST("/mobile/pagedTradesByCustomerId.do")
    public PageResult<Trade> pagedTradesByCustomerId(@Body TradeQuery tradeQuery);

    @POST("/mobile/pagedCompanyTradesByCustomerId.do")
    public PageResult<Trade> pagedCompanyTradesByCustomerId(@Body TradeQuery tradeQuery);

    /**
     * pagedOrderBills and pagedExpertOrderBills share the OrderQuery body and the OrderView page
     * type and differ only by path.
     */
    @POST("/mobile/pagedOrderBills.do")
    public PageResult<OrderView> pagedOrderBills(@Body OrderQuery orderQuery);

    @POST("/mobile/pagedExpertOrderBills.do")
    public PageResult<OrderView> pagedExpertOrderBills(@Body OrderQuery orderQuery);

    @GET("/mobile/confirmOrder.do")
    public ExecuteResult<OrderView> confirmOrder(@Query("orderId") int orderId);

    @POST("/mobile/addSkill.do")
    public ExecuteResult<Skill> addSkill(@Body Skill skill);

    @Multipart
    @POST("/mobile/uploadSkillFile.do")
    public ExecuteResult uploadSkillFile(@Query("skillId") int skillId, @Part("file") TypedFile file);

    @GET("/mobile/deleteSkill.do")
    public ExecuteResult deleteSkill(@Query("skillId") int skillId);

    /**
     * Identifies the order by its billCode string, whereas endServiceOrder and getServiceOrder
     * take the numeric orderId.
     */
    @GET("/mobile/beginServiceOrder.do")
    public ExecuteResult<OrderView> beginServiceOrder(@Query("billCode") String billCode);

    @GET("/mobile/endServiceOrder.do")
    public ExecuteResult<OrderView> endServiceOrder(@Query("orderId") int orderId);

    /**
     * The value is sent under the key orederId exactly as written, not orderId.
     */
    @GET("/mobile/getServiceOrder.do")
    public ExecuteResult<OrderView> getServiceOrder(@Query("orederId") int orderId);

    @POST("/mobile/appealOrder.do")
    public ExecuteResult appealOrder(@Body Appeal appeal);

    @POST("/mobile/cancelledOrder.do")
    public ExecuteResult cancelledOrder(@Query("orderId") int orderId, @Query("cancelReason") String cancelReason);

    /**
     * Form-encoded: all five values go in the body, with payWay as its enum toString() text and
     * offsetMoney as a whole number.
     */
    @POST("/mobile/offsetOrder.do")
    @FormUrlEncoded
    public ExecuteResult<OrderView> offsetOrder(@Field("orderId") int orderId, @Field("offsetHour") int offsetHour, @Field("offsetMoney") int offsetMoney, @Field("payWay") PayWay payWay, @Field("pwd") String pwd);

    @GET("/mobile/getUserProtocol.do")
    public void getUserProtocol(Callback<Protocol> callback);

    @GET("/mobile/expertGetDemand.do")
    public ExecuteResult expertGetDemand(@Query("demandId") int demandId, @Query("customerId") int customerId);

    /**
     * actualMinute is an int and report is free text, both placed in the query string.
     */
    @GET("/mobile/finishOrder.do")
    public ExecuteResult finishOrder(@Query("orderId") int orderId, @Query("actualMinute") int actualMinute, @Query("report") String report);

    @GET("/mobile/getOrderServiceTime.do")
    public long getOrderServiceTime(@Query("orderId") int orderId);

    @POST("/mobile/addFeedback.do")
    public ExecuteResult addFeedback(@Body Feedback feedback);

    @GET("/mobile/getCoeCoupon.do")
    public ExecuteResult<Integer> getCoeCoupon(@Query("customerId") int customerId, @Query("promotionId") int promotionId);

    @GET("/mobile/coeJoinWeixinAttention.do")
    public ExecuteResult coeJoinWeixinAttention(@Query("customerId") int customerId, @Query("promotionId") int promotionId);

    /**
     * realName is sent as a multipart text part, but idNum and cardType go in the URL, so changing
     * how one travels does not move the others.
     */
    @Multipart
    @POST("/mobile/authExpertIdNum.do")
    public ExecuteResult authExpertIdNum(@Query("customerId") int customerId, @Query("cardType") CardType cardType, @Part("realName") TypedString realName, @Query("idNum") String idNum,@Part("file") TypedFile file);

    /**
     * education is sent as its enum toString() text, and the supporting file is the part named
     * file.
     */
    @Multipart
    @POST("/mobile/authExpertEducation.do")
    public ExecuteResult authExpertEducation(@Query("customerId") int customerId, @Query("education") Education education,@Part("file") TypedFile file);

    /**
     * The Java parameter workYear is sent under the key workYears, and professional travels as a
     * text part.
     */
    @Multipart
    @POST("/mobile/authExpertProfessional.do")
    public ExecuteResult authExpertProfessional(@Query("customerId") int customerId, @Query("workYears") int workYear, @Part("professional") TypedString professional,@Part("file") TypedFile file);

    @GET("/mobile/getAppealsByOrderId.do")
    public ExecuteResult<List<Appeal>> getAppealsByOrderId(@Query("orderId") int orderId);

    @POST("/mobile/updateSkill.do")
    public ExecuteResult<Skill> updateSkill(@Body Skill skill);

    @GET("/mobile/getAlipayParams.do")
    public void getAlipayParams(Callback<AlipayParams> callback);

    /**
     * Fetches the chapter list for skillId from the getCharpterListBySkillId path exactly as
     * spelled.
     */
    @GET("/mobile/getCharpterListBySkillId.do")
    public List<RuankoChapter> getCharpterListBySkillId(@Query("skillId") int skillId);

    /**
     * Requests queryCourse.do, and the tag is sent under the key chapterLable.
     */
    @GET("/mobile/queryCourse.do")
    public List<RuankoCourse> getCourseByTag(@Query("chapterLable") String chapterLable);

    /**
     * The whole chapter list is serialized as one JSON array body, and the boolean reply is the
     * converter's reading of the response.
     */
    @POST("/mobile/setSkillcourse.do")
    public boolean setSkillCourse(@Body List<SkillChapter> skillChapters);

    /**
     * The converter maps the response's JSON object into string keys and values; courseId and
     * chapterId are strings, not ints.
     */
    @GET("/mobile/getCoursesUrl.do")
    public Map<String,String> getCoursesUrl(@Query("customerId") int customerId,@Query("courseId") String courseId,@Query("chapterId")String chapterId);

    @GET("/mobile/getCourseListBySkillId.do")
    public List<RuankoCourse> getCourseListBySkillId(@Query("skillId") int skillId);

    @GET("/mobile/queryCourseByRuankoId.do")
    public RuankoCourse queryCourseByRuankoId(@Query("courseRuankoId") String courseRuankoId);

    @GET("/mobile/getExpertCourses.do")
    public List<RuankoCourse> getExpertCourses(@Query("customerId") int customerId);

    /**
     * Form-encoded and asynchronous; customerName and channelId go in the body.
     */
    @FormUrlEncoded
    @POST("/mobile/updateChannelId.do")
    public void updateChannelId(@Field("customerName") String customerName, @Field("channelId") String channelId, Callback<ExecuteResult> callback);

    @POST("/mobile/saveLoginArea.do")
    public ExecuteResult saveLoginArea(@Body CustomerArea customerArea);

    /**
     * Form-encoded third-party login that sends appName, code and nickName and gets back the
     * resulting Customer inside an ExecuteResult.
     */
    @FormUrlEncoded
    @POST("/mobile/appThreadLogin.do")
    public ExecuteResult<Customer> appThreadLogin(@Field("appName") String appName, @Field("code") String code, @Field("nickName") String nickName);

    /**
     * loginId is sent under the key loginID, and query keys are case-sensitive.
     */
    @POST("/mobile/boundThirdCustomer.do")
    public ExecuteResult<Customer> boundThirdCustomer(@Query("customerId") int customerId, @Query("appMethod") String appMethod, @Query("loginID") String loginId, @Query("nickName") String nickName);

    /**
     * Looks up a customer by openId and loginMethod and delivers the Customer to the callback.
     */
    @GET("/mobile/getThirdCustomer.do")
    public void getThirdCustomer(@Query("openId") String openId, @Query("loginMethod") String loginMethod, Callback<Customer> customerCallback);

    /**
     * Sends customerId, channelId and expertId in the query string; isExpertPraised reads the same
     * customer and expert pair.
     */
    @POST("/mobile/praiseExpert.do")
    public ExecuteResult praiseExpert(@Query("customerId") int customerId, @Query("channelId") String channelId, @Query("expertId") int expertId);
}
