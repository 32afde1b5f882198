/*
 * Builds the app's home screen. onCreate inflates the layout and an overflow popup menu, registers
 * a local login receiver and starts an update check. It then wires the listeners, requests banner
 * data, sets up the two-page guide pager and schedules a large and a small advertisement.
 * Background threads never touch views; they post MessageHandler.HandlerMission objects to
 * messageHandler, which runs them on the main looper. Login state lives in the "uid" preference,
 * where -1 means logged out, and it decides whether the logout row and its divider line are shown
 * in the popup.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.adapter.ImagePagerAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.MyFragmentPagerAdapter;
import cn.lorvaria.collapsegakuen2assist.data.BannerData;
import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.dialog.Effectstype;
import cn.lorvaria.collapsegakuen2assist.dialog.NiftyDialogBuilder;
import cn.lorvaria.collapsegakuen2assist.dialog.util.BitmapCache;
import cn.lorvaria.collapsegakuen2assist.fragment.GudegFragmentone;
import cn.lorvaria.collapsegakuen2assist.fragment.GudgeFragmentwo;
import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.util.AnimationUtil;
import cn.lorvaria.collapsegakuen2assist.util.DownloadServices;
import cn.lorvaria.collapsegakuen2assist.util.LogUtil;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.NetTool;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.util.UpdateManager;
import cn.lorvaria.collapsegakuen2assist.view.AutoScrollViewPager;
import cn.lorvaria.collapsegakuen2assist.view.JazzyViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.ListUtils;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: MainPage
 * @Description: 首页
 */
public class MainPage extends BaseActivity{

/******************声明控件***************************/
	
	public final static String cutflag = "CUT_FLAG";//创建快捷方式
	public static boolean iscard = true;
	private ProgressDialog dialog;
	private JazzyViewPager guidepager;//引导页
	private RadioGroup mGroup;
	private RelativeLayout btn_logon,view_bdlm;
	private AutoScrollViewPager pager;
	private ImageView btnMode,btnSearch,iv_line,imgone,imgtwo;
/***********popwindow*************************************************************/
	private PopupWindow pop;
	private View window;		
/*********************************************************/
	private List<BannerData> bannerList=new ArrayList<BannerData>();
	private CountDownTimer mDowntimer;
	private RequestQueue mQueue;
	private FrameLayout.LayoutParams lytp;
	/**
	 * Written by the shortcut thread from IfaddShortCut() and read later inside the mission posted
	 * to the main looper; false leads to a shortcut install broadcast.
	 */
	private Boolean flag = false;//是否已有快捷方式
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private LocalBroadcastManager localBroadcastManager; 
	/**
	 * Static so it can be reached without an activity reference; each onCreate replaces it with a
	 * new instance, registered with LocalBroadcastManager and unregistered in onDestroy.
	 */
	public static resultLoginReceive mLoginreceive; //登录动态注册广播
	/**
	 * Broadcasts must use exactly this action for resultLoginReceive to reveal the logout row.
	 */
	private String loginAction="cn.lorvaria.LOGIN";//登录标记
	
