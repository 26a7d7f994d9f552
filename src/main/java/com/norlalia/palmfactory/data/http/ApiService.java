/*
 * Declares the backend's HTTP API as a Retrofit interface, grouped by feature: home, login and
 * account, uploads, customers, statistics, products and cases, the solution library, points, the
 * friend circle, business cards, logs, approvals and check-in. Retrofit turns each annotated
 * method into one request. It fills the query string, form or body from the parameters and
 * converts the response into the declared type, which is mostly a ResultBean wrapper. Every method
 * returns a cold Flowable, so a request is sent only on subscription and again on each new
 * subscription. POST is used only by the login, password, client add and update, and multipart
 * calls; all the rest are GET, writes included.
 */
package com.norlalia.palmfactory.data.http;

import com.norlalia.palmfactory.data.http.response.bean.ClientListResultBean;
import com.norlalia.palmfactory.data.http.response.bean.FileBean;
import com.norlalia.palmfactory.data.http.response.bean.PageBean;
import com.norlalia.palmfactory.data.http.response.bean.ResultBean;
import com.norlalia.palmfactory.module.approval.bean.ApprovalLeaveDetailBean;
import com.norlalia.palmfactory.module.approval.bean.ApprovalReimburseDetailBean;
import com.norlalia.palmfactory.module.approval.bean.ApprovalResultBean;
import com.norlalia.palmfactory.module.approval.bean.ApprovalUserBean;
import com.norlalia.palmfactory.module.card.bean.AddCardGroupResultBean;
import com.norlalia.palmfactory.module.card.bean.AddCardResultBean;
import com.norlalia.palmfactory.module.card.bean.CardDetailBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupDetailResultBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupIndustryBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupListBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupMemberBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupMemberDetailBean;
import com.norlalia.palmfactory.module.card.bean.CardGroupShareImgBean;
import com.norlalia.palmfactory.module.card.bean.CardHolderBean;
import com.norlalia.palmfactory.module.card.bean.CardOcrResultBean;
import com.norlalia.palmfactory.module.card.bean.LngLatBean;
import com.norlalia.palmfactory.module.card.bean.WXMiniProgramBean;
import com.norlalia.palmfactory.module.circle.bean.FriendCircleListBean;
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean;
import com.norlalia.palmfactory.module.customer.entity.AIAnalyzeBean;
import com.norlalia.palmfactory.module.customer.entity.AddLabelResBean;
import com.norlalia.palmfactory.module.customer.entity.ClientDetailResultBean;
import com.norlalia.palmfactory.module.customer.entity.ClientFollowBean;
import com.norlalia.palmfactory.module.customer.entity.ClientUserDetailResp;
import com.norlalia.palmfactory.module.customer.entity.CustomLabelBean;
import com.norlalia.palmfactory.module.customer.entity.CustomerDataRes;
import com.norlalia.palmfactory.module.customer.entity.CustomerDetailBean;
import com.norlalia.palmfactory.module.customer.entity.CustomerFollowRes;
import com.norlalia.palmfactory.module.customer.entity.EditClientUserDetailResp;
import com.norlalia.palmfactory.module.customer.entity.ProviceResp;
import com.norlalia.palmfactory.module.customer.entity.SearchClientListResp;
import com.norlalia.palmfactory.module.data.bean.CatalogBean;
import com.norlalia.palmfactory.module.data.bean.InfoCentreSearchBean;
import com.norlalia.palmfactory.module.data.bean.InfoFileBean;
import com.norlalia.palmfactory.module.example.bean.ExampleBean;
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean;
import com.norlalia.palmfactory.module.example.bean.ExampleSearchBean;
import com.norlalia.palmfactory.module.example.bean.ExampleTypeBean;
import com.norlalia.palmfactory.module.home.bean.CompanyDetailBean;
import com.norlalia.palmfactory.module.home.bean.CompanyIntroduceBean;
import com.norlalia.palmfactory.module.home.bean.CompanySearchBean;
import com.norlalia.palmfactory.module.home.bean.HomeListModuleBean;
import com.norlalia.palmfactory.module.home.bean.HomeModuleBean;
import com.norlalia.palmfactory.module.home.bean.HomePageBean;
import com.norlalia.palmfactory.module.home.bean.HomeTabBean;
import com.norlalia.palmfactory.module.home.bean.SearchHomeBean;
import com.norlalia.palmfactory.module.home.bean.TeamDetailBean;
import com.norlalia.palmfactory.module.home.bean.TeamIntroduceBean;
import com.norlalia.palmfactory.module.home.bean.TeamSearchBean;
import com.norlalia.palmfactory.module.integral.bean.IntegralGiftBean;
import com.norlalia.palmfactory.module.integral.bean.IntegralRecordBean;
import com.norlalia.palmfactory.module.integral.bean.IntegralRecordPieChartBean;
import com.norlalia.palmfactory.module.integral.bean.IntegralRulesResultBean;
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean;
import com.norlalia.palmfactory.module.login.bean.UserInfoBean;
import com.norlalia.palmfactory.module.main.bean.VersionBean;
import com.norlalia.palmfactory.module.marketing.bean.ArticleDetailBean;
import com.norlalia.palmfactory.module.marketing.bean.ArticleMoreBean;
import com.norlalia.palmfactory.module.marketing.bean.CompanyLibraryBean;
import com.norlalia.palmfactory.module.marketing.bean.KnowledgeDetailBean;
import com.norlalia.palmfactory.module.marketing.bean.MarketingHeadBean;
import com.norlalia.palmfactory.module.marketing.bean.MarketingRecentBean;
import com.norlalia.palmfactory.module.mine.bean.QiNiuTokenResp;
import com.norlalia.palmfactory.module.mylog.bean.MyLogRecordBean;
import com.norlalia.palmfactory.module.product.bean.ProductBean;
import com.norlalia.palmfactory.module.product.bean.ProductClassifyBean;
import com.norlalia.palmfactory.module.product.bean.ProductClassifyDetailBean;
import com.norlalia.palmfactory.module.product.bean.ProductDetailBean;
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean;
import com.norlalia.palmfactory.module.product.bean.ProductListBean;
import com.norlalia.palmfactory.module.product.bean.ProductSearchBean;
import com.norlalia.palmfactory.module.product.bean.ProductTypeBean;
import com.norlalia.palmfactory.module.program.bean.CatalogDetailBean;
import com.norlalia.palmfactory.module.program.bean.MyCollectionBean;
import com.norlalia.palmfactory.module.program.bean.MyUploadBean;
import com.norlalia.palmfactory.module.program.bean.SolutionCatalogBean;
import com.norlalia.palmfactory.module.search.bean.GlobalSearchBean;
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean;
import com.norlalia.palmfactory.module.setting.bean.LinkUsBean;
import com.norlalia.palmfactory.module.share.bean.RecordShareBean;
import com.norlalia.palmfactory.module.share.bean.ShareHtmlBean;
import com.norlalia.palmfactory.module.statistics.bean.CustomerStatisticBean;
import com.norlalia.palmfactory.module.statistics.bean.InTimeDataBean;
import com.norlalia.palmfactory.module.statistics.bean.LeagueStatisticBean;
import com.norlalia.palmfactory.module.statistics.bean.MyShareBean;
import com.norlalia.palmfactory.module.statistics.bean.RealTimeDataBean;
import com.norlalia.palmfactory.module.statistics.bean.SelUserBean;
import com.norlalia.palmfactory.module.statistics.bean.Share7DayBean;
import com.norlalia.palmfactory.module.statistics.bean.ShareOrderBean;
import com.norlalia.palmfactory.module.statistics.bean.ShareTypeBean;
import com.norlalia.palmfactory.module.statistics.bean.SignRecordBean;
import com.norlalia.palmfactory.module.statistics.bean.SignRecordMonthBean;
import com.norlalia.palmfactory.module.statistics.bean.StatisticsResultBean;
import com.norlalia.palmfactory.module.statistics.bean.StatisticsTeamResultBean;
import com.norlalia.palmfactory.module.statistics.bean.StatisticsUserResultBean;
import com.norlalia.palmfactory.module.statistics.bean.TeamAccessResultBean;
import com.norlalia.palmfactory.module.statistics.bean.TeamShareBean;
import com.norlalia.palmfactory.module.statistics.bean.TeamShareResultBean;
import com.norlalia.palmfactory.module.statistics.bean.TimeTypeResultBean;
import com.norlalia.palmfactory.module.statistics.bean.UserShareResultBean;
import com.norlalia.palmfactory.module.statistics.bean.UserViewResultBean;
import com.norlalia.palmfactory.module.statistics.bean.VisitorBean;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;
import com.norlalia.palmfactory.nmodule.home.entity.CustomerFilterBean;
import com.norlalia.palmfactory.nmodule.home.entity.GetMetarialListResp;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Has no implementation of its own: an instance comes from Retrofit.create, and the Flowable
 * return types need an RxJava 2 call adapter registered on that Retrofit. Paths carry no leading
 * slash, so they resolve against the base URL, and that URL must end in a slash for its own path
 * segments to be kept. For body types, a non-2xx status reaches the subscriber as an HttpException
 * in onError, and a network failure arrives as an IOException. A ResultBean that arrives in onNext
 * has passed only the HTTP status check; nothing here inspects the code it carries.
 */
