/*
 * Collects app-wide string constants: server endpoint URLs built by appending paths to BASE_URL,
 * keys for stored user values, broadcast action names, status codes for following and group
 * joining, and a cache directory under external storage. Every value is computed once when the
 * class is initialized, so anything read at that moment, such as the base URL property or the
 * storage root, stays fixed for the rest of the process.
 */
package com.zenmeza.qcst.Utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * A compile-time constant, so the compiler leaves out code guarded by if (ISDEBUG).
     */
    public static final boolean ISDEBUG = false;
    /**
     * Reads the qcst.base_url system property and falls back to the given default when it is
     * unset. The URLs below concatenate it during class initialization, so the property must be
     * set before Constants is first touched.
     */
    public static final String BASE_URL = System.getProperty("qcst.base_url", "http://203.0.113.1:30006/");
    public static final String INDEX_M = "http://m.site-one.example/";
    //获取验证码
    public static final String GET_CODE = BASE_URL + "msg/send";
    //用户注册
    public static final String POSTREGISTER = BASE_URL + "user/registerForApp";
    //获取新车
    public static final String GETNEWCAR = "choose/getnewcar";
    //获取默认信息
    public static final String USERNAME = "username";
    public static final String USERID = "userid";
    public static final String USERICON = "usericon";
    public static final String IMTOKEN = "imtoken";

    //获取IM的token
    public static final String TOKEN = "token";
    /**
     * Entries ending in a question mark expect the caller to append the query string directly, as
     * name=value pairs joined by ampersands.
     */
    public static final String GETCYDR = BASE_URL + "user/RecommendTalent?";//车友达人
    public static final String GETGROUPMORE = BASE_URL + "carclub/RecommendGroup?";//发现更多群组
    public static final String FINDFRIEND = BASE_URL + "user/findConcreteFriend?";//发现更多车友
    public static final String GETFOLLOW = BASE_URL + "attention/attenUser?";//关注
    public static final String SEARCHFRIEND = BASE_URL + "user/getUserList?";//搜车友
    public static final String FINDNEAR = BASE_URL + "user/findNear?";//附近的车友
    public static final String POSTLOGIN = BASE_URL + "user/login";//登录
    public static final String CREUSERINFO = BASE_URL + "user/getUser?";//获取用户信息
    public static final String GETGZFSLIST = BASE_URL + "attention/findFansOrAttention?";//关注列表
    public static final String GETUSERINFO = BASE_URL + "post/getSendPostForUser?";//用户状态详情
    public static final String JUBAO = BASE_URL + "report/createReport?";//举报
    public static final String GETINDEXLIST = "post/getIndexList?";//首页列表刷新
    public static final String FABUPOST = BASE_URL + "post/releasedYnamic";//发布状态
    public static final String GETSESRCHCHEYOU = BASE_URL + "user/getUserList?";//通过车友姓名车系品牌搜索车友
    public static final String GET_SESRCH_CHEYOUHUI = BASE_URL + "carclub/conditionsQuery";//获取搜索车友会
    public static final String MODIFYUSERINFO = BASE_URL + "user/updateUser";//修改用户信息
    public static final String UPDATEPWD = BASE_URL + "user/resettingPassword";//重置密码
    public static final String GETCODEISRIGHT = BASE_URL + "user/inspectCode?";//验证码是否正确
    public static final String CYHDETAIL = BASE_URL + "carclub/getCarClubDetail?";//车友会详情
    public static final String CAR_CLUB_MEMBERLIST = BASE_URL + "/club/memberList";//车友会成员列表
    public static final String CAR_CLUB_HD_LIST = BASE_URL + "/companyActivity/getGroupActivityList?";//车友会全部活动列表
    public static final String EDIT_CAR_CLUB = BASE_URL + "/carclub/update";//修改车友会
    public static final String MYGROUP = BASE_URL + "carclub/getUserGroup?";//车友会和俱乐部
    public static final String GETGROUPCY = BASE_URL + "carclub/showUserList?";//车友会成员列表
    public static final String CREATECYH = BASE_URL + "carclub/createCarClub";//创建车友会
    public static final String GETHUODONG = BASE_URL + "companyActivity/activityList?";//活动列表
    public static final String ADDGROUP = BASE_URL + "carclub/attenCarClub?";//关注车友会
    public static final String POSTCOMMENT = BASE_URL + "post/comment";//评论
    public static final String GETCOMMENTS = BASE_URL + "post/getDetail?";//动态详情
    public static final String GETCOMMENTSCHILD = BASE_URL + "post/getReplyDetail?";//评论详情
    public static final String GETDIANZAN = BASE_URL + "post/like?";//点赞
    public static final String GETSEARCHPOST = BASE_URL + "post/getSearchList?";//搜索动态
    public static final String CREATE_HUODONG = BASE_URL + "companyActivity/create";
    public static final String HUODONG_COMMENT = BASE_URL + "companyActivity/reply";
    /**
     * Ends with a slash, so the caller appends a further path segment rather than a query string.
     */
    public static final String HD_BM = BASE_URL + "companyActivity/participant/";//活动报名
    public static final String GETCYHPH = BASE_URL + "carclub/getCarclubRank?";//车友会排行
    public static final String KEY_ITEM_INDEX = "key_item_index";//用于跳转到某一页面

    public static final String BINDPHONE= BASE_URL +"/user/bindPhone";//绑定手机
    public static final String IS_HAVE_PWD= BASE_URL +"/user/isCompleteInfo";//是否设置密码
    public static final String OAUTHLOGIN= BASE_URL +"/user/oauthLogin";//第三方登录接口
    public static final String BIND_PWD= BASE_URL +"user/bindPass";//绑定密码




    /**
     * Intent action names; a sender and a receiver match only when both use these exact strings.
     */
    public static final String ACTION_PRAISE_COMPLETE = "com.idailycar.chemahe.action.PRAISE_COMPLETE";
    public static final String ACTION_COMMENT_COMPLETE = "com.idailycar.chemahe.action.COMMENT_COMPLETE";

    /*game*/
    public static final String GAME_URL = "http://m.site-two.example/usergame_listapi.html";


    /*--------------- 关注--------------*/
    public static final String ATTENTION = "ATTENTION";// add attention
    public static final String CANCEL_ATTENTION = "CANCEL_ATTENTION";// cancel attention

    /*--------------- 申请入群--------------*/
    public static final String ADMIN = "ADMIN";// admin
    /**
     * Join-request states are plain strings, so comparisons with equals are case-sensitive.
     */
    public static final String AUDIT = "AUDIT";// audit
    public static final String SHIELDING = "SHIELDING";// not allow join to group
    public static final String THROUGH = "THROUGH";//  pass audit
    public static final String REJECT = "REJECT";// reject audit
    public static final String CANCEL = "CANCEL";

    /*--------------- 关注车友列表选项--------------*/
    public static final String FANS = "FANS";// 粉丝
    /**
     * Holds the same text as CANCEL_ATTENTION, so a string comparison cannot tell the two apart.
     */
    public static final String BLOCK = "CANCEL_ATTENTION";// 屏蔽

    /**sd卡*/
    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Joins the external storage root and the qcst directory name with the platform separator. The
     * result is only a string, and no directory is created here.
     */
    public static final String BASE_CACHE = SDCARD_ROOT + File.separator + "qcst";
}
