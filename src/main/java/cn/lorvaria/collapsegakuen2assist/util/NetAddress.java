/*
 * Builds request URLs and form-encoded POST bodies for the app's HTTP endpoints, and parses their
 * JSON replies into data objects such as GiftData, BbsData, NewsRaiders and AppListItemData. Every
 * method is static and the class has no fields, so no state is shared between calls. A caller
 * builds a URL or body with one method, fetches the reply elsewhere, then passes the reply to the
 * matching parser. A parser either returns a value, returns an Object[] whose element order is
 * fixed for that method, or hands its result to a GetDataBackcall. Most parsers wrap each array
 * entry in its own try/catch, so malformed entries are dropped silently. A failure at the top
 * level either ends a single pass or repeats the pass on the same response up to six times before
 * defaults are returned.
 */
package cn.lorvaria.collapsegakuen2assist.util;

import android.util.Log;

import cn.lorvaria.collapsegakuen2assist.data.AppListItemData;
import cn.lorvaria.collapsegakuen2assist.data.BannerData;
import cn.lorvaria.collapsegakuen2assist.data.BbsData;
import cn.lorvaria.collapsegakuen2assist.data.BbsImageUrl;
import cn.lorvaria.collapsegakuen2assist.data.Comment;
import cn.lorvaria.collapsegakuen2assist.data.EmojiData;
import cn.lorvaria.collapsegakuen2assist.data.GiftData;
import cn.lorvaria.collapsegakuen2assist.data.NewsDetailInfo;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.data.PlateData;
import cn.lorvaria.collapsegakuen2assist.data.SearchHotData;
import cn.lorvaria.collapsegakuen2assist.webinterface.GetDataBackcall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetAddress {
	/**
	 * 获取应用详情列表
	 */
	public static String getAppdetail(String[][] arg){
		// Each pair in arg becomes &key=value after the fixed query, with the key at index 0 and
		// the value at index 1. Values are appended as given, with no URL encoding here. For
		// example {{"id","12"}} ends the URL with a=view&id=12, and an empty array leaves just the
		// fixed query. A pair shorter than two elements throws ArrayIndexOutOfBoundsException.
		String newUrl = "http://api.helper.example/index.php?";
		String tag = "m=android&a=view";
		String urlAppdetail = newUrl+tag;
		for (String[] strings : arg) {
			urlAppdetail +="&"+strings[0]+"="+strings[1];
		}
		return urlAppdetail;
	}
	/**
	 * 应用评论接口
	 */
	public static String getComment(String[][] arg){
		String newUrl = DataTypeMap.NetHeadURL.NEW_COMMENT;
		String tag = "m=apizhushou&a=lists";
		String urlComment = newUrl+tag;
		for (String[] strings : arg) {
			// Only strings[1] of each pair is used, always under the key aid, and every pair
			// repeats the fixed pagesize=10&page=1. One pair {"aid","5"} yields
			// ...a=lists&aid=5&pagesize=10&page=1, while two pairs give two aid groups and two
			// page groups.
			urlComment +="&aid="+strings[1]+"&pagesize=10&page=1";
		}
		return urlComment;
	}
	/**
	 * 会员头像地址接口
	 */
	public static String getUserInfoFace(int uid){
		// The integer uid is appended in decimal with no checks, so 0 or a negative id still
		// produces a URL.
		String urlUserFace = "http://members.helper.example/avatar.php?size=middle&uid="+uid;
		return urlUserFace;
	}
	
	
	/**
	 * 礼包接口数据
	 */
	 public static void  getCardGiftListData( GetDataBackcall getDataBackcall , JSONObject rs){
		 // Results go out only through the callback. Normally it gets a four-element array of
		 // list, next, errcode and msg, but when data is absent it gets a two-element array of
		 // list and next, so a caller reading index 2 or 3 has to check the length.
		 List<GiftData> appGiftNoDataList = new ArrayList<GiftData>();
		 boolean next = false;
		 int errcode  = 0;
		 String msg = "";
        try {
            //获取参数
            if (rs.has("errcode")){
                // errcode is read as a string and then parsed, so a non-numeric value throws to
                // the outer catch before next is read. The final callback then carries next false
                // and an empty list.
                errcode = Integer.parseInt(rs.getString("errcode"));
            }

            if (rs.has("msg")) {
                msg = rs.getString("msg");
            }
            
        	// next is required; if it is missing, the outer catch runs and the callback still
        	// fires with the default next of false.
        	next = rs.getBoolean("next");
        	if(!rs.has("data")){
        		getDataBackcall.backcall(new Object[]{appGiftNoDataList ,next});
        		return;
        	}
            JSONArray array = rs.getJSONArray("data");
            // These locals are declared outside the loop and keep the previous entry's values. An
            // entry that fails part way is dropped before the add, so a stale value never reaches
            // a GiftData.
            int aid;
            String title = "";
            String icon = "";//礼包图标
            int proportion = 0;
            String endline = "";//截止日期
            String rewrad = "";//奖励
            String dateline = "";//开始日期
            String dname = "";//礼包所属游戏名称
            int status = 0; 
            
            for (int i = 0; i < array.length(); i++) {
                // An entry missing any of the nine keys, or with a non-integer aid, proportion or
                // status, is dropped silently and the loop moves on.
                try {
                    JSONObject object = array.getJSONObject(i);
                    aid = object.getInt("aid");
                    title = object.getString("shorttitle");
                    icon = object.getString("icon");
                    proportion = object.getInt("proportion");
                    endline = object.getString("endline");
                    rewrad = object.getString("reward");
                    dateline = object.getString("beginline");
                    dname = object.getString("dname");
                    status = object.getInt("status");
                    // The GiftData arguments are positional: beginline goes in as the start date
                    // ahead of endline, and the unused slots are filled with empty strings and
                    // zeros.
                    appGiftNoDataList.add(new GiftData(aid, title, dateline, endline, "", rewrad, "", 0, status, proportion, icon,"",0,0,dname));

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after normal parsing and after the outer catch, so a malformed header or a
        // non-array data field still produces a callback, with an empty list.
        getDataBackcall.backcall(new Object[]{appGiftNoDataList,next,errcode,msg });
    }
    
    
    /**
     * Parses one card-box response into GiftData entries that carry a card number and a record id.
     * The while body runs exactly once because loadSuccess is cleared unconditionally at its end,
     * so the counter shown in the log is always 0.
     */
    public static List<GiftData> getMyCardData(JSONObject response)
    {
        List<GiftData> appGiftNoDataList = new ArrayList<GiftData>();

        boolean loadSuccess = true;

        int conuter = 0;
        while(loadSuccess)
        {
            appGiftNoDataList.clear();

            try {
                JSONArray array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String title = object.getString("ftitle");
                        String aid = "0";

                        // An empty fid falls back to "0". A non-numeric fid makes Integer.valueOf
                        // below throw, which drops the entry.
                        if ((object.getString("fid")!=null) &&(!            object.getString("fid").equals("")))
                        {
                            aid = object.getString("fid");
                        }

                        String cardno = object.getString("number");

                        String id = object.getString("id");

                        String icon = object.getString("icon");
                        String dname = "";
                        // dname is optional here, unlike in the gift list parsers, where a missing
                        // dname drops the entry.
                        if(object.has("dname")){
                        	dname = object.getString("dname");
                        }

                        GiftData gift = new GiftData(Integer.valueOf(aid), title, "", "", "", "", "", 0, 0, 0, icon,"",0,0,dname);
                        gift.setCardNo(cardno);
                        int iid = 0;
                        // An empty id maps to 0. Any other id must parse as an integer, or the
                        // entry is dropped even though its GiftData was already built.
                        if(id!=null && !"".equals(id)){
                        	iid = Integer.valueOf(id);
                        }
                        gift.setId(iid);
                        appGiftNoDataList.add(gift);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // A missing or non-array data field lands here, and the method returns an empty
                // list rather than throwing.
                LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
                Log.i("出错啦!获取我的礼包数据错误请看======>", e.toString());
            }
            loadSuccess = false;
            conuter = conuter + 1;
        }
        return appGiftNoDataList;
    }

    /**
     * 获取用户注册链接; 用户名、密码和邮箱不进链接, 由 getUserForm 生成正文 POST 过去
     */
    public static String getUserRegist(){
        return "http://login.helper.example/api2/reg/?json=1";
    }

    /**
     * 用户注册和登录的 POST 正文 (application/x-www-form-urlencoded)
     */
    public static String getUserForm(String[][] paramMap){
        // The body is built by putting & in front of every pair except the first, decided by
        // whether form is still empty. Keys go in raw and only values are percent-encoded.
        // Example: {{"username","a b"},{"pwd","x&y"}} gives username=a+b&pwd=x%26y, and an empty
        // array gives an empty string.
        String form = "";
        for (String[] strings : paramMap) {
            form +=(form.length() == 0 ? "" : "&")+strings[0]+"="+encodeParam(strings[1]);
        }
        return form;
    }

    /**
     * Encodes with URLEncoder in UTF-8, which turns spaces into + and reserved characters into
     * %XX. A null value is passed back as null, and string concatenation by the callers then
     * writes it as the four letters null.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns {status, msg}. The loop body runs once because loadSuccess is cleared on both paths,
     * so the response is never read twice.
     */
    public static Object[] getUserRegistData(JSONObject response)
    {
        int status = 0;
        String msg = "恭喜，您已注册成功！";

        boolean loadSuccess = true;
        int conuter = 0;
        while(loadSuccess)
        {

            try {
                status = response.getInt("status");
                // A positive status keeps the success text set above, while zero or a negative
                // status takes the server's msg. If status parses but msg is missing, the catch
                // keeps that status and swaps in the failure text, for example status -1 with the
                // generic failure message.
                if (status <= 0) {
                    msg = response.getString("msg");
                }

                loadSuccess = false;
            } catch (Exception e) {
                msg = "注册失败，请稍后再试";
                LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
                Log.i("出错啦!用户注册数据错误请看======>", e.toString());
            }
            conuter = conuter + 1;
            loadSuccess = false;
        }
        return new Object[]{status , msg };
    }


    /**
     * Same contract as getUserRegistData without the loop: it returns {status, msg}, and a
     * positive status keeps the default success text.
     */
    public static Object[]getUserPwdData(JSONObject response)
    {
        int status = 0;
        String msg = "密码成功发送您邮箱，请立即登录邮箱重置密码，三天内如不处理示为重置无效";

        try {
            status = response.getInt("status");
            if (status <= 0) {
                msg = response.getString("msg");
            }
        } catch (Exception e) {
            // status keeps whatever getInt already read, so only a missing or non-integer status
            // yields 0 here.
            msg = "密码找回失败，请稍后再试";
            Log.i("出错啦!密码找回数据返回错误请看======>", e.toString());
        }
        return new Object[]{status , msg};
    }

    public static String getUserPwd(String email)
    {
        String newUrl = DataTypeMap.NetHeadURL.NEW_BBS;
        String tag = "mod=lostpasswd&lostpwsubmitzhushouapi=yes";

        // Only the email is encoded, and a null email becomes email=null in the URL through
        // encodeParam.
        String urlUserPwd = newUrl + tag + "&email=" + encodeParam(email);

        return urlUserPwd;
    }

    /**
     * 用户登录解析
     */
    public static Object[] getUserLoginData(JSONObject response)
    {
    	int status = 0;
    	String uid = "";
    	String msg = "恭喜，您已经登录成功！";
    	
    	boolean loadSuccess = true;
    	int conuter = 0;
		while(loadSuccess)
		{
			try {
	            status = response.getInt("status");
	            // Only status 1 counts as success and reads uid from the nested info object. Any
	            // other value, 2 included, reads msg instead and leaves uid empty.
	            if (status != 1) {
	            	msg = response.getString("msg");
				}else {
					JSONObject data = response.getJSONObject("info");
					uid = data.getString("uid");
				}
	            
	            loadSuccess = false;
				
			} catch (Exception e) {
				// status is reset so that a status 1 response whose info or uid is missing is
				// reported as a failure, not as a success with an empty uid.
				status = 0;
				msg = "登录失败，请稍后再试";
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!用户登录数据错误请看======>", e.toString());
			}
			conuter = conuter + 1;
			loadSuccess = false;
		}
		// Always three elements, in the order status, uid, msg.
		return new Object[]{status,uid,msg};
	}
    
    /**
     * 获取用户登录链接; 用户名和密码不进链接, 由 getUserForm 生成正文 POST 过去
     */
    public static String getUserLogin(){
    	return "http://login.helper.example/user/loginjsonp/?json=1";
    }
    
    /**
     * 轮播头条数据解析
     */
    public static List<BannerData> getBannerData(JSONObject response)
    {
    	// This loop repeats only while the top-level read fails, and each pass re-reads the same
    	// response object, so a missing data array fails the same way on every pass.
    	List<BannerData> bannerList = new ArrayList<BannerData>();

		boolean loadSuccess = true;
		int conuter = 0;
		while(loadSuccess)
		{
			// Together with the increment at the bottom of the loop, the counter advances by two
			// per pass: 1, 3, 5, 7, 9, 11. The break fires on the sixth pass at 11, after five
			// logged failures, and an empty list is returned.
			conuter = conuter + 1;
			bannerList.clear();

			try {
				JSONArray array = response.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					try {

						JSONObject object = array.getJSONObject(i);
						String aid = object.getString("aid");
						String title = object.getString("title");
						String description = object.getString("description");
						String litpic = object.getString("litpic");
						String pubdate = object.getString("pubdate");
						// The position passed in is the raw array index i, so if entry 1 is
						// dropped the next banner still gets 2, and positions can have gaps.
						BannerData bannerData = new BannerData(aid, title, description, litpic, pubdate, i);
						bannerList.add(bannerData);

					} catch (Exception e) {
					}
				}

				loadSuccess = false;
			} catch (Exception e) {

				// Checked before logging, so the sixth failing pass leaves the loop without a log
				// line.
				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		return bannerList;
    	
    }
    
    /**
     * 新闻攻略数据解析
     */
    public static Object[] getNewsRaidersData(JSONObject response)
    {
    	List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
    	
    	boolean loadSuccess = true;
    	boolean next = false;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		newsList.clear();
    		
    		try {
    			// next is read first, so a response lacking next fails the pass even when data is
    			// present, and the list stays empty.
    			next = response.getBoolean("next");
    			JSONArray array = response.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				try {
    					
    					JSONObject object = array.getJSONObject(i);
    					String aid = object.getString("aid");
    					String title = object.getString("title");
    					String shortTitle = object.getString("shorttitle");
    					String desc = object.getString("description");
    					String pubdate = object.getString("pubdate");
    					String litpic = object.getString("litpic");
    					String arcurl = object.getString("arcurl");
    					NewsRaiders newsRaiders = new NewsRaiders(aid, title, shortTitle, desc, pubdate, litpic,arcurl);
    					newsList.add(newsRaiders);
    					
    				} catch (Exception e) {
    				}
    			}
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	// Order is {next, list}; getNewsRaidersSearchData delivers the same two values the other
    	// way round.
    	return new Object[]{next , newsList};
    }
    
    /**
     * 讨论版块　话题数据解析
     */
    public static Object[] getTopicData(JSONObject response)
    {
    	List<BbsData> bbsList = new ArrayList<BbsData>();
    	
    	boolean loadSuccess = true;
    	boolean next = false;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		bbsList.clear();
    		
    		try {
    			next = response.getBoolean("next");
    			JSONArray array = response.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				try {
    					
    					JSONObject object = array.getJSONObject(i);
    					String tid = object.getString("tid");
    					String subject = object.getString("subject");
    					String dateline = object.getString("dateline");
    					String author = object.getString("author");
    					String authoricon = object.getString("authoricon");
    					String views = object.getString("views");
    					String replies = object.getString("replies");
    					// tid must parse with Integer.parseInt; otherwise only this entry is
    					// dropped.
    					BbsData bbsData = new BbsData(Integer.parseInt(tid), subject, dateline, author, authoricon, views, replies);
    					bbsList.add(bbsData);
    					
    				} catch (Exception e) {
    				}
    			}
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return new Object[]{next , bbsList};
    }
    
    /**
     * 讨论版块　话题详情数据解析
     */
    public static Object[] getTopicDetailData(JSONObject response)
    {
    	List<BbsData> bbsList = new ArrayList<BbsData>();
    	
    	boolean loadSuccess = true;
    	boolean next = false;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		bbsList.clear();
    		
    		try {
    			next = response.getBoolean("next");
    			JSONArray array = response.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				try {
    					
    					JSONObject object = array.getJSONObject(i);
    					String pid = object.getString("pid");
    					String tid = object.getString("tid");
    					String first = object.getString("first");
    					String subject = object.getString("subject");
    					String dateline = object.getString("dateline");
    					String author = object.getString("author");
    					String authoricon = object.getString("authoricon");
    					String views = object.getString("views");
    					String replies = object.getString("replies");
    					String message = object.getString("message");
    					// floor is the 1-based raw index, so it counts dropped entries too: the
    					// third array element is floor 3 even if the second was skipped.
    					int floor = i +1;
    					
    					List<BbsImageUrl> iamgeUrlList = new ArrayList<BbsImageUrl>();
    					// imageids is optional. When it is present, every element is cast to
    					// String, so a non-string element throws ClassCastException and drops the
    					// whole post, not just that image.
    					if(object.has("imageids")){
    						JSONArray imageUrlArray =object.getJSONArray("imageids");
    						for (int j = 0; j < imageUrlArray.length(); j++) {
    							String url = (String)imageUrlArray.get(j);
    							BbsImageUrl bbsImageUrl = new BbsImageUrl(url);
    							iamgeUrlList.add(bbsImageUrl);
							}
    					}
    					
    					// This twelve-argument constructor differs from the seven-argument one in
    					// getTopicData, and pid, tid and first must all parse as integers.
    					BbsData bbsData = new BbsData(Integer.parseInt(pid), 
    							Integer.parseInt(tid), Integer.parseInt(first), 
    							subject, dateline, author, authoricon, views, replies,message,floor,iamgeUrlList);
    					bbsList.add(bbsData);
    					
    				} catch (Exception e) {
    				}
    			}
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return new Object[]{next , bbsList};
    }
    
    /**
     * 新闻攻略页面详情数据获取
     */
    public static NewsDetailInfo getNewsRaidersDetail(JSONObject response)
    {
    	NewsDetailInfo newsDetailInfo = new NewsDetailInfo();
    	
    	boolean loadSuccess = true;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		
    		try {
    			// The four setters run in order on one object that is reused across passes. A
    			// response missing url therefore returns, after six passes, an object with aid and
    			// title set and url and pubdate unset.
    			newsDetailInfo.setAid(response.getString("aid"));
    			newsDetailInfo.setTitle(response.getString("title"));
    			newsDetailInfo.setUrl(response.getString("url"));
    			newsDetailInfo.setPubdate(response.getString("pubdate"));

    			loadSuccess = false;
    		} catch (Exception e) {

    			if(conuter>10)
    			{
    				break;
    			}

    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return newsDetailInfo;
    }
    /**
     * Shares its name with the JSON overload below: this one builds the delete request URL through
     * getNewFullUrl, and the other reads the delete result.
     */
    public static String  cardDelete(String[][] paramMap){
    	 String tag = "m=apizhushou&a=cardboxdele";
    	 String fullUrl = getNewFullUrl(tag,paramMap);
    	return fullUrl;
    }
    public static boolean cardDelete(JSONObject response){
    	 boolean rs = false;
         boolean loadSuccess = true;
         int conuter = 0;
         while (loadSuccess) {
             try {  
                 //获取结果
                 rs = response.getBoolean("result");
                 loadSuccess = false;
             } catch (Exception e) {
                 LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
                 Log.i("出错啦!礼包删除错误请看======>",e.toString());
             }
             conuter = conuter+1;
             loadSuccess = false;
         }
    	return rs;
    }
    public static String getMyCard(String[][] paramMap){
    	String tag = "m=apizhushou&a=cardbox";
    	String urlMyCard = getNewFullUrl(tag,paramMap);
    	return urlMyCard;
    }
    /**
     * tag is appended to the base with nothing in between, then each pair adds &key=value without
     * encoding, and a null arg returns base plus tag. For example tag m=apizhushou&a=cardbox with
     * {{"uid","7"}} yields the base followed by m=apizhushou&a=cardbox&uid=7.
     */
    public static String getNewFullUrl(String tag,String[][] arg){
    	String newUrl = DataTypeMap.NetHeadURL.NEW_HEAD_URL();
    	String url = newUrl+tag;
    	if(arg!=null){
    		for (String[] strings : arg) {
    			url +="&"+strings[0]+"="+strings[1];
    		}
    		return url;
    	}
    	return url;
    }
    /**
     * Same construction as getNewFullUrl; only the base differs, read from the HEAD_URL field
     * rather than returned by NEW_HEAD_URL().
     */
    public static String getFullUrl(String tag,String[][] arg){
    	String newUrl = DataTypeMap.NetHeadURL.HEAD_URL;
    	String url = newUrl+tag;
    	if(arg!=null){
    		for (String[] strings : arg) {
    			url +="&"+strings[0]+"="+strings[1];
    		}
    		return url;
    	}
    	return url;
    }
    /**
     * 图鉴数据
     */
    public static List<NewsRaiders> getTujianData(JSONObject response) {
        // Single pass like getMyCardData: loadSuccess is cleared after the try, so the body runs
        // once and a top-level failure returns an empty list.
        List<NewsRaiders> tujianDataList = new ArrayList<NewsRaiders>();

        boolean loadSuccess = true;

        int conuter = 0;
        while (loadSuccess) {
            tujianDataList.clear();

            try {
                JSONArray array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        String title = object.getString("title");
                        String shorttitle = object.getString("shorttitle");
                        String aid = "0";

                        // An empty aid falls back to "0", while a missing aid throws and drops the
                        // entry.
                        if ((object.getString("aid") != null) && (! object.getString("aid").equals("")))
                            aid = object.getString("aid");
                        
                        String description = object.getString("description");
                        String litpic = object.getString("litpic");
                        String pubdate = object.getString("pubdate");
                        // entries without "arcurl" are skipped
                        object.getString("arcurl");
                        NewsRaiders tujian = new NewsRaiders();
                        tujian.setAid(aid);
                        tujian.setTitle(title);
                        tujian.setShortTitle(shorttitle);
                        tujian.setDesc(description);
                        tujian.setLitpic(litpic);
                        tujian.setPubdate(pubdate);
                        tujianDataList.add(tujian);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                LogUtil.error("连接失败 进行第" + conuter + "次重连连接");
                Log.i("获取获取宠物大全数据错误请看======>", e.toString());
            }
            loadSuccess = false;
            conuter = conuter + 1;
        }
        return tujianDataList;
    }
    
    public static String getsubZhuanji(String[][] paramMap)
    {
    	// The fixed query already holds m and a, so every pair follows it as &key=value with no
    	// encoding.
    	String newUrl = "http://api.helper.example/index.php?m=android&a=lists";
    	String url = newUrl;
    	for (String[] strings : paramMap) {
    		url +="&"+strings[0]+"="+strings[1];
    	}
    	return url;
    }
    
    public  static  String getTopic(String[][] paramMap)
    {
        // Pairs are appended raw after action=list, the same way getPostsUrl and getReplyUrl
        // extend their fixed actions.
        String newUrl = "http://forum.helper.example/api/forumapi.php?action=list";
        String urlTopic = newUrl;
        for (String[] strings : paramMap) {
            urlTopic +="&"+strings[0]+"="+strings[1];
        }
        return urlTopic;
    }
    public static List<AppListItemData> getAppList(JSONObject response)
	{
		List<AppListItemData> appItemList = new ArrayList<AppListItemData>();

		boolean loadSuccess = true;
		int conuter = 0;
		while(loadSuccess)
		{
			conuter = conuter + 1;
			appItemList.clear();

			try {
				JSONArray array = response.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					try {

						JSONObject object = array.getJSONObject(i);

						int id = 0;

						// id, classid and did must be integers, so a missing or non-numeric one
						// drops the whole app entry.
						id = object.getInt("id");

						String name = object.getString("title");
						String shrotName = "";

						String token = object.getString("token");

						String imageUrl = object.getString("icon");
						
						String version = object.getString("versions");
						
						int classId=object.getInt("classid");
						
						// entries without "channel" are skipped
						object.getString("channel");
						
						String packageName = object.getString("appkey");
						
						String typename = object.getString("typename");
						
						String remark = object.getString("remark");

						String zq = object.getString("zq");

                        int did = object.getInt("did");

						int grade = 0;

						// An empty rank maps to 0; any other rank is trimmed before parsing, so "
						// 4 " gives 4 while "4.5" throws and drops the entry. versioncode below
						// follows the same rule.
						if("".equals(object.getString("rank"))){
							grade = 0;
						}else{
							grade = Integer.parseInt(object.getString("rank").trim());
						}

						int versionCode = 0;

						if("".equals(object.getString("versioncode"))){
							versionCode = 0;
						}else {
							versionCode = Integer.parseInt(object.getString("versioncode").trim());
						}

						float size = 0;
						// size has its own catch, so a missing or non-numeric size becomes 0
						// instead of dropping the entry, and "12.5" is read as a double and
						// narrowed to 12.5f.
						try {
							if("".equals(object.getString("size"))){
								size = 0;
							}else {
								size = (float) object.getDouble("size");
							}
						}catch (Exception e){
							size = 0;
						}

						// Both keys are read with getBoolean, so a missing zt or ka drops the
						// entry.
						boolean zt = object.getBoolean("zt");

						boolean ka = object.getBoolean("ka");
						
						// shrotName is always passed as an empty string, and the final argument as
						// null.
						AppListItemData appItemData = new AppListItemData(id,name,shrotName,imageUrl,
								version,size,grade,classId,token,packageName,versionCode,zt,ka,typename,remark,did,zq,null);
						
						appItemList.add(appItemData);

					} catch (Exception e) {
					}
				}

				loadSuccess = false;
			} catch (Exception e) {

				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		return appItemList;

	}
    
    /**
     * 获取板块数据解析
     */
    public static PlateData getPlateData(JSONObject response)
    {
    	PlateData plateData=null;

		boolean loadSuccess = true;
		int conuter = 0;
		while(loadSuccess)
		{
			conuter = conuter + 1;

			try {

				String name = response.getString("name");
				
				String threads = response.getString("threads");
				
				String todayposts= response.getString("todayposts");
				
				String favtimes= response.getString("favtimes");
				
				String icon= response.getString("icon"); 
				
				String isfavorite= response.getString("isfavorite"); 

				// plateData is created only after all six strings are read, so a missing key
				// returns null. The integer parsing runs after creation, though, so a non-numeric
				// threads value leaves the last pass's fresh object holding only the name.
				plateData =new PlateData();
				
				plateData.setName(name);
				
				plateData.setThreads(Integer.parseInt(threads));
				
				plateData.setTodayposts(Integer.parseInt(todayposts));
				
				plateData.setFavtimes(Integer.parseInt(favtimes));
				
				plateData.setIcon(icon);
				
				plateData.setIsfavorite(Integer.parseInt(isfavorite));

				loadSuccess = false;
			} catch (Exception e) {

				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		return plateData;
    }
    
    /**
     * 获取板块是否关注数据解析
     */
    public static Object[] getPlateIsAttention(JSONObject response)
    {
    	int status=0;
    	String msg="";
		boolean loadSuccess = true;
		int conuter = 0;
		while(loadSuccess)
		{
			conuter = conuter + 1;

			try {
				 // If status reads but msg is missing, the status survives the six passes and is
				 // returned with an empty msg.
				 status = response.getInt("status");
				
				 msg = response.getString("msg");
				
				loadSuccess = false;
			} catch (Exception e) {

				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		return new Object[]{status , msg};
    }
    
    /**
     * 发帖
     */
    public static String getPostsUrl(String[][] paramMap){
        String newUrl = "http://forum.helper.example/api/forumapi.php?action=post";
        String urlPosts = newUrl ;

        // Post fields, message text included, are appended raw as &key=value, and nothing here
        // encodes them.
        for (String[] strings : paramMap) {
            urlPosts +="&"+strings[0]+"="+strings[1];
        }
        return urlPosts;
    }
    
    /**
     * 回复
     */
    public static String getReplyUrl(String[][] paramMap)
    {
        String newUrl = "http://forum.helper.example/api/forumapi.php?action=reply";
        String urlReply = newUrl ;

        for (String[] strings : paramMap) {
            urlReply +="&"+strings[0]+"="+strings[1];
        }
        return urlReply;
    }
    
    /**
     * 解析发帖返回数据
     */
    public static Object[] getPosts(String response)
    {
    	int status=0;
    	String msg="";
		boolean loadSuccess = true;
		int conuter = 0;
		while(loadSuccess)
		{
			conuter = conuter + 1;

			try {
				// The string is parsed afresh on every pass, so malformed JSON fails all six
				// passes and the result is status 0 with an empty msg.
				JSONObject mRresponse = new JSONObject(response);
				 status = mRresponse.getInt("status");
				 msg = mRresponse.getString("msg");

				loadSuccess = false;
			} catch (Exception e) {

				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		return new Object[]{status , msg};
    }
    
    /**
     * 解析回复返回数据
     */
    public static Object[] getReply(String response)
    {
    	int status=0;
    	String msg="";
    	boolean loadSuccess = true;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		
    		try {
    			// Works the same way as getPosts, with the same six-pass limit and the same
    			// {status, msg} defaults on failure.
    			JSONObject mRresponse = new JSONObject(response);
    			status = mRresponse.getInt("status");
    			msg = mRresponse.getString("msg");
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return new Object[]{status , msg};
    }
    
    /**
     * 删除帖子
     */
    public static Object[] getDeleteReply(JSONObject response)
    {
    	int status=0;
    	String msg="";
    	boolean loadSuccess = true;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		
    		try {
    			// Takes an already parsed object but otherwise matches getReply; a status read
    			// before a missing msg is kept.
    			status = response.getInt("status");
    			msg = response.getString("msg");
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return new Object[]{status , msg};
    }
    
    /**
     * 获取讨论评论
     */
    public static Object[] getBbsCommentList(JSONObject response)
    {
    	List<Comment> commentList = new ArrayList<Comment>();
    	// bbsData stays null unless all seven post fields are read, because it is constructed only
    	// after them.
    	BbsData bbsData = null;
    	boolean loadSuccess = true;
    	boolean next = false;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		commentList.clear();
    		
    		try {
    			next = response.getBoolean("next");
    			JSONObject commemtPost = response.getJSONObject("post");
    			String pid = commemtPost.getString("pid");
    			String tid = commemtPost.getString("tid");
    			String author = commemtPost.getString("author");
    			String authorid = commemtPost.getString("authorid");
    			String dateline = commemtPost.getString("datelinename");
    			String message = commemtPost.getString("message");
    			String authoricon = commemtPost.getString("authoricon");
    			bbsData =new BbsData();
    			// pid is parsed before any setter runs, so a non-numeric pid leaves an empty
    			// BbsData rather than null.
    			bbsData.setPid(Integer.parseInt(pid));
    			bbsData.setTid(Integer.parseInt(tid));
    			bbsData.setAuthor(author);
    			bbsData.setAuthorid(Integer.parseInt(authorid));
    			bbsData.setDateline(dateline);
    			bbsData.setMessage(message);
    			bbsData.setAuthoricon(authoricon);
    			
    			// The comments array is read only after the post header succeeds, so a bad header
    			// yields no comments even when data is well formed.
    			JSONArray array = response.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				try {
    					
    					JSONObject object = array.getJSONObject(i);
    					String id = object.getString("id");
    					String authors = object.getString("author");
    					String datelines = object.getString("datelinename");
    					String comment = object.getString("comment");
    					// Each comment needs a numeric id; otherwise only that comment is dropped.
    					Comment bbsComment = new Comment(Integer.parseInt(id), authors, datelines, comment);
    					commentList.add(bbsComment);
    					
    				} catch (Exception e) {
    				}
    			}
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	// Three elements, in the order next, post, comments.
    	return new Object[]{next,bbsData, commentList};
    }
    
    /**
     * 表情数据解析
     */
    public static List<EmojiData> getEmojiData(JSONObject response)
    {
    	List<EmojiData> emojiList = new ArrayList<EmojiData>();
    	
    	boolean loadSuccess = true;
    	int conuter = 0;
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		emojiList.clear();
    		
    		try {
    			JSONArray array = response.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				try {
    					
    					JSONObject object = array.getJSONObject(i);
    					// Each emoji needs both code and imgurl; an entry lacking either is
    					// dropped.
    					String code = object.getString("code");
    					String imgurl = object.getString("imgurl");
    					EmojiData emojiData =new EmojiData();
    					
    					emojiData.setCode(code);
    					emojiData.setImgurl(imgurl);
    					emojiList.add(emojiData);
    					
    				} catch (Exception e) {
    				}
    			}
    			
    			loadSuccess = false;
    		} catch (Exception e) {
    			
    			if(conuter>10)
    			{
    				break;
    			}
    			
    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return emojiList;
    }

    /**
     * Extends the single-argument overload by also requiring bodyshipinarray, whose elements are
     * stored as their toString text, so a number 3 becomes "3".
     */
    public static NewsDetailInfo getNewsRaidersDetail(JSONObject response, boolean isVideo)
    {
    	NewsDetailInfo newsDetailInfo = new NewsDetailInfo();
    	
    	boolean loadSuccess = true;
    	int conuter = 0;

		// videoList is created once outside the loop. It is filled only after getJSONArray
		// succeeds, and that pass then ends the loop.
		List<String> videoList = new ArrayList<>();
    	while(loadSuccess)
    	{
    		conuter = conuter + 1;
    		
    		try {
    			newsDetailInfo.setAid(response.getString("aid"));
    			newsDetailInfo.setTitle(response.getString("title"));
    			newsDetailInfo.setUrl(response.getString("url"));
    			newsDetailInfo.setPubdate(response.getString("pubdate"));

    			// A missing bodyshipinarray fails the pass after aid, title, url and pubdate are
    			// already set, so after six passes the object has those fields but no list.
    			JSONArray array = response.getJSONArray("bodyshipinarray");
    			for (int i = 0; i < array.length(); i++) {

					try {

						if(array.get(i)!=null) {
							videoList.add(array.get(i).toString());
						}
					} catch (Exception e) {
						e.toString();
					}
				}

				newsDetailInfo.setList(videoList);

    			loadSuccess = false;
    		} catch (Exception e) {

    			if(conuter>10)
    			{
    				break;
    			}

    			LogUtil.error(e);
    			LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
    			Log.i("出错啦!错误请看--->", e.toString());
    		}
    		conuter = conuter + 1;
    	}
    	return newsDetailInfo;
    }
    /**
     * Follows getCardGiftListData step for step, including the two-element callback when data is
     * absent. The only difference in each built GiftData is 1 instead of 0 in the argument just
     * before dname.
     */
    public static void getCardGiftListDataMy(GetDataBackcall getDataBackcall , JSONObject rs){
    	List<GiftData> appGiftNoDataList = new ArrayList<GiftData>();
    	boolean next = false;
    	int errcode  = 0;
    	String msg = "";
    	try {
    		//获取参数
    		if (rs.has("errcode")){
    			errcode = Integer.parseInt(rs.getString("errcode"));
    		}
    		
    		if (rs.has("msg")) {
    			msg = rs.getString("msg");
    		}
    		
    		next = rs.getBoolean("next");
    		if(!rs.has("data")){
    			getDataBackcall.backcall(new Object[]{appGiftNoDataList ,next});
    			return;
    		}
    		JSONArray array = rs.getJSONArray("data");
    		int aid;
    		String title = "";
    		String icon = "";//礼包图标
    		int proportion = 0;
    		String endline = "";//截止日期
    		String rewrad = "";//奖励
    		String dateline = "";//开始日期
    		String dname = "";//礼包所属游戏名称
    		int status = 0; 
    		
    		for (int i = 0; i < array.length(); i++) {
    			try {
    				JSONObject object = array.getJSONObject(i);
    				aid = object.getInt("aid");
    				title = object.getString("shorttitle");
    				icon = object.getString("icon");
    				proportion = object.getInt("proportion");
    				endline = object.getString("endline");
    				dname = object.getString("dname");
    				rewrad = object.getString("reward");
    				dateline = object.getString("beginline");
    				status = object.getInt("status");
    				appGiftNoDataList.add(new GiftData(aid, title, dateline, endline, "", rewrad, "", 0, status, proportion, icon,"",0,1,dname));
    				
    			} catch (Exception e) {
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	getDataBackcall.backcall(new Object[]{appGiftNoDataList,next,errcode,msg });
    }

    public static void getSearchKeyWordsData(GetDataBackcall getDataBackcall,JSONObject rs){
    	List<SearchHotData> appList = null;
    	try {
    		// The payload here is a bare List, not an Object[], and a missing data key goes to
    		// errorBackcall with null instead.
    		if (!rs.has("data")){
    			getDataBackcall.errorBackcall(null);
    			return;
    		}
    		JSONArray array = rs.getJSONArray("data");
    		// appList is created only after data reads as an array, so if data is present but not
    		// an array, the catch leaves it null and backcall receives null.
    		appList = new ArrayList<>();
    		if (array.length()>0){
				for(int n = 0; n < array.length(); n++){
					try {
						SearchHotData searchHotData = new SearchHotData();
						 JSONObject obj = array.getJSONObject(n);
						searchHotData.setAppName(obj.getString("shorttitle"));
						searchHotData.setIcon_url(obj.getString("icon"));
						appList.add(searchHotData);
					}catch (Exception e){

					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
    	getDataBackcall.backcall(appList);
	}

	/**
	 * Same parsing as getNewsRaidersData, but the result goes to the callback as {list, next}, the
	 * reverse of that method's return order.
	 */
	public static void getNewsRaidersSearchData(GetDataBackcall getDataBackcall,JSONObject response)
	{
		List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();

		boolean loadSuccess = true;
		boolean next = false;
		int conuter = 0;
		while(loadSuccess)
		{
			conuter = conuter + 1;
			newsList.clear();

			try {
				next = response.getBoolean("next");
				JSONArray array = response.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					try {

						JSONObject object = array.getJSONObject(i);
						String aid = object.getString("aid");
						String title = object.getString("title");
						String shortTitle = object.getString("shorttitle");
						String desc = object.getString("description");
						String pubdate = object.getString("pubdate");
						String litpic = object.getString("litpic");
						String arcurl = object.getString("arcurl");
						NewsRaiders newsRaiders = new NewsRaiders(aid, title, shortTitle, desc, pubdate, litpic,arcurl);
						newsList.add(newsRaiders);

					} catch (Exception e) {
					}
				}

				loadSuccess = false;
			} catch (Exception e) {

				if(conuter>10)
				{
					break;
				}

				LogUtil.error(e);
				LogUtil.error("连接失败 进行第"+conuter+"次重连连接");
				Log.i("出错啦!错误请看--->", e.toString());
			}
			conuter = conuter + 1;
		}
		getDataBackcall.backcall(new Object[]{newsList , next});
	}

}
