/*
 * Declares the backend endpoints as Retrofit interface methods, each returning an RxJava
 * Observable of the call's outcome. Annotation paths are relative to the base URL given to the
 * Retrofit builder. @Query values are appended to the query string, @Path values fill the braces
 * in the template, and @Body objects go through the configured converter. Nearly every payload is
 * wrapped in HttpResult<T>; uploadFile instead yields the raw ResponseBody. Paged lists pass the
 * last seen id as a cursor together with a limit.
 */
package com.quarevo.quce8.api;

import com.google.gson.JsonObject;
import com.quarevo.quce8.entity.EventLog;
import com.quarevo.quce8.entity.FateBean;
import com.quarevo.quce8.entity.OfficialTopicAnalysisBean;
import com.quarevo.quce8.entity.OfficialTopicAnswerBean;
import com.quarevo.quce8.entity.PaperBean;
import com.quarevo.quce8.entity.UpgradeInfo;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.form.AgeReportForm;
import com.quarevo.quce8.form.BeautyReportForm;
import com.quarevo.quce8.form.FeedbackForm;
import com.quarevo.quce8.form.FollowForm;
import com.quarevo.quce8.form.LoginPerfectForm;
import com.quarevo.quce8.form.LoginPhoneForm;
import com.quarevo.quce8.form.OfficialTopicAnswerForm;
import com.quarevo.quce8.form.PaperForm;
import com.quarevo.quce8.form.PaperIdForm;
import com.quarevo.quce8.form.PaperTopicDraftForm;
import com.quarevo.quce8.form.PortraitReportForm;
import com.quarevo.quce8.form.SearchForm;
import com.quarevo.quce8.form.SimilarReportForm;
import com.quarevo.quce8.form.TagForm;
import com.quarevo.quce8.form.TopicAnswerForm;
import com.quarevo.quce8.form.TopicIdForm;
import com.quarevo.quce8.form.UserInfoForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.response.DiscoveryFocusBody;
import com.quarevo.quce8.response.IssueHistoryBody;
import com.quarevo.quce8.response.MyCollectBody;
import com.quarevo.quce8.response.MyFollowBody;
import com.quarevo.quce8.response.MyMessageBody;
import com.quarevo.quce8.response.PaperDetailBody;
import com.quarevo.quce8.response.PaperDetailNoAnswerBody;
import com.quarevo.quce8.response.RecommendRefreshBody;
import com.quarevo.quce8.response.TopicAnswerBody;
import com.quarevo.quce8.response.UserPageBody;
import com.quarevo.quce8.response.UserSearchBody;
import com.quarevo.quce8.third.ThirdLoginForm;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * 检测更新
     *
     * @return
     */
    @GET("upgrade/check")
    Observable<HttpResult<UpgradeInfo>> checkVersion(@Query("appId") String appId, @Query("version") String version);

    // --------------------------------------------- user ---------------------------------------------

    /**
     * 发送验证码
     *
     * @param phone 手机号
     * @return
     */
    @GET("quce/login/sms/verify/code")
    Observable<HttpResult<String>> getSms(@Query("phone") String phone);

    /**
     * 手机号登录
     *
     * @return
     */
    @POST("quce/login/phone")
    Observable<HttpResult<UserInfoBean>> loginByPhone(@Body LoginPhoneForm loginForm);

    /**
     * 第三方登录
     *
     * @param loginType
     * @param loginForm
     * @return
     */
    @POST("quce/login/third/{loginType}")
    Observable<HttpResult<UserInfoBean>> loginByThird(@Path("loginType") String loginType, @Body ThirdLoginForm loginForm);

    /**
     * 第三方登录完善信息
     *
     * @param perfectForm
     * @return
     */
    @POST("quce/user/phone/perfect")
    Observable<HttpResult<String>> loginPerfect(@Body LoginPerfectForm perfectForm);

    /**
     * 获取用信息
     *
     * @return
     */
    @GET("quce/user/mine/info")
    Observable<HttpResult<UserInfoBean>> getUserInfo();

    /**
     * 保存用户信息
     *
     * @return
     */
    @POST("quce/user/mine/update")
    Observable<HttpResult<String>> userInfoUpdate(@Body UserInfoForm form);

    /**
     * 退出登录
     *
     * @return
     */
    @POST("quce/user/logout")
    Observable<HttpResult<String>> logout();

    /**
     * 意见反馈
     *
     * @return
     */
    @POST("quce/user/feedback")
    Observable<HttpResult<String>> feedback(@Body FeedbackForm form);

    /**
     * 我的收藏
     *
     * @return
     */
    @GET("quce/user/collect/list")
    Observable<HttpResult<List<MyCollectBody>>> myCollect(@Query("lastId") Integer lastId, @Query("limit") int limit);

    /**
     * 我的关注
     *
     * @return
     */
    @GET("quce/user/my/follow")
    Observable<HttpResult<List<MyFollowBody>>> myFollow(@Query("lastId") Integer lastId, @Query("limit") int limit);

    /**
     * 消息列表
     *
     * @return
     */
    @GET("quce/common/my/message")
    Observable<HttpResult<List<MyMessageBody>>> myMessage(@Query("lastId") Integer lastId, @Query("limit") int limit);

    /**
     * 获取标签
     *
     * @return
     */
    @GET("quce/common/tags")
    Observable<HttpResult<Map<String, Object>>> getTags();

    /**
     * 取消关注
     *
     * @return
     */
    @POST("quce/user/follow/cancel")
    Observable<HttpResult<String>> followCancel(@Body FollowForm form);

    /**
     * 关注
     *
     * @return
     */
    @POST("quce/user/follow/focus")
    Observable<HttpResult<String>> follow(@Body FollowForm form);

    /**
     * 保存标签
     *
     * @return
     */
    @POST("quce/common/tags/update")
    Observable<HttpResult<Map<String, Object>>> updateTag(@Body TagForm form);


    // --------------------------------------------- collect or thumb---------------------------------------------

    /**
     * 取消收藏
     *
     * @return
     */
    @POST("quce/user/collect/cancel")
    Observable<HttpResult<String>> collectCancel(@Body TopicIdForm form);

    /**
     * 收藏
     *
     * @return
     */
    @POST("quce/user/collect")
    Observable<HttpResult<String>> collect(@Body TopicIdForm form);

    /**
     * 点赞
     *
     * @return
     */
    @POST("quce/user/thumb")
    Observable<HttpResult<String>> thumb(@Body TopicIdForm form);

    //--------------------------------------------------------------discovery---------------------------------------------

    /**
     * 发现- 选取最新发布的最新问卷列表
     *
     * @param lastPaperId
     * @param limit
     * @return
     */
    @GET("quce/paper/issue/history")
    Observable<HttpResult<IssueHistoryBody>> getIssueHistory(@Query("lastPaperId") String lastPaperId, @Query("limit") Integer limit);

    /**
     * 发现- 选取关注的用户发布的最新问卷列表
     *
     * @return
     */
    @GET("quce/common/follow")
    Observable<HttpResult<DiscoveryFocusBody>> userFollow();

    // --------------------------------------------- paper---------------------------------------------

    /**
     * 无答案预览
     *
     * @return
     */

    @GET("quce/common/paper/detail")
    Observable<HttpResult<PaperDetailNoAnswerBody>> getPaperDetailNoAnswer(@Query("paperId") String paperId);


    /**
     * 获取试卷
     *
     * @return
     */

    @GET("quce/paper/issue/detail")
    Observable<HttpResult<PaperDetailBody>> getPaperDetail(@Query("paperId") String paperId);

    // --------------------------------------------- answer---------------------------------------------

    /**
     * 回答题目
     *
     * @return
     */
    @POST("quce/user/answer")
    Observable<HttpResult<TopicAnswerBody>> getAnswer(@Body TopicAnswerForm form);

    /**
     * 测试结果
     *
     * @return
     */
    @POST("quce/test/op/result")
    Observable<HttpResult<OfficialTopicAnswerBean>> getResult(@Body OfficialTopicAnswerForm form);

    /**
     * 测试分析
     *
     * @return
     */
    @POST("quce/test/op/analysis")
    Observable<HttpResult<List<OfficialTopicAnalysisBean>>> getAnalysis(@Body OfficialTopicAnswerForm form);

    // --------------------------------------------- fate ---------------------------------------------

    /**
     * 算命
     *
     * @return
     */
    @POST("quce/test/fate/answer/{paperId}")
    Observable<HttpResult<FateBean>> getFate(@Path("paperId") Integer paperId, @Body RequestBody answer);


    /**
     * 获取题目列表
     *
     * @param paperId
     * @return
     */
    @GET("quce/test/op/choose")
    Observable<HttpResult<String>> getTopicList(@Query("paperId") Integer paperId);

    // --------------------------------------------- search ---------------------------------------------

    /**
     * 搜索试卷
     *
     * @return
     */
    @POST("quce/test/op/search")
    Observable<HttpResult<List<PaperBean>>> getSearch(@Body SearchForm search);

    // --------------------------------------------- MainRecommend ---------------------------------------------

    /**
     * 推荐-刷新数据
     *
     * @param refreshNum 滚动第几页
     * @param isFirst    是否打开过首页，用于个性化推荐
     * @return
     */

    @GET("quce/common/recommend/refresh")
    Observable<HttpResult<RecommendRefreshBody>> getRecommendRefresh(@Query("refreshNum") Integer refreshNum, @Query("isFirst") Boolean isFirst);


    /**
     * 推荐-滚动更多历史数据
     *
     * @return
     */
    @GET("quce/common/recommend/history")
    Observable<HttpResult<RecommendRefreshBody>> getRecommendHistory(@Query("lastPaperId") String lastPaperId, @Query("limit") Integer limit);

    // --------------------------------------------- TheFaceOfBeauty ---------------------------------------------

    /**
     * 颜值鉴定处理结果
     *
     * @return
     */
    @GET("quce/test/ai/multi/face/recognition/share")
    Observable<HttpResult<Map<String, String>>> multiBeautyReportDownload(@Query("id") String id, @Query("channel") String channel);

    // --------------------------------------------- TheFaceOfBeauty ---------------------------------------------

    /**
     * 年龄变幻：originUrl 的人脸变到 age 岁，data.imageUrl 为结果图
     */
    @POST("quce/test/ai/face/change")
    Observable<HttpResult<Map<String, String>>> ageChange(@Body AgeReportForm form);

    /**
     * 年龄变幻处理结果
     *
     * @return
     */
    @POST("quce/test/ai/face/change/share")
    Observable<HttpResult<Map<String, String>>> ageReportDownload(@Body AgeReportForm form);


    /**
     * 相似明星处理结果
     *
     * @return
     */
    @POST("quce/test/ai/face/similar/share")
    Observable<HttpResult<Map<String, String>>> similarReportDownload(@Body SimilarReportForm form);

    /**
     * 颜值报告处理结果
     *
     * @return
     */
    @POST("quce/test/ai/face/report/v2")
    Observable<HttpResult<Map<String, String>>> beautyReportDownload(@Body BeautyReportForm form);

    /**
     * 角色头像情绪风格处理结果
     */
    @POST("quce/test/ai/human/style/generate/v2/share")
    Observable<HttpResult<Map<String, String>>> portraitReportDownload(@Body PortraitReportForm form);

    // --------------------------------------------- Issue ---------------------------------------------

    /**
     * 发布页面
     */
    @POST("quce/paper/issue/save")
    Observable<HttpResult<String>> issue(@Body PaperForm paperForm);

    /**
     * 删除自己发布的试卷
     */
    @POST("quce/paper/issue/delete")
    Observable<HttpResult<String>> issueDelete(@Body PaperIdForm paperForm);

    /**
     * 推荐页
     */
    @GET("quce/test/op/recommend/paper/v2")
    Observable<HttpResult<String>> recommendPaper();

    /**
     * 获取分类
     *
     * @return
     */
    @GET("quce/test/op/type/v2")
    Observable<HttpResult<String>> getCategory(@Query("channel") String channel);

    /**
     * 获取分类下的试卷
     *
     * @param typeId 分类
     * @return
     */
    @GET("quce/test/op/paper")
    Observable<HttpResult<String>> getPaper(@Query("typeId") String typeId);


    /**
     * 草稿箱保存自己的独创
     *
     * @return
     */
    @POST("quce/paper/draft/save")
    Observable<HttpResult<PaperTopicDraftForm>> draft(@Body PaperTopicDraftForm paperTopicDraftForm);

    // --------------------------------------------- Other ---------------------------------------------

    /**
     * 上传事件
     */
    @POST("log/app/event")
    Observable<HttpResult<Map<String, String>>> eventLog(@Body EventLog event);

    /**
     * Loads an author's page with a paper-id cursor. A null lastPaperId omits the cursor from the
     * query, but limit is a primitive, so it is always sent, even as 0.
     */
    @GET("quce/common/user/home")
    Observable<HttpResult<UserPageBody>> getUserPage(@Query("authorId") String authorId, @Query("lastPaperId") String lastPaperId, @Query("limit") int limit);

    /**
     * The keyword is URL-encoded into the query string by Retrofit, and a null keyword drops the
     * parameter entirely.
     */
    @GET("quce/common/user/search")
    Observable<HttpResult<List<UserSearchBody>>> getUserSearch(@Query("keyword") String keyword);

    /**
     * 文件上传签名
     *
     * @param dirPref
     * @return
     */
    @GET("quce/user/file/signature")
    Observable<HttpResult<JsonObject>> getFileSignature(@Query("dirPref") String dirPref);

    /**
     * 文件上传
     *
     * @param file
     * @return
     */
    @POST
    Observable<ResponseBody> uploadFile(@Url String url, @Body RequestBody file);

}