	/***********************保存登陆状态***************************/
	private SharedPreferences preferences;
	private  SharedPreferences.Editor editor;
	private NiftyDialogBuilder dialogBuilder;
	private Effectstype effect;
	/**
	 * Bound to the main looper in onCreate, so missions sent from worker threads or Volley
	 * callbacks run on the UI thread.
	 */
	private Handler messageHandler;
	/**
	 * Type code of the large ad: 1 opens the article detail page, 2 starts the download service,
	 * and any other value only hides the ad when it is clicked.
	 */
	private int status;
	/**
	 * Payload of the large ad; it stays null while no ad option has arrived.
	 */
	private GGData addata=null;
	/**
	 * Type code of the small ad, with the same meaning as status but kept separate.
	 */
	private int littleStatus;
	private GGData littleAddata=null;
	public boolean interceptFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);	
		// Must exist before newAdvertisement, newAdvertisementtwo or the banner request post
		// anything, so it is created first.
		messageHandler=new MessageHandler(Looper.getMainLooper());
		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		// The application-wide Volley queue, shared by the banner request and both ad image
		// loaders.
		mQueue=MainApplication.queue;
		/*******************判断有无登陆****************************/
		preferences = getSharedPreferences("collapsegakuen2assist", 
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		window = View.inflate(this, R.layout.popubwindow, null);
		btn_logon = (RelativeLayout) window.findViewById(R.id.pop_logon);
		iv_line = (ImageView) window.findViewById(R.id.iv_line);
		int windowwidth = this.getResources().getDisplayMetrics().widthPixels;
		// The popup is two fifths of the screen width, for example 1080 px wide gives 1080*2/5 =
		// 432 px, and its height wraps its content.
		pop = new PopupWindow(window, windowwidth*2/5,
				FrameLayout.LayoutParams.WRAP_CONTENT,false);		
	    //设置空背景，使点击外部可关闭
		pop.setBackgroundDrawable(new BitmapDrawable());  
        //点击外部关闭
		pop.setOutsideTouchable(true);  
		// Together with the background drawable and outside-touchable flag, focus lets a tap
		// outside the popup or the back key dismiss it.
		pop.setFocusable(true);
		//默认隐藏软键盘，弹出时调整布局大小
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    /**************动态注册广播*********************************/
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		mLoginreceive = new resultLoginReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(loginAction);//登录监听
		// Registration happens before the update check and view setup, so a login broadcast sent
		// at any point during this activity's life reaches the receiver.
		localBroadcastManager.registerReceiver(mLoginreceive, filter);
		/******************************************************/
		//软件升级
		UpdateManager.getUpdateManager().checkAppUpdate(this, false,
				getString(R.string.updateurl));
		// Order matters: initView fills the view fields that initListener, initAllItems and
		// intGuide use, and initAllItems later calls initData, which needs pager and mGroup.
		initView();
		initListener();	
		initAllItems();
		intGuide();	
		// -1 is the default for a missing uid, so a fresh install starts with the logout row and
		// its divider hidden.
		if (preferences.getInt("uid", -1) != -1) {
			iv_line.setVisibility(View.VISIBLE);
			btn_logon.setVisibility(View.VISIBLE);
		} else {
			iv_line.setVisibility(View.GONE);
			btn_logon.setVisibility(View.GONE);
		}
		// Runs only on the first launch, decided by the CUT_FLAG preference.
		getAddShortCut();//匹配快捷方式图标
		// The large ad is posted at once, while the small ad waits seven seconds before posting.
		newAdvertisement();//显示广告
		newAdvertisementtwo();
	}
	@Override
	 protected void onStart() {
		super.onStart();
		// Banners are fetched again each time the activity becomes visible. Since onCreate also
		// calls this, a fresh launch sends two requests, and each non-empty response rebuilds the
		// adapter.
		initAllItems();
	}
	private void newAdvertisement() {
		// The thread only wraps the ad lookup in a mission and posts it, so getAdvertisement
		// itself runs on the main thread.
		new Thread(new Runnable() {		
			@Override
			public void run() {				
				//创建消息
				Message msg = Message.obtain();
				msg.obj=new MessageHandler.HandlerMission(){
					@Override
					public void exec() {
						// optionAd is read when the mission runs. It is expected to be an Object[]
						// holding an Integer status at index 0 and a GGData at index 1, and null
						// skips loading the image.
						getAdvertisement(MainApplication.optionAd);
					}				
				};	
				//发送消息
				messageHandler.sendMessage(msg);		
			}
		}).start();		
	}
	private void newAdvertisementtwo() {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					// A 7000 ms wait, the same length as the large ad's countdown, before the
					// small ad's mission is posted.
					Thread.sleep(1000*7);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 创建消息
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// Reads optionAdtwo only after the delay, so a value set during those
						// seven seconds is picked up.
						getAdvertisementlittle(MainApplication.optionAdtwo);
					}
				};
				// 发送消息
				messageHandler.sendMessage(msg);
			}
		}).start();
	}
	/****************显示广告界面的方法***********************************************/
	private void getAdvertisement(Object option) {
		// Finds the large ad views and wires the close button. When an option is given it unpacks
		// the status and payload, posts the image load and starts a 7000 ms countdown that hides
		// the layout. The click handler then routes by status.
		final RelativeLayout adverLay=(RelativeLayout)findViewById(R.id.adver_layout);
		final ImageView adver_img=(ImageView)findViewById(R.id.adver_img);
		final Button adver_close=(Button)findViewById(R.id.adver_close);
		adver_close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				adverLay.setVisibility(View.GONE);;	
				// Cancelling stops the countdown so its onFinish does not fire after the user has
				// closed the ad.
				mDowntimer.cancel();
			}
		});	
		if (option != null) {
			// Any other array shape or element type throws ClassCastException here, on the main
			// thread.
			status = (Integer) ((Object[]) option)[0];
			addata = (GGData) ((Object[]) option)[1];
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					// A new ImageLoader with a new BitmapCache is built on every call, so no
					// bitmap cache is shared between the two ad methods.
					ImageLoader imageLoader = new ImageLoader(mQueue,
							new BitmapCache());

					ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							
							// Volley's ImageLoader may call onResponse immediately with a null
							// bitmap before the real one arrives; the layout waits for the bitmap.
							if (response.getBitmap() == null) {
								return;
							}
							adver_img.setImageBitmap(response.getBitmap());
							adver_img.setVisibility(View.VISIBLE);
							adverLay.setVisibility(View.VISIBLE);	
							// The layout is made visible before the flip animation starts, so the
							// animation plays on a view that is already shown.
							AnimationUtil.loadanim2(adver_img, getApplicationContext(), R.anim.fanzhuan);

                           // After a 1000*1+500 = 1500 ms wait, a mission shows the close button,
                           // so the ad stays on screen at least that long before it can be
                           // dismissed.
                           new Thread(new Runnable() {						
						   @Override
							public void run() {
								try {
									Thread.sleep(1000 * 1 + 500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// 创建消息
								Message message = Message.obtain();
								message.obj = new MessageHandler.HandlerMission() {
									@Override
									public void exec() {
										adver_close.setVisibility(View.VISIBLE);
									}
								};
								// 发送消息
								messageHandler.sendMessage(message);
							}
					    }).start();
						}

					};
					// The image URL comes from the payload's litpic, which the click handler also
					// forwards to the detail page.
					imageLoader.get(addata.getLitpic(), imageListener);
				}
			};
			// 发送消息
			messageHandler.sendMessage(message);
			// The 7000 ms countdown starts when the load mission is posted, not when the bitmap
			// arrives, so a slow download shortens how long the ad stays visible. The 1000 ms tick
			// does nothing.
			mDowntimer = new CountDownTimer(1000 * 7, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					adverLay.setVisibility(View.GONE);
				}
			}.start();
		}
		adver_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a click event with the analytics library before acting on the ad.
				MobclickAgent.onEvent(MainPage.this, "collapsegakuen2assist001");
				mDowntimer.cancel();
				if (status == 1) {
					// A status of 1 opens the detail page with the aid, name and litpic taken from
					// the ad payload.
					Intent intent = new Intent(MainPage.this,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("aid", addata.getAid());
					bundle.putString("title", addata.getName());
					bundle.putString("litpic", addata.getLitpic());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (status == 2) {
					// A status of 2 starts a download only with a connection; without one a long
					// toast explains why nothing happens.
					if (NetTool.isConnecting(MainPage.this)) {
						MobclickAgent.onEvent(MainPage.this,
								"collapsegakuen2assist002");
						Intent regIntent = new Intent(MainPage.this,
								DownloadServices.class);
						// putExtra accepts a custom object only if it is Serializable or
						// Parcelable, so GGData must keep one of these to reach DownloadServices.
						regIntent.putExtra("addata", addata);
						startService(regIntent);
					} else {
						Toast.makeText(MainPage.this, 
								"无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
					}
					}
					// The layout is hidden after every click, whatever the status.
					adverLay.setVisibility(View.GONE);
				}
			});	
	}
   /**
    * Same pattern as getAdvertisement for the small ad, but with no auto-hide countdown and no
    * delayed close button; the close button works at once.
    */
   private void getAdvertisementlittle(Object option) {
		final RelativeLayout rel_little=(RelativeLayout)findViewById(R.id.rel_little);
		final ImageView img_adver=(ImageView)findViewById(R.id.adver_little);
		final Button close=(Button)findViewById(R.id.closetwo);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_little.setVisibility(View.GONE);
			}
		});
		// With a null option the small banner stays hidden, but the click listener below is still
		// installed.
		if (option != null) {
			// Uses its own littleStatus and littleAddata fields so the small ad's click target does not
			// overwrite the large ad's.
			littleStatus = (Integer) ((Object[]) option)[0];
			littleAddata = (GGData) ((Object[]) option)[1];
			Message message = Message.obtain();
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					ImageLoader imageLoader = new ImageLoader(mQueue,
							new BitmapCache());

					ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
						@Override
						public void onResponse(ImageLoader.ImageContainer response,boolean isImmediate) {
								if (response.getBitmap() == null) {
									return;
								}
								img_adver.setImageBitmap(response.getBitmap());
								img_adver.setVisibility(View.VISIBLE);
								rel_little.setVisibility(View.VISIBLE);						
						}
					};
					// The request is made inside the mission, so the image fetch starts from the
					// main thread through the shared queue.
					imageLoader.get(littleAddata.getLitpic(), imageListener);
				}
			};
			// 发送消息
			messageHandler.sendMessage(message);
		}
		// Clicks are routed the same way as the large ad but use littleStatus and littleAddata,
		// and they log different analytics event ids.
		img_adver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(MainPage.this, "collapsegakuen2assist004");
				if (littleStatus == 1) {
					Intent intent = new Intent(MainPage.this,
							NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("aid", littleAddata.getAid());
					bundle.putString("title", littleAddata.getName());
					bundle.putString("litpic", littleAddata.getLitpic());
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (littleStatus == 2) {
					if (NetTool.isConnecting(MainPage.this)) {
						MobclickAgent.onEvent(MainPage.this,
								"collapsegakuen2assist005");
						Intent regIntent = new Intent(MainPage.this,
								DownloadServices.class);
						regIntent.putExtra("addata", littleAddata);
						startService(regIntent);
					} else {		
						Toast.makeText(MainPage.this, 
								"无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
					}
				}
				// The small ad is hidden after every click, whatever the status.
				rel_little.setVisibility(View.GONE);
			}
		});
	}
	/////////////////////////////////////////////////////////////////////////
	private void initView() {
		//整体
		pager = (AutoScrollViewPager)findViewById(R.id.tuijian_pager);
		// Hosts the two guide fragments that intGuide adds.
		guidepager = (JazzyViewPager)findViewById(R.id.guide_pager);
		//创建单选按钮
		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		btnMode = (ImageView) findViewById(R.id.btn_mode);
		imgone = (ImageView)findViewById(R.id.img_one);
		imgtwo = (ImageView)findViewById(R.id.img_two);
		//搜索	
		btnSearch = (ImageView) findViewById(R.id.btn_search);
		view_bdlm = (RelativeLayout)findViewById(R.id.layout_adbtlm);
	}
	/******************初始化监听事件**********************************************/
	private void initListener() {	
		//搜索
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPage.this, SearchPage.class);		
				// Search is scoped to typeid 4565, the same category the banner request asks for.
				intent.putExtra("typeid", 4565);	
				intent.putExtra("type", "typeid");		
				startActivity(intent);
			}
		});
		btnMode.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// The popup opens under the mode button, shifted 20 px to the right; a second
					// tap on the button closes it.
					pop.showAsDropDown(v, 20, 0);
				}
			}
		});
		//礼包中心=============
		window.findViewById(R.id.pop_mygift).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The gift center needs a logged-in uid; otherwise the login screen opens instead.
			if (preferences.getInt("uid", -1) != -1) {
					startActivity(new Intent(MainPage.this,MyGiftActivity.class));
				} else {
					startActivity(new Intent(MainPage.this,	LoginActivity.class));
				}
			}
		});

		//分享朋友=============
		window.findViewById(R.id.pop_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share sent through a system chooser, so the user picks the target
				// app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT,"我在示例站（appsite.example）" +
						"发现了崩坏学园2攻略助手，觉得很好，推荐一下！http://android.appsite.example/soft/1125425.html");
				startActivity(Intent.createChooser(intent, "崩坏学园2攻略助手"));
			}
		});
		//意见反馈===========
		window.findViewById(R.id.pop_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				startActivity(new Intent(MainPage.this,FeedBackActivity.class));
			}
		});
		//升级=================
		window.findViewById(R.id.pop_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the check starts. Passing true here, instead of
				// false as in onCreate, marks this as a check the user asked for.
				pop.dismiss();	
				//软件升级
				UpdateManager.getUpdateManager().checkAppUpdate(MainPage.this, true,
						getString(R.string.updateurl));
			}
		});
		//收藏列表===========
		window.findViewById(R.id.pop_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainPage.this,CollectListPage.class));
			}
		});
		// Only when the UMENG_CHANNEL manifest metadata equals one particular value do the hidden
		// recommendation row and its divider appear, opening PhoneassistCollection.
		if (StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL")!=null&&
				StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL").equals("lenovo")) {
			window.findViewById(R.id.yx).setVisibility(View.VISIBLE);
			window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
			window.findViewById(R.id.pop_yxtj).setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainPage.this,
							PhoneassistCollection.class));		
				}
			});
		}
		// Another channel value reuses the same row but opens GGWebActivity with a title and URL
		// extra. Because the two values differ, at most one of these blocks applies.
		if (StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL")!=null&&
				StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL").equals("jifeng")) {
			window.findViewById(R.id.yx).setVisibility(View.VISIBLE);
			window.findViewById(R.id.pop_yxtj).setVisibility(View.VISIBLE);
			window.findViewById(R.id.pop_yxtj).setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
						Intent intent= new Intent(MainPage.this,GGWebActivity.class);
						intent.putExtra("webtitle", "游戏推荐");
						intent.putExtra("weburl", "http://h5game.gfan.com/html.php?gid=7");
						startActivity(intent);
				}
			});
		}
		//关于
		window.findViewById(R.id.pop_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainPage.this,AboutActivity.class));
			}
		});
		//退出登录=================
		window.findViewById(R.id.pop_logon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//初始化登录信息
				editor.putInt("uid", -1);
				editor.putString("userName", "");
				// commit writes synchronously, so the next read of "uid" already sees the logout.
				editor.commit();
				iv_line.setVisibility(View.GONE);
				btn_logon.setVisibility(View.GONE);
				Toast.makeText(MainPage.this, 
						"您已退出登录", Toast.LENGTH_LONG).show();
				pop.dismiss();
			}
		});		
	}	    		
	
	/* 获取轮播图数据 */
	private void initAllItems() {	
		// Asks for page 1 of category 4565 with a page size of 4, which matches the four radio
		// buttons initData can check.
		String  bannerUrl= "http://zhushouapi.appsite.example/index.php?m=Article&a=lists&page=1&typeid=4565&flag=f,p,l&pageSize=4";

		// GET 请求
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
				bannerUrl, null, new Response.Listener<JSONObject>() {
					//响应正确监听
					@Override
					public void onResponse(JSONObject response) {
						//得所有的数据
						final List<BannerData> banners = NetAddress.getBannerData(response);
						//创建消息
						Message msg = Message.obtain();
						// Swapping bannerList and rebuilding the pager inside a mission keeps both
						// on the main looper.
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// An empty or null list keeps the banners shown so far, so the
								// modulo in initData never divides by zero.
								if (banners != null && banners.size() > 0) {	
									bannerList = banners;
									initData();
								}
							}
						};
						//发送消息
						messageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					//响应错误监听
					@Override
					public void onErrorResponse(VolleyError error) {
						//创建消息
						Message msg = Message.obtain();
						// A network failure only shows a toast; banners already shown stay in
						// place.
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								ToastUtils.show(MainPage.this, "网络连接失败，请检查网络是否正常");
							}
						};
						//发送消息
						messageHandler.sendMessage(msg);
					}
				}) {
				
			//设置超时时间 (built once, so its retry count advances)
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(1000 * 2, 10, 1.0f);
			// Volley keeps using this single policy instance. Each attempt's timeout starts at
			// 2000 ms and DefaultRetryPolicy adds the timeout times the 1.0 multiplier on each of
			// up to 10 retries, so the timeouts run 2000, 4000, 8000 ms and so on.
			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
			//是否缓存
		jrequest.setShouldCache(true);
		mQueue.add(jrequest);
	}
	/**
	 * Fills the guide pager with two fragments through a FragmentPagerAdapter and a zoom-in
	 * transition.
	 */
	private void intGuide() {
		ArrayList<Fragment>guidelist= new ArrayList<Fragment>();
		guidelist.add(new GudegFragmentone());
		guidelist.add(new GudgeFragmentwo());
		guidepager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);	
		guidepager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), guidelist));
	}
	/**用于选项的轮播图片的展示**/
	private void initData() {
		//图片的轮播
		pager.startAutoScroll();
       //创建轮播图的适配器
        final ImagePagerAdapter adapter = new ImagePagerAdapter(this, bannerList)
                .setInfiniteLoop(true);
        // Each call makes a new infinite-loop adapter over the current bannerList and replaces the
        // page listener. Because the adapter loops, page positions can exceed the list size, which
        // is why the listener takes a modulo.
        pager.setAdapter(adapter);
        // Pages advance every 5000 ms, and touching the pager pauses scrolling.
        pager.setInterval(5000);//轮播的间隔时间
        //触摸时停止轮播
        pager.setStopScrollWhenTouch(true);
        //页面切换监听
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ListUtils.getSize gives 0 for an empty list, which would make this modulo throw;
                // bannerList only ever takes a non-empty list, so the divisor is at least 1.
                // With 4 banners and an infinite-loop adapter, position 9 gives 9 % 4 + 1 = 2, so
                // radio1 is checked. Cases stop at 4, matching pageSize=4 in the banner request; a
                // fifth banner would leave the radio group unchanged.
                switch (position % ListUtils.getSize(bannerList) + 1) {
                    
                	case 1:
                		mGroup.check(R.id.radio0);
                		break;
                	case 2:
                		mGroup.check(R.id.radio1);
                		break;
                	case 3:
                		mGroup.check(R.id.radio2);
                		break;
                	case 4:
                		mGroup.check(R.id.radio3);
                		break;

                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
	}
	/***********创建快捷方式==匹配图标*********************/
	private void getAddShortCut() {
		// An empty value means first launch. The flag is saved before the thread starts, so the
		// check runs once per install even if it later fails.
		String flagString = preferences.getString(cutflag, "");
		if ("".equals(flagString)) {//判断	是否已创建	
			preferences.edit().putString(cutflag, "collapsegakuen2assist")
					.commit();
			new Thread() {
				@Override
				public void run() {
					try {
						// Waits 3000 ms before querying the launcher, keeping the query out of the
						// first moments of startup.
						sleep(3000);
					} catch (InterruptedException e) {
						LogUtil.error(e);
					}
					// The provider query runs on this worker thread; only the install broadcast is
					// sent from the main looper.
					flag = IfaddShortCut();
					//创建消息
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							if (!flag) {
								//创建快捷方式						
								addShortCut();
							}
						}

					};
					//发送消息
					messageHandler.sendMessage(message);				}
				}.start();		
		}
	}
	//*******************查询桌面是否已有快捷方式*****************************************
	public boolean IfaddShortCut() {
		// Looks up the launcher's favorites provider for any row titled with the app name, and
		// treats at least one row as an existing shortcut. A null cursor counts as no shortcut.
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();
		final int version = Build.VERSION.SDK_INT;
		String AUTHORITY;
		// Below FROYO (API 8) the older launcher authority is used, otherwise the launcher2 one.
		if (version < Build.VERSION_CODES.FROYO) {
			AUTHORITY = "com.android.launcher.settings";
		} else {
			AUTHORITY = "com.android.launcher2.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?",
				new String[] { getString(R.string.app_name) }, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut = true;
		}
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}
	/************创建桌面快捷方式***********************************************************/
	public void addShortCut() {
		// 快捷方式名称
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Sends the INSTALL_SHORTCUT broadcast with the app name, an icon resource and
		// duplicate=false, plus a launcher intent that opens StartPage.
		shortcut.putExtra("android.intent.extra.shortcut.NAME", getResources()
				.getString(R.string.app_name));
		Intent.ShortcutIconResource icon;
		// 根据渠道选择图标
		if ((StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL")!=null&&
				StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL").equals("sougou"))
				||("ppzhushou".equals(StringUtils.getMetaValue(MainPage.this,"UMENG_CHANNEL")))) {
			icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.i140);
		} else {
			icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.i140);
		}
		shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 点击快捷方式启动StartPage
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		// These flags make the shortcut act like a launcher tap, resetting the task if needed
		// rather than pushing a new copy on top.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		launchIntent.setClass(this, StartPage.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcut);
	}
	//**********************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to DoubleClickExitHelper, and its return value decides whether the event is
		// consumed; other keys fall back to the default handling.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//绑定监听手机上的返回键
			flag = mDoubleClickExitHelper.onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		//保存缓存到本地
		MainApplication.IMAGE_CACHE.saveDataToDb(this, "IMAGE_CACHE");
		//注销广播
		localBroadcastManager.unregisterReceiver(mLoginreceive);
		interceptFlag=true;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume analytics calls are paired with the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("MainPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainPage");
		MobclickAgent.onPause(this);
	}
	/**
	 * Shows the logout row and its divider for any intent carrying loginAction; extras are not
	 * read.
	 */
	class resultLoginReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
              iv_line.setVisibility(View.VISIBLE);
			  btn_logon.setVisibility(View.VISIBLE);
		}
	}

	  /**
	   * 用来折叠通知栏
	   * @param context
	   */
	  public static void collapseStatusBar(Context context)
	  {
	    try
	    {
	      // Uses reflection on the "statusbar" system service, whose method is "collapse" up to
	      // JELLY_BEAN (API 16) and "collapsePanels" after that. Any failure is printed and
	      // ignored.
	      Object statusBarManager = context.getSystemService("statusbar");
	      Method collapse = null;
	      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
	        collapse = statusBarManager.getClass().getMethod("collapse", new Class[0]);
	      else
	        collapse = statusBarManager.getClass().getMethod("collapsePanels", new Class[0]);
	      collapse.invoke(statusBarManager, new Object[0]);
	    }
	    catch (Exception localException)
	    {
	      localException.printStackTrace();
	    }
	  }
	/**
	 * Reads a string from the application's manifest meta-data for the given key.
	 */
	public String getMetaValue(Context context, String metaKey)
	  {
	    String s = null;
	    if (context != null && metaKey != null)
	    {
	      try
	      {
	        // Without GET_META_DATA metaData would be null. Returns null
	        // when the key, the context or the metadata is missing.
	        ApplicationInfo aiApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        // A present key whose value is not a string also gives null, because Bundle.getString
	        // returns null on a type mismatch.
	        if (aiApplicationInfo != null && aiApplicationInfo.metaData != null)
	          s = aiApplicationInfo.metaData.getString(metaKey);
	      }
	      catch (PackageManager.NameNotFoundException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    return s;
	  }



}