public interface ApiService {
    /*************************************
     ***************首页****************
     *************************************/

    /**
     * 首页数据
     */
    @GET("module/getModuleHome")
    Flowable<ResultBean<HomeModuleBean>> getModuleHome();

    /**
     * Sends a bare GET with no query string. The reply is parsed into HomeTabBean inside the
     * ResultBean wrapper, so the tab data depends only on the server and on that bean matching the
     * server's field names. A rename on either side leaves the tabs empty rather than failing at
     * compile time.
     */
    @GET("module/getModuleAPPTab")
    Flowable<ResultBean<HomeTabBean>> getModuleAPPTab();

    /**
     * Pages through home modules. Both arguments are primitive ints, so both query parameters are
     * always sent; getModuleView(1, 10) produces currentPage=1&pageSize=10. Whether pages count
     * from 0 or 1 is decided by the server, not here. HomeListModuleBean also holds the nested
     * MapBean type that getHomepageExample returns.
     */
    @GET("module/getModuleView")
    Flowable<ResultBean<HomeListModuleBean>> getModuleView(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * app版本信息
     */
    @GET
    Flowable<ResultBean<VersionBean>> getAndroidVer(@Url String url, @Query("versionid") String versionid);

    /**
     * 建议反馈
     *
     * @param opinioncontent 反馈内容
     * @param opinionimg     反馈图片地址
     * @return
     */
    @GET("user/userOpinion")
    Flowable<ResultBean<Object>> feedback(@Query("opinioncontent") String opinioncontent, @Query("opinionimg") String opinionimg);

    /*************************************
     ***************登录****************
     *************************************/


    /**
     * 密码登录
     *
     * @param map 手机号和密码
     * @return
     */
    @POST("user/loginByPhoneAndPassword")
    Flowable<ResultBean<UserInfoBean>> login(@Body Map<String, String> map);


    /**
     * Has the same response type as login, so both login flows can end in the same handling of
     * UserInfoBean. The map is serialised as the request body by the configured converter rather
     * than placed in the URL. Nothing here checks which keys the map holds, so a missing or
     * misspelt entry is reported only by the server's reply.
     */
    @POST("user/loginByPhoneAndCode")
    Flowable<ResultBean<UserInfoBean>> codeLogin(@Body Map<String, String> map);

    /**
     * 验证码
     *
     * @param phone 手机号
     * @return
     */
    @GET("user/getVerificationCode")
    Flowable<ResultBean<Object>> getVerificationCode(@Query("phone") String phone);

    /**
     * 校验验证码是否正确
     *
     * @param phone 手机号
     * @param code  验证码
     * @return
     */
    @GET("user/verificationCode")
    Flowable<ResultBean<CheckCodeBean>> verificationCode(@Query("phone") String phone, @Query("code") String code);

    /**
     * 忘记密码，重置密码
     *
     * @param phone    手机号
     * @param password 新密码
     * @return
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Flowable<ResultBean<Object>> resetPassword(@Field("phone") String phone, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/setNewPassword")
    Flowable<ResultBean<Object>> setNewPassword(@Field("newpassword") String newpassword);

    /**
     * 获取我的信息
     *
     * @return
     */
    @GET("user/getMyUserInfo")
    Flowable<ResultBean<UserInfoBean>> getMyUserInfo();

    /**
     * The response is converted straight into ProviceResp instead of a ResultBean wrapper, so code
     * written to unwrap ResultBean does not apply to it, and ProviceResp must match the whole
     * response body. No parameters are sent, so the area data comes back from one parameterless
     * call.
     */
    @GET("area/getAreaList")
    Flowable<ProviceResp> getAreaList();

    @POST("ocr/cardIndentify")
    Flowable<ResultBean<CardOcrResultBean>> cardIndentify(@Body MultipartBody cardBase64s);

    /**
     * 保存修改
     *
     * @return
     */
    @GET("user/updateMyInfo")
    Flowable<ResultBean<Object>> updateMyInfo(@QueryMap Map<String, Object> map);

    /*************************************
     ***************公用****************
     *************************************/

    /**
     * 图片上传-通用
     *
     * @param imgFiles 图片
     * @return
     */
    @POST("upload/uploadheadimg")
    Flowable<ResultBean<FileBean>> uploadImg(@Body MultipartBody imgFiles);

    /**
     * 素材上传
     *
     * @param files 文件
     * @return
     */
    @POST("upload/uploadmaterial")
    Flowable<ResultBean<FileBean>> uploadFile(@Body MultipartBody files);

    /**
     * 素材列表
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @return
     */
    @GET("material/getMaterialList")
    Flowable<ResultBean<GetMetarialListResp>> getMaterialList(@Query("currentPage") String currentPage, @Query("pageSize") String pageSize);

    /**
     * 七牛云token
     *
     * @return
     */
    @GET("qiniu/getToken")
    Flowable<ResultBean<QiNiuTokenResp>> getQiNiuToken();

    /**
     * 图片上传-发表朋友圈
     *
     * @param imgFiles 图片
     * @return
     */
    @POST("qiniu/uploadImg")
    Flowable<ResultBean<FileBean>> uploadCircleImg(@Body MultipartBody imgFiles);

    /**
     * 视频上传-发表朋友圈
     *
     * @param videoFiles 视频
     * @return
     */
    @POST("qiniu/uploadvideo")
    Flowable<ResultBean<FileBean>> uploadvideo(@Body MultipartBody videoFiles);

    /*************************************
     ***************客户管理****************
     *************************************/

    /**
     * 获取标签列表
     *
     * @return
     */
    @GET("client/getClientLabelList")
    Flowable<ResultBean<CustomLabelBean>> getClientLabelList();

    /**
     * 获取线索线索来源列表
     *
     * @return
     */
    @GET("client/getClientSourceList")
    Flowable<ResultBean<CustomerFilterBean>> getClientSourceList();

    /**
     * 添加标签
     *
     * @return
     */
    @GET("client/addClientLabel")
    Flowable<ResultBean<AddLabelResBean>> addClientLabel(@Query("name") String name);

    /**
     * 客户页面的列表数据接口
     * clientname	关键词，按客户姓名进行搜索	string
     * labelname	标签名称，按标签名称进行搜索	string
     * clientsourceid	线索来源名称，按线索来源名称进行搜索	string
     * areaid	地区编码，按省市区编码进行搜索	string
     * industryid	行业编码，按一级行业编码进行搜索	string
     * type	客户类型	integer
     * source	客户来源，多人分享，单人分享	integer
     * clientlevel	客户级别	integer
     * clienttype	客户类型，个体户，企业家	integer
     * currentPage	页码	integer
     * pageSize	每页记录条数	integer
     * {msg=成功, code=0, data={}}
     *
     * @return type/类型，值为：0不限、1线索客户、2潜在客户、3准客户、4成交客户、5流失客户
     * source/客户来源，1不限，2单人录入，3多人分享，4团队录入，多人分享--客户在小程序端、官网分享的生成的链接数据，根据输入有效信息自动生成，通过区域、关键字判断是否归属本人
     */
    @GET("client/getClientList")
    Flowable<ResultBean<ClientListResultBean<PageBean<CustomerBean>>>> getClientList(@QueryMap Map<String,String> map);

    /**
     * 线索/客户详情
     *
     * @param id 客户id
     * @return
     */
    @GET("client/getClientUserLabelDetail")
    Flowable<ResultBean<ClientDetailResultBean>> getClientUserLabelDetail(@Query("id") String id);

    /**
     * 转客户
     *
     * @return
     */
    @GET("client/setToLatentClient")
    Flowable<ResultBean> setToLatentClient(@Query("clientid") String clientid);

    /**
     * 移除客户
     *
     * @return
     */
    @GET("client/setToClient")
    Flowable<ResultBean> setToClient(@Query("clientid") String clientid);

    /**
     * 搜索企业
     *
     * @return
     */
    @GET("client/searchClientList")
    Flowable<ResultBean<SearchClientListResp>> searchClientList(@Query("username") String username);


    /**
     * 添加企业和人
     *
     * @return
     */
    @POST("client/addClientUser")
    Flowable<ResultBean> addClientUser(@Body Map<String, String> map);

    /**
     * 更新企业和人
     *
     * @return
     */
    @POST("client/updateClientUser")
    Flowable<ResultBean> updateClientUser(@Body Map<String, String> map);

    /**
     * 获取客户详情的详细信息（编辑）
     *
     * @return
     */
    @GET("client/getClientUserDetail")
    Flowable<ResultBean<ClientUserDetailResp>> getClientUserDetail(@Query("id") String id);

    /**
     * 潜在客户数据接口
     * clientid	客户id	string
     * currentPage	页码	integer
     * pageSize	每页记录条数	integer
     * <p>
     * {msg=成功, code=0, data={}}
     *
     * @return
     */
    @GET("client/getClientCluePageList")
    Flowable<ResultBean<CustomerDataRes<PageBean<CustomerDetailBean>>>> getClientCluePageList(@Query("clientid") String clientid, @Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 获取客户数据接口
     * clientid	客户id	string
     * currentPage	页码	integer
     * pageSize	每页记录条数	integer
     * <p>
     * {msg=成功, code=0, data={}}
     *
     * @return
     */
    @GET("client/getClientFollowPageList")
    Flowable<ResultBean<CustomerFollowRes<PageBean<ClientFollowBean>>>> getClientFollowPageList(@Query("clientid") String clientid, @Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 编辑客户标签
     */
    @GET("client/editClientUserLabel")
    Flowable<ResultBean> editClientUserLabel(@QueryMap Map<String, String> map);

    /**
     * 详情的编辑页面
     *
     * @return
     */
    @GET("client/editClientUserDetail")
    Flowable<ResultBean<EditClientUserDetailResp>> getEditClientUserDetail(@Query("id") String id);


    /**
     * 获取AI跟进
     *
     * @return
     */
    @GET("client/getClientAnalyze")
    Flowable<ResultBean<AIAnalyzeBean>> getClientAnalyze(@Query("clientid") String clientid, @Query("datetype") String datetype);


    /**
     * 新增跟进记录
     * {
     * “voicetext”：“*****”,	跟进记录--文本格式  	string
     * “clientid” : “******”,  	客户id   	string
     * }
     */
    @GET("client/addClientFollow")
    Flowable<ResultBean> addClientFollow(@Query("clientid") String clientid, @Query("voicetext") String voicetext);

    @GET("companyLibrary/getCompanyLibraryList")
    Flowable<ResultBean<PageBean<CompanyLibraryBean>>> getCompanyLibraryList(@QueryMap Map<String,String> map);

  /**
   * Uses the same path and query handling as getCompanyLibraryList; only the page's element type
   * differs. The same server response can therefore fill either a CompanyLibraryBean list or an
   * ArticleMoreBean list, depending on which method the caller picks, and a change to that
   * response affects both beans.
   */
  @GET("companyLibrary/getCompanyLibraryList")
  Flowable<ResultBean<PageBean<ArticleMoreBean>>> getCompanyLibraryList1(@QueryMap Map<String,String> map);

    /**
     * Fetches one company library entry by id and parses it into ArticleDetailBean. A null id
     * makes Retrofit omit the query parameter entirely, so the server gets a request with no id at
     * all rather than an empty one.
     */
    @GET("companyLibrary/getCompanyLibraryDetail")
    Flowable<ResultBean<ArticleDetailBean>> getCompanyLibraryDetail(@Query("id") String id);

  @GET("knowledgeLibrary/getKnowledgeLibraryPageList")
  Flowable<ResultBean<PageBean<CompanyLibraryBean>>> getKnowledgeLibraryPageList(@QueryMap Map<String,String> map);

  /**
   * Detail counterpart of getKnowledgeLibraryPageList. It returns KnowledgeDetailBean, while the
   * company library detail returns ArticleDetailBean, so ids from the two lists must be fetched
   * through their own calls, even though both lists share one item type.
   */
  @GET("knowledgeLibrary/getKnowledgeLibraryDetail")
  Flowable<ResultBean<KnowledgeDetailBean>> getKnowledgeLibraryDetail(@Query("id") String id);

    /**
     * geocoder解析地址
     *
     * @return
     */
    @GET("geocoder/parseLngLat")
    Flowable<ResultBean<LngLatBean>> parseLngLat(@Query("address") String address);

    /*************************************
     ***************微信分享****************
     *************************************/

    /**
     * 获取微信小程序分享参数
     */
    @GET("wxshare/WXMiniProgramObject")
    Flowable<ResultBean<WXMiniProgramBean>> getWXMiniProgramObject(@Query("shareType") String shareType, @Query("shareId") String shareId);

    /**
     * 邮件分享的HTML内容
     */
    @GET("wxshare/shareEmailHTML")
    Flowable<ResultBean<ShareHtmlBean>> shareEmailHTML(@QueryMap Map<String,Object> params);

    /**
     * 联系我们
     */
    @GET("user/linkUs")
    Flowable<ResultBean<LinkUsBean>> linkUs();

    /**
     * 历史记录
     */
    @GET("statistic/getTeamStatisticsData")
    Flowable<ResultBean<StatisticsResultBean>> getTeamStatisticsData(@QueryMap Map<String, Object> map);

    /**
     * 团队历史记录
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @return
     */
    @GET("statistic/teamShare")
    Flowable<ResultBean<PageBean<TeamShareBean>>> getTeamShare(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 我的分享记录
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @return
     */
    @GET("statistic/myShare")
    Flowable<ResultBean<PageBean<MyShareBean>>> getMyShare(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 团队分享历史记录数据接口
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @return
     */
    @GET("statistic/teamShare")
    Flowable<ResultBean<PageBean<TeamShareBean>>> getTeamShareRecord(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 团队浏览记录数据接口
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @return
     */
    @GET("statistic/teamViewer")
    Flowable<ResultBean<PageBean<VisitorBean>>> getTeamViewerRecord(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 个人分享历史记录数据接口
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @param userid      用户ID
     * @return
     */
    @GET("statistic/userShare")
    Flowable<ResultBean<PageBean<TeamShareBean>>> getUserShareRecord(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("userid") String userid);

    /**
     * 个人浏览记录数据接口
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @param userid      用户ID
     * @return
     */
    @GET("statistic/userviewer")
    Flowable<ResultBean<PageBean<VisitorBean>>> getUserviewerRecord(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("userid") String userid);

    /**
     * 个人历史分享详情数据接口
     *
     * @param currentPage 页码
     * @param pageSize    每页记录条数
     * @param id          数据ID
     * @return 返回每条分享的浏览记录
     */
    @GET("statistic/shareDetail")
    Flowable<ResultBean<PageBean<VisitorBean>>> getShareDetail(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize, @Query("id") String id);

    /**
     * 查询统计时间 type
     */
    @GET("statistic/getStatisticTimeType")
    Flowable<ResultBean<TimeTypeResultBean>> getStatisticTimeType();

    /**
     * 统计团队else个人
     *
     * @return
     */
    @GET("statistic/getUserStatisticsData")
    Flowable<ResultBean<StatisticsResultBean>> getUserStatisticsData(@QueryMap Map<String, Object> map);


    /**
     * 浏览记录
     *
     * @return
     */
    @GET("statistic/viewer")
    Flowable<ResultBean<PageBean<VisitorBean>>> getVisitor(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 记录分享统计
     */
    @GET("statistic/recordShare")
    Flowable<ResultBean<RecordShareBean>> recordShare(@QueryMap Map<String, Object> map);

    /*************************************
     ***************统计****************
     *************************************/

    /**
     * 获取团队成员列表
     */
    @GET("team/getTeamUserLowerList")
    Flowable<ResultBean<List<ApprovalUserBean>>> getTeamUserLowerList();

    /**
     * D0实时数据
     */
    @GET("statistic/getData")
    Flowable<ResultBean<RealTimeDataBean>> realTimeShare(@QueryMap Map<String, String> map);

    /**
     * 7日数据
     */
    @GET("statistic/share7Day")
    Flowable<ResultBean<Share7DayBean>> share7Day(@QueryMap Map<String, String> map);

    /**
     * 查询用户
     */
    @GET("statistic/userList")
    Flowable<ResultBean<List<SelUserBean>>> userList();

    /**
     * 7日数据
     */
    @GET("statistic/view7Day")
    Flowable<ResultBean<Share7DayBean>> view7Day(@QueryMap Map<String, String> map);

    /**
     * 查看分享分布查询的分享类型
     */
    @GET("statistic/viewType")
    Flowable<ResultBean<ShareTypeBean>> viewType(@QueryMap Map<String, String> map);

    /**
     * 查看分享案例和资料类型
     */
    @GET("statistic/shareType")
    Flowable<ResultBean<ShareTypeBean>> shareType(@QueryMap Map<String, String> map);

    /**
     * 获取浏览的信息
     */
    @GET("statistic/shareOrder")
    Flowable<ResultBean<ShareOrderBean>> shareOrder();

    /**
     * 查看分享历史数据
     */
    @GET("statistic/teamShareV3")
    Flowable<ResultBean<TeamShareResultBean>> getTeamShareV3(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize,@Query("code") String code,@Query("showType") int showType);

    /**
     * 查看数据统计
     */
    @GET("statistic/getTeamStatisticsDataV3")
    Flowable<ResultBean<StatisticsTeamResultBean>> getTeamStatisticsDataV3(@Query("userid") String userid,@Query("code") String code);

    /**
     * 团队访问数据接口
     *
     */
    @GET("statistic/teamVisitingV3")
    Flowable<ResultBean<TeamAccessResultBean>> getTeamVisitingV3(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize,@Query("code") String code,@Query("showType") int showType);

    /**
     * 个人分享数据接口
     *
     */
    @GET("statistic/userShareV3")
    Flowable<ResultBean<UserShareResultBean>> getUserShareV3(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize,@Query("userid") String userid,@Query("code") String code);

    /**
     * 个人统计数据接口
     */
    @GET("statistic/getUserStatisticsDataV3")
    Flowable<ResultBean<StatisticsUserResultBean>> getUserStatisticsDataV3(@Query("userid") String userid,@Query("code") String code);

    /**
     * 个人浏览数据接口
     *
     */
    @GET("statistic/userviewerV3")
    Flowable<ResultBean<UserViewResultBean>> getUserviewerV3(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize,@Query("userid") String userid,@Query("code") String code);

    @GET
    @Streaming
    Flowable<ResponseBody> download(@Url String url);

    /**
     * 客户统计接口
     * @return
     */
    @GET("statistic/customerStatistic")
    Flowable<CustomerStatisticBean> customerStatistic(@QueryMap Map<String,String> params);

    /**
     * 联盟统计接口
     * @return
     */
    @GET("statistic/getIeagueStatistic")
    Flowable<ResultBean<LeagueStatisticBean>> getLeagueStatistic(@Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * 营销页头部数据
     * @return
     */
    @GET("statistic/getMarketing")
    Flowable<ResultBean<MarketingHeadBean>> getMarketingHeaderData();

    /**
     * 营销页最新资料
     * @return
     */
    @GET("companyLibrary/getCompanyLibraryNewList")
    Flowable<ResultBean<PageBean<MarketingRecentBean>>> getMarketingRecentData(@Query("currentPage") int currentPage,@Query("pageSize") int  pageSize);

    /**
     * 实时数据接口
     * @return
     */
    @GET("statistic/userviewerV4")
    Flowable<ResultBean<InTimeDataBean>> getIntimeData(@QueryMap Map<String,String> params);

    /*************************************
     ***************首页-全景&案例/迭代接口****************
     *************************************/

    /**
     * 案例列表接口
     *
     * @param typeid 产品类型ID	必填
     * @return
     */
    @GET("homepage/getExampleList")
    Flowable<ResultBean<List<ExampleBean>>> getExampleList(@Query("typeid") String typeid);

    /**
     * 搜索案例
     *
     * @param keyword 关键词	string	必填
     * @return
     */
    @GET("homepage/searchExample")
    Flowable<ResultBean<List<ExampleBean>>> searchExample(@Query("keyword") String keyword);

    /**
     * 全景接口
     *
     * @return
     */
    @GET("homepage/getHomepage")
    Flowable<ResultBean<HomePageBean>> getHomePageData();

    /**
     * 产品列表接口
     *
     * @return
     */
    @GET("product/productList")
    Flowable<ResultBean<List<ProductBean>>> getProductList(@Query("tid") String tid);

    /**
     * 产品详情接口
     *
     * @return
     */
    @GET("product/productDetail")
    Flowable<ResultBean<ProductDetailBean>> getProductDetail(@Query("pid") String pid);

    /**
     * 迭代接口-搜索全景模块
     *
     * @return
     */
    @GET("homepage/searchHomepage")
    Flowable<ResultBean<List<SearchHomeBean>>> searchHomepage(@Query("keyword") String keyword);

    /**
     * 案例分类接口
     *
     * @return
     */
    @GET("homepage/getExampleType")
    Flowable<ResultBean<List<ExampleTypeBean>>> getExampleType();

    /**
     * 案例模块列表接口
     *
     * @return
     */
    @GET("homepage/getHomepageExample")
    Flowable<ResultBean<HomeListModuleBean.ModuleviewListBean.MapBean>> getHomepageExample(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);


    /**
     * 案例详情接口
     *
     * @return
     */
    @GET("homepage/exampleDetail")
    Flowable<ResultBean<ExampleDetailBean>> getExampleDetail(@Query("eid") String eid);

    /*************************************
     ***************新全景接口****************
     *************************************/

    /**
     * 产品列表接口
     *
     * @return
     */
   @GET("product/productList")
   Flowable<ResultBean<ProductListBean>> getPushProductList(@Query("tid") String tid);

    /**
     * 字典产品分类列表
     *
     * @return
     */
    @GET("product/productType")
    Flowable<ResultBean<List<ProductTypeBean>>> getProductType();

    /**
     * 厂商列表接口
     * @return
     */
    @GET("companynews/companyNewsList")
    Flowable<ResultBean<CompanyIntroduceBean>> getCompanyNewsList();

    /**
     * 厂商列表分页接口
     * @param params 分页及查询参数
     * @return
     */
    @GET("companynews/getCompanyNewsListPage")
    Flowable<ResultBean<PageBean<CompanySearchBean>>> getCompanyNewsListPage(@QueryMap Map<String,Object> params);

    /**
     * 厂商详情
     * @param newsid 厂商ID
     *
     * @return
     */
    @GET("companynews/companyNewsDetail")
    Flowable<ResultBean<CompanyDetailBean>> getCompanyNewsDetail(@Query("newsid") String newsid);


    /**
     * 团队列表接口
     * @return
     */
    @GET("companyTeam/getCompanyTeamList")
    Flowable<ResultBean<TeamIntroduceBean>> getCompanyTeamList();

    /**
     *团队列表分页接口
     * @param params 分页及查询参数
     * @return
     */
    @GET("companyTeam/getCompanyTeamListPage")
    Flowable<ResultBean<PageBean<TeamSearchBean>>> getCompanyTeamListPage(@QueryMap Map<String,Object> params);

    /**
     * 团队详情
     * @param newsid 团队ID
     *
     * @return
     */
    @GET("companyTeam/getCompanyTeamDetailById")
    Flowable<ResultBean<TeamDetailBean>> getCompanyTeamDetailById(@Query("teamid") String newsid);

    /**
     * 搜索产品
     * @param keyword
     *
     * @return
     */
    @GET("product/searchProduct")
    Flowable<ResultBean<List<ProductBean>>> searchProduct(@Query("keyword") String keyword);

    /*************************************
     ***************搜索****************
     *************************************/

    /**
     * 热门标签
     *
     * @return
     */
    @GET("label/getLabelRecommend")
    Flowable<ResultBean<HotTagResultBean>> getLabelRecommend();


    /**
     * 全局搜索列表页面列表数据接口
     * @param
     * currentPage	页码	integer	必填
     * pageSize	每页记录条数	integer	必填
     * keyword	关键词	string	必填
     *
     * @return
     */
    @GET("bulk/getGlobalSearchListPage")
    Flowable<ResultBean<PageBean<GlobalSearchBean>>> getGlobalSearchListPage(@QueryMap Map<String,Object> params);

    /*************************************
     ***************首页-资料****************
     *************************************/

    /**
     * 首页-资料-获取目录分页列表
     *
     * @param
     * currentPage	页码	integer	必填
     * pageSize	每页记录条数	integer	必填
     * parentid	父级目录ID   如返回父级目录id，则带上查询下一级目录
     * @return
     */
    @GET("data/getDataByParentIdListPage")
    Flowable<ResultBean<PageBean<CatalogBean>>> getDataByParentIdListPage(@QueryMap Map<String,Object> params);

    /**
     * 首页-资料-目录详情接口
     * catalogid	目录ID
     * @return
     */
    @GET("data/dataCatalogDetail")
    Flowable<ResultBean<InfoFileBean>> getDataCatalogDetail(@Query("catalogid") String catalogid);

    /**
     * 首页-资料-搜索数据接口
     * @param
     * currentPage	页码	integer	必填
     * pageSize	每页记录条数	integer	必填
     * parentid	产品分类ID	integer
     * typeid	资料分类ID	integer
     * keyword	搜索关键字	string
     * @return
     */
    @GET("data/getDataListPage")
    Flowable<ResultBean<PageBean<InfoCentreSearchBean>>> getDataListPage(@QueryMap Map<String,Object> params);

    /**
     *加入方案库
     * @param
     * catalogid 目录ID
     * catalogname 目录名字
     * @return
     */
    @GET("data/dataCatalogJoinSL")
    Flowable<ResultBean<Object>> dataCatalogJoinSL(@Query("catalogid") String catalogid,@Query("catalogname") String catalogname);

    /*************************************
     ***************首页-方案库****************
     *************************************/

    /**
     * 首页-收藏
     *
     * @return
     */
    @GET("SL/myCollection")
    Flowable<ResultBean<MyCollectionBean>> getMyCollection();

    /**
     * 首页-收藏搜索
     *
     * @return
     */
    @GET("SL/myCollectionSearch")
    Flowable<ResultBean<MyCollectionBean>> myCollectionSearch(@Query("keyword") String keyword);

    /**
     * 首页-收藏删除
     *
     * @param
     * id	ID
     * @return
     */
    @GET("SL/delSL")
    Flowable<ResultBean<Object>> delSL(@Query("id") String id);

    /**
     * 首页-已经上传
     *
     * @return
     */
    @GET("SL/myUpload")
    Flowable<ResultBean<MyUploadBean>> getMyUpload();

    /**
     * 首页-已经上传搜索
     *
     * @return
     */
    @GET("SL/myUploadSearch")
    Flowable<ResultBean<MyUploadBean>> myUploadSearch(@Query("keyword") String keyword);

    /**
     * 首页-已经上传删除
     *
     * @param
     *  id	ID
     * @return
     */
    @GET("SL/delMyUpload")
    Flowable<ResultBean<Object>> delMyUpload(@Query("id") String id);

    /**
     * 首页-验证码
     *
     * @param
     *dataid	资料ID	must
     *type	0 客户端，1官网，2企业端	must
     *code	4位验证码	must
     *catalogname	目录名字	must
     * @return
     *  "data": 7,  目录ID
     */
    @GET("SL/joinSL")
    Flowable<ResultBean<CheckCodeBean>> joinSL(@QueryMap Map<String,Object> params);

    /**
     * 首页-获取目录
     *
     * @return
     */
    @GET("SL/getSLCatalog")
    Flowable<ResultBean<SolutionCatalogBean>> getSolutionCatalog();

    /**
     * 首页-目录详情
     *
     * @param
     * catalogid	目录ID
     * @return
     */
    @GET("SL/slCatalogDetail")
    Flowable<ResultBean<List<CatalogDetailBean>>> getCatalogDetail(@Query("catalogid") String catalogid);

    /**
     * 首页-目录删除
     *
     * @param
     * id	目录ID
     * @return
     */
    @GET("SL/delSLCatalog")
    Flowable<ResultBean<Object>> delCatalog(@Query("id") String id);

    /**
     * 首页-目录添加
     *
     * @param
     * catalogname	目录名字
     * @return
     */
    @GET("SL/addSLCatalog")
    Flowable<ResultBean<Object>> addCatalog(@Query("catalogname") String catalogname);

    /**
     * 首页-搜索
     *
     * @param
     * keyword	关键词
     * @return
     */
    @GET("SL/searchSLCatalog")
    Flowable<ResultBean<SolutionCatalogBean>> searchSLCatalog(@Query("keyword") String keyword);


    /*************************************
     ***************积分管理****************
     *************************************/

    /**
     * 积分-规则页面
     *
     * @return
     */
    @GET("inte/getInteRule")
    Flowable<ResultBean<IntegralRulesResultBean>> getInteRule();

    /**
     * 积分-规则页面-表格数据
     *
     * @return
     */
    @GET("inte/getCurrentMonthInteHasGain")
    Flowable<ResultBean<List<IntegralRecordPieChartBean>>> getCurrentMonthInteHasGain();

    /**
     * 积分-规则页面-已消费
     *
     * @return
     */
    @GET("inte/getCurrentMonthInteHasUse")
    Flowable<ResultBean<List<IntegralRecordPieChartBean>>> getCurrentMonthInteHasUse();

    /**
     * 积分-积分获得记录
     *
     * @param
     * type	0 客户端，1官网 2 企业端
     * currentPage	页码	integer	必填
     * pageSize	每页记录条数	integer	必填
     * @return
     */
    @GET("inte/getInteGainListPage")
    Flowable<ResultBean<PageBean<IntegralRecordBean>>> getInteGainListPage(@Query("type") String type, @Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 积分-礼品列表
     *
     * @param
     * currentPage	页码	integer	必填
     * pageSize	每页记录条数	integer	必填
     * keyword	礼品名字
     * @return
     */
    @GET("inte/getGiftListPage")
    Flowable<ResultBean<PageBean<IntegralGiftBean>>> getGiftListPage(@QueryMap Map<String, Object> map);

    /**
     * 积分-礼品推荐
     *
     *
     * @return
     */
    @GET("inte/getGiftRecommendList")
    Flowable<ResultBean<List<IntegralGiftBean>>> getGiftRecommendList();

    /**
     * 积分-礼品详情
     *
     * @param
     * giftid	礼品id	integer	必填
     * @return
     */
    @GET("inte/getGiftDetail")
    Flowable<ResultBean<IntegralGiftBean>> getGiftDetail(@Query("giftid") String giftid);

    /**
     * 积分-礼品兑换
     *
     * @param
     * giftid	礼品id	integer	必填
     * @return
     */
    @GET("inte/exchange")
    Flowable<ResultBean<Object>> getExchange(@Query("giftid") String giftid);

    /*************************************
     ***************案例****************
     *************************************/

    /**
     * 案例--列表页面列表数据接口
     *
     * @param  currentPage 页码
     * @param pageSize    每页记录条数
     * @return 返回列表内容
     */
    @GET("ex/getExampleList")
    Flowable<ResultBean<PageBean<ArticleMoreBean>>> getExampleList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * Overloads getProductList. The String variant calls product/productList and returns a plain
     * list; this int pair calls product/getProductList and returns a page. Java picks the method
     * by argument types, so passing two ints selects this paged form. Its items are
     * ArticleMoreBean, the same type as the paged getExampleList, so both feed the same item type.
     */
    @GET("product/getProductList")
    Flowable<ResultBean<PageBean<ArticleMoreBean>>> getProductList(@Query("currentPage") int currentPage, @Query("pageSize") int pageSize);

    /**
     * 案例--列表页面搜索数据接口
     *
     * @param
     *  currentPage	页码	integer	必填
     *  pageSize	每页记录条数	integer	必填
     *  keyword	关键词	string	必填
     * @return 返回列表内容
     */
    @GET("ex/getExampleListPage")
    Flowable<ResultBean<PageBean<ExampleSearchBean>>> getExampleListPage(@QueryMap Map<String, Object> map);

    /*************************************
     ***************产品****************
     *************************************/

    /**
     * 产品--搜索列表页面列表数据接口
     *
     * @return
     */
    @GET("product/getproductListPage")
    Flowable<ResultBean<PageBean<ProductSearchBean>>> getProductListPage(@QueryMap Map<String,Object> params);

    /**
     * 产品页面数据接口
     *
     * @return
     */
    @GET("product/getProductPage")
    Flowable<ResultBean<ProductClassifyBean>> getProductPage();

    /**
     * 产品页面数据--二级分类接口
     *
     * @return
     */
    @GET("product/productType2")
    Flowable<ResultBean<ProductClassifyDetailBean>> getProductType2(@Query("parentid") String parentid);

    /**
     * 产品页面数据--产品型号详情接口
     *
     * @param
     * pid	产品型号ID	must
     * @return
     */
    @GET("product/productDetail")
    Flowable<ResultBean<ProductDetailResultBean>> getProductDetailResult(@Query("pid") String pid);


    /*************************************
     ***************朋友圈****************
     *************************************/

    /**
     * 朋友圈-列表页面
     *
     * @param  params 分页参数
     * @return 返回朋友圈列表
     */
    @GET("circle/getCirclePageList")
    Flowable<ResultBean<PageBean<FriendCircleListBean>>> getCirclePageList(@QueryMap Map<String,Object> params);

    /**
     * 发表朋友圈
     *
     * @param  content 发表内容
     * @param  url 图片、视频地址
     * @param  height 图片、视频高度
     * @param  width 图片、视频宽度
     * @param  type 图片：1，视频：0
     * @return 返回发表内容
     */
    @GET("circle/addCircle")
    Flowable<ResultBean<UserInfoBean>> addCircle(@Query("content") String content,
                                                 @Query("url") String url,
                                                 @Query("height") String height,
                                                 @Query("width") String width, @Query("type") String type);

    /**
     *名片群行业列表
     */
    @GET("card/getCgindustry")
    Flowable<ResultBean<List<CardGroupIndustryBean>>> getCgindustry();

    /**
     * Creates a card group through GET, so every map entry ends up in the URL query string rather
     * than in a body. The created group comes back as AddCardGroupResultBean. As with every
     * Flowable here, resubscribing or applying a retry operator sends the creation request again.
     */
    @GET("card/addCardGroup")
    Flowable<ResultBean<AddCardGroupResultBean>> addCardGroup(@QueryMap Map<String,Object> params);

    /**
     * Pages card groups, with paging and filters taken from the map. Values without a dedicated
     * converter are turned into text with toString, so an Integer 1 is sent as 1; null keys or
     * values are rejected before any request is made.
     */
    @GET("card/getCardGroupListPage")
    Flowable<ResultBean<PageBean<CardGroupListBean>>> getCardGroupListPage(@QueryMap Map<String,Object> params);
    /**
     *企业端--更新群主权限
     */
    @GET("card/updateCardGroupPrivacy")
    Flowable<ResultBean<Object>> updateCardGroupPrivacy(@QueryMap Map<String,Object> params);

    /**
     *企业端--更新群聊基本信息
     */
    @GET("card/updateCardGroupBasics")
    Flowable<ResultBean<Object>> updateCardGroupBasics(@QueryMap Map<String,Object> params);

    /**
     * Loads one card group by cgid. The same cgid is the key for sharing, member detail, member
     * removal, quitting and deleting the group, so callers hold on to it while working with a
     * group.
     */
    @GET("card/getCardGroupDetail")
    Flowable<ResultBean<CardGroupDetailResultBean>> getCardGroupDetail(@Query("cgid") String cgid);

    /**
     * Needs both the group id and the member's userid. Passing either one as null drops that query
     * parameter, and the server then receives a request carrying only the other.
     */
    @GET("card/getCardGroupMemberDetail")
    Flowable<ResultBean<CardGroupMemberDetailBean>> getCardGroupMemberDetail(@Query("cgid") String cgid,@Query("userid") String userid);

    /**
     * Requests the group's share material, returned as CardGroupShareImgBean; cgid is the only
     * parameter sent.
     */
    @GET("card/shareCardGroup")
    Flowable<ResultBean<CardGroupShareImgBean>> shareCardGroup(@Query("cgid") String cgid);

    /**
     *名片录入
     */
    @GET("cardholder/insertCardHolder")
    Flowable<ResultBean<AddCardResultBean>> insertCardHolder(@QueryMap Map<String,Object> params);

    /**
     * Adds a card holder entry in a group context, naming the group by cgid and the source member
     * by fromuserid. The reply's data is typed as Object, so callers can act only on the
     * ResultBean wrapper itself.
     */
    @GET("cardholder/insertCardHolderByGroup")
    Flowable<ResultBean<Object>> insertCardHolderByGroup(@Query("fromuserid") String fromuserid,@Query("cgid") String cgid);

    /**
     *名片夹页面
     */
    @GET("cardholder/getCardHolderListPage")
    Flowable<ResultBean<List<CardHolderBean>>> getCardHolderListPage(@QueryMap Map<String,Object> params);

    /**
     * Reads one saved card, by cardholderid, into CardDetailBean; deleteCardHolderById takes the
     * same id.
     */
    @GET("cardholder/getCardHolderDetail")
    Flowable<ResultBean<CardDetailBean>> getCardHolderDetail(@Query("cardholderid") String cardholderid);

    /**
     * Deletes through a GET request, so each subscription to the returned Flowable, including
     * those made by retry operators, sends the deletion again. The response data is typed as
     * Object.
     */
    @GET("cardholder/deleteCardHolderById")
    Flowable<ResultBean<Object>> deleteCardHolderById(@Query("cardholderid") String cardholderid);

    /**
     * Removes a given member from a group and needs both ids. quitCardGroupMember, by contrast,
     * takes only cgid and names no user in its query string.
     */
    @GET("card/deleteCardGroupMember")
    Flowable<ResultBean<Object>> deleteCardGroupMember(@Query("cgid")String cgid,@Query("userid")String userid);

    /**
     * Deletes the whole group named by cgid in a single GET; the reply's data is untyped.
     */
    @GET("card/deleteCardGroup")
    Flowable<ResultBean<Object>> deleteCardGroup(@Query("cgid")String cgid);

    /**
     * Leaves the group named by cgid. Unlike deleteCardGroupMember, it sends no userid parameter.
     */
    @GET("card/quitCardGroupMember")
    Flowable<ResultBean<Object>> quitCardGroupMember(@Query("cgid")String cgid);

    /**
     * Pages group members, with paging and any filters taken from the map. The signature does not
     * fix the key names, so callers must use the names the endpoint reads, and must leave out, not
     * null, any entry they do not need.
     */
    @GET("card/getGroupMemberList")
    Flowable<ResultBean<PageBean<CardGroupMemberBean>>> getGroupMemberList(@QueryMap Map<String,Object> params);

    /**
     * 获取日志记录
     */
    @GET("jour/getUserJourInfoByDate")
    Flowable<ResultBean<List<MyLogRecordBean>>> myLogRecord(@Query("querydate") String querydate, @Query("queryuserid") String queryuserid);

    /**
     * 日志文字
     */
    @GET("jour/insertJourCard")
    Flowable<ResultBean<Object>> myLogCard(@QueryMap Map<String,Object> map);

    /**
     * 日志语音
     */
    @GET("jour/insertJourVideo")
    Flowable<ResultBean<Object>> myLogVoice(@QueryMap Map<String,Object> map);

    /**
     * 修改日志语音文本记录
     */
    @GET("jour/updateJourVideoText")
    Flowable<ResultBean<Object>> updateMyLogVoiceText(@QueryMap Map<String,Object> map);

    /*************************************
     ***************申请表功能****************
     *************************************/
    @GET("sp/getLeaveDetail")
    Flowable<ResultBean<ApprovalLeaveDetailBean>> getLeaveDetail(@Query("leaveid") String leaveid);

    /**
     * Returns the candidate members as a plain list of ApprovalUserBean, not a page, so no paging
     * parameters are sent. getTeamUserLowerList returns the same element type, so one bean type
     * serves both lists.
     */
    @GET("sp/getMemberList")
    Flowable<ResultBean<List<ApprovalUserBean>>> getMemberList();

    /**
     * 获取审批列表
     */
    @GET("sp/getExamineListPage")
    Flowable<ResultBean<PageBean<ApprovalResultBean>>> getExamineListPage(@QueryMap Map<String,Object> params);
    /**
     * 预览到邮箱
     */
    @GET("sp/printEmail")
    Flowable<ResultBean<Object>> printEmail(@Query("leaveid") String leaveid,@Query("approval") int approval);
    /**
     * 更新请假审批
     */
    @GET("sp/updateLeave")
    Flowable<ResultBean<Object>> updateLeave(@Query("leaveid") String leaveid,@Query("spstatus") int spstatus,@Query("spreason") String spreason);

    /**
     * 创建请假记录
     */
    @GET("sp/addLeave")
    Flowable<ResultBean<Object>> addLeave(@QueryMap Map<String,Object> params);

    /**
     * Fetches a reimbursement detail, but the claim id travels under the query name leaveid, the
     * same name that getLeaveDetail, updateLeave and updateClaim use. The parameter name here
     * therefore has to stay leaveid even though the record is a claim, and the two kinds of detail
     * differ only by path and result type.
     */
    @GET("sp/getClaimDetail")
    Flowable<ResultBean<ApprovalReimburseDetailBean>> getClaimDetail(@Query("leaveid") String leaveid);

    /**
     * 添加报销单
     */
    @GET("sp/addClaim")
    Flowable<ResultBean<Object>> addClaim(@QueryMap Map<String,Object> params);

    /**
     * 更新报销单
     */
    @GET("sp/updateClaim")
    Flowable<ResultBean<Object>> updateClaim(@Query("leaveid") String leaveid,@Query("spstatus") int spstatus,@Query("spreason") String spreason);

    /**
     * 语音签到
     */
    @GET("ckin/insertCkinVideo")
    Flowable<ResultBean<Object>> clockVoice(@QueryMap Map<String,Object> map);

    /**
     * 更新签到文字
     */
    @GET("ckin/updateCkinVideoText")
    Flowable<ResultBean<Object>> updateClockVoiceText(@QueryMap Map<String,Object> map);

    /**
     * 文本签到
     */
    @GET("ckin/insertCkinCard")
    Flowable<ResultBean<Object>> clockCard(@QueryMap Map<String,Object> map);

    /**
     * 签到
     */
    @GET("ckin/insertCkinInfo")
    Flowable<ResultBean<Object>> clock(@QueryMap Map<String,Object> map);

    /**
     * 获取用户按月签到记录
     */
    @GET("ckin/getUserCkinInfoByMoth")
    Flowable<ResultBean<List<SignRecordMonthBean>>> getUserCkinInfoByMoth(@Query("querydate") String querydate, @Query("userid") String userid);

    /**
     * 获取用户签到列表
     */
    @GET("ckin/getCkinInfoUserList")
    Flowable<ResultBean<List<SignRecordBean>>> getCkinUserList(@Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * 获取签到记录
     */
    @GET("ckin/getUserCkinInfoByDate")
    Flowable<ResultBean<List<ClockRecordBean>>> clockRecord(@Query("querydate") String querydate, @Query("ckinuserid") String ckinuserid);

    /**
     * 获取签到人员
     */
    @GET("ckin/getCkinUserList")
    Flowable<ResultBean<List<SelUserBean>>> getCkinUserList();

}
