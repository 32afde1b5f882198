/*
 * Shows one category of articles as a paged list that the user refreshes by pulling down and
 * extends from a footer button. The category comes from the launching intent's extras: typeid is
 * the value and type names the query parameter it is sent under. Each load runs a GetDataTask,
 * whose background step only queues a Volley request. The reply is parsed by
 * NetAddress.getNewsRaidersData, and the view changes are posted as a message to a handler on the
 * main looper. pageNo and next are shared by all loads: a pull-down resets pageNo to 1 and
 * replaces the list, while a footer load appends to it.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.adapter.NewsRaidersAdapter;
import cn.lorvaria.collapsegakuen2assist.data.NewsRaiders;
import cn.lorvaria.collapsegakuen2assist.util.AppManager;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import cn.lorvaria.collapsegakuen2assist.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsListPage extends Activity {
    private DropDownListView listView;
    private NewsRaidersAdapter newsRaidersAdapter;
    /**
     * Replaced on each pull-down load and appended to on footer loads; a new adapter is built
     * around it whenever it is replaced.
     */
    private List<NewsRaiders> newsList;
    private ImageView btn_back;
    private TextView tvTitle;

    private String title;
    private String type;
    private int typeid;
    private RequestQueue mQueue;
    private RelativeLayout layoutNoresult;

    private Handler messageHandler;
    /**
     * Page number the next request asks for; it starts at 1 and goes up by one only after a page
     * that has items arrives while the server says more follow.
     */
    private int pageNo = 1;
    /**
     * The server's flag for whether pages remain, set from element 0 of the parsed reply before
     * the view task runs.
     */
    private boolean next = false;
    private ImageView btn_search;
    private ProgressBar proLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);

        // Tied to the main looper, so the messages posted from the network callbacks are handled
        // on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        mQueue = MainApplication.queue;
        newsList = new ArrayList<NewsRaiders>();

        // The launching intent must carry extras, since the bundle is read without a null check.
        Bundle bundle = getIntent().getExtras();
        typeid = bundle.getInt("typeid");
        title = bundle.getString("title");
        type = bundle.getString("type");

        intView();
        intData();

        // The first load counts as a pull-down, so it builds the adapter and, when more pages
        // follow, sets up the footer.
        new GetDataTask(true).execute();
        AppManager.getAppManager().addActivity(NewsListPage.this);
    }

    private void intView() {
        listView = (DropDownListView) findViewById(R.id.listview);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (ImageView) findViewById(R.id.btn_search);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);

        tvTitle.setText(title);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsListPage.this.finish();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    private void intData() {
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                // A pull-down starts again from page 1, and its reply replaces the whole list.
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    /**
     * Builds the URL for page pageNo with 20 items per page, using type as the parameter name and
     * typeid as its value; for example, with type "typeid", typeid 7 and pageNo 2 the URL ends in
     * "&page=2&typeid=7".
     */
    private String getUrl(int typeid) {
        String url = "http://assistapi.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + type + "="
                + typeid;
        return url;
    }

    /**
     * isDropDown true means the reply replaces the list and adapter; false means it is appended,
     * as for a footer load.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        @Override
        protected List<NewsRaiders> doInBackground(Void... params) {

            // Only queues the request and returns at once; the list it returns is not the reply,
            // which arrives later in onResponse.
            String raidersURL = getUrl(typeid);
            JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, raidersURL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    final Object[] object = NetAddress.getNewsRaidersData(response);
                    // Element 0 is the more-pages flag and element 1 the parsed list; the flag is
                    // stored in the field, which exec reads when it runs.
                    next = (Boolean) object[0];
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            // Four cases: more pages with items in this reply; more pages but no
                            // items, handled as the end with the no-result view; the last page
                            // loaded from the footer; and the last page loaded by a pull-down.
                            if (next) {
                                if (object[1] != null && ((List<NewsRaiders>) object[1]).size() > 0) {
                                    // Advanced only here, so a failed request leaves pageNo
                                    // pointing at the same page for the next try.
                                    pageNo++;
                                    layoutNoresult.setVisibility(View.GONE);
                                    if (isDropDown) {
                                        // The footer listener is installed only on this path, so
                                        // footer loads exist only after a pull-down that found
                                        // more pages.
                                        listView.setDropDownStyle(true);
                                        listView.setOnBottomStyle(true);
                                        listView.setOnBottomListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new GetDataTask(false).execute();
                                            }
                                        });

                                        newsList = (List<NewsRaiders>) object[1];
                                        newsRaidersAdapter = new NewsRaidersAdapter(NewsListPage.this, newsList, listView, 1);
                                        listView.setAdapter(newsRaidersAdapter);

                                        // The refresh header shows the label 更新于 followed by
                                        // month-day and 24-hour time.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                                        listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));
                                    } else {
                                        newsList.addAll((List<NewsRaiders>) object[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();
                                        listView.onBottomComplete();
                                    }
                                } else {
                                    // Stops further footer loads and shows the no-result view.
                                    listView.setHasMore(false);
                                    listView.onBottomComplete();
                                    layoutNoresult.setVisibility(View.VISIBLE);
                                }
                            } else if (!isDropDown) {
                                // The last page, loaded from the footer, is appended too.
                                newsList.addAll((List<NewsRaiders>) object[1]);
                                newsRaidersAdapter.notifyDataSetChanged();
                                listView.setHasMore(false);
                                listView.onBottomComplete();
                            } else {
                                // A pull-down that returns the only page still replaces the list;
                                // the no-result view shows only when that page is empty.
                                newsList = (List<NewsRaiders>) object[1];
                                newsRaidersAdapter = new NewsRaidersAdapter(NewsListPage.this, newsList, listView, 1);
                                listView.setAdapter(newsRaidersAdapter);
                                layoutNoresult.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);

                                listView.setHasMore(false);
                                listView.onBottomComplete();
                            }
                            // Runs in all four cases, hiding the spinner shown while the first
                            // load is out.
                            proLoading.setVisibility(View.GONE);
                        }
                    };
                    messageHandler.sendMessage(message);
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            proLoading.setVisibility(View.GONE);
                            layoutNoresult.setVisibility(View.VISIBLE);
                            // ends the footer's load and any pull-down refresh, so either can be tried again
                            listView.onBottomComplete();
                            ToastUtils.show(NewsListPage.this, "请检查网络是否连接正常");
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }){
                // 2 s timeout, up to 10 retries, with no growth in the timeout between tries; built
                // once so its retry count advances.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10,1.0f);
                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };

            // Allows Volley to keep the reply in its cache for this URL.
            jrequest.setShouldCache(true);
            mQueue.add(jrequest);

            return newsList;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(NewsListPage.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking starts here and is ended by the matching calls in
        // onPause.
        MobclickAgent.onPageStart("NewsListPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsListPage");
        MobclickAgent.onPause(this);
    }

}
