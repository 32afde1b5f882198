/*
 * Binds reply comments of a forum post to list rows and lets a comment's author delete it after
 * confirming. A delete sends a non-cached GET request through the application's shared Volley
 * queue, carrying the reply id plus the post's tid and pid. The response is parsed into a status
 * and a message, and the outcome is wrapped as a HandlerMission and sent to a handler on the main
 * looper. That mission removes the row and refreshes the list when the status is 1, and shows a
 * toast either way.
 */
package cn.lorvaria.collapsegakuen2assist.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.data.Comment;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class BbsReplyAdapter extends BaseAdapter {

    /**
     * Backing replies; a successful delete removes an entry from this list.
     */
    private List<Comment> list;
    private Context context;
    /**
     * Post identifiers, both sent with every delete request.
     */
    private int tid;
    private int pid;
    /**
     * Handler on the main looper that receives each delete's outcome.
     */
    private Handler messageHandler;
    private RequestQueue mQueue;
    private SharedPreferences preferences;

    // 构造方法
    public BbsReplyAdapter(Activity activity, List<Comment> list, int tid, int pid) {
        context = activity;
        this.list = list;
        this.tid = tid;
        this.pid = pid;
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        // Private preferences file from which the saved "userName" is read for the author check.
        preferences = context.getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return list != null ? list.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {

        final Comment comment = list.get(position);

        // A new row is inflated on every call, so the delete icon's visibility and listener are
        // always set on a fresh view.
        View rooview = View.inflate(context, R.layout.bbs_reply_list_item, null);

        TextView tvauthor = ViewHolder.get(rooview, R.id.tv_bbs_name_reply);
        TextView tvdate = ViewHolder.get(rooview, R.id.tv_bbs_date_reply);
        TextView tvcomment = ViewHolder.get(rooview, R.id.tv_bbs_message_reply);
        ImageView ivdelete = ViewHolder.get(rooview, R.id.iv_bbs_comment_delete);
        tvauthor.setText(comment.getAuthor());
        // The dateline goes to friendly_time as stored, with no suffix added.
        tvdate.setText(StringUtils.friendly_time(comment.getDateline()));
        tvcomment.setText(comment.getComment());

        // only the author of a comment may delete it
        if(comment.getAuthor().equals(preferences.getString("userName",""))){
            ivdelete.setVisibility(View.VISIBLE);

            ivdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A confirmation dialog comes first; only its positive button starts the
                    // delete, and the negative button just dismisses it.
                    new AlertDialog.Builder(context).setIcon(R.drawable.float_icon)
                            .setTitle("温馨提示").setMessage("您确定要删除此评论?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes the reply's id and the row position captured when
                                    // this row was bound.
                                    deleteReply(comment.getId(), position);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }else{
            // Rows by other authors hide the delete icon.
            ivdelete.setVisibility(View.GONE);
        }

        return rooview;
    }

    /**
     * Builds the delete request for one reply and queues it; the removal on success uses the
     * position passed in.
     */
    private void deleteReply(int repid, final int position) {

        String pathUrl = "http://bbs.forum.example/api/zhushouapi.php?action=deletecomment&id=" + repid + "&tid=" + tid + "&pid="
                + pid;

        JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, pathUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The parsed result is an array whose element 0 must be an Integer status
                        // and element 1 a String message, or the casts throw.
                        final Object[] object = NetAddress.getDeleteReply(response);
                        final int status = (Integer) object[0];
                        final String message = (String) object[1];

                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {

                                // Status 1 removes the row at the saved position, refreshes the
                                // list and shows the server's message; any other status shows a
                                // generic failure toast.
                                if (status == 1) {
                                    list.remove(position);
                                    BbsReplyAdapter.this.notifyDataSetChanged();
                                    ToastUtils.show(context, message);
                                } else {
                                    ToastUtils.show(context, "删除失败!");
                                }
                            }
                        };
                        // The outcome is handed to the main-looper handler rather than applied in
                        // the listener.
                        messageHandler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley error after the retries shows a network-check toast, and the
                        // list is left unchanged.
                        ToastUtils.show(context, "请检查网络是否连接正常");
                    }

                }) {

            // 2000 ms timeout, up to 10 retries, no growth; built once so its retry count advances.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);
            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };

        //防止网络相同数据不更新
        jrequest.setShouldCache(false);

        // Requests go through the application-wide queue.
        mQueue.add(jrequest);
    }
}
