package com.ixbevo.remoteeye;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ixbevo.remoteeye.events.ServerResponseEvent;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for sending POST request to the server with JSON data.
 * The dialog box will appear with message during whole process of the request
 * If msgPreExecute or msgPostExecute is null then any dialog box will not be displayed.
 * <p/>
 * If some activity or services  need results( response in JSON) of the request then should register
 * itself to the event ServerResponseEvent
 */
public class SenderPost extends AsyncTask<Void, Void, String> {

    /**
     * Every SenderPost request carries this tag, so requestQueue.cancelAll(TAG) cancels all of
     * them together.
     */
    private static final String TAG = "SenderPost";

    /**
     * Url address for request
     */
    private String url;

    /**
     * Data for request (*.json, only text)
     */
    private String requestBody;

    private Context context;

    /**
     * Information which will be shown to user before starting asynchronous task
     */
    private String msgPreExecute;

    /**
     * Information which will be shown to user after finishing asynchronous task
     */
    private String msgPostExecute;

    /**
     * The value used for assigning the request to some receiver
     */
    private String classNameRequest;
    private RequestQueue requestQueue;

    private ProgressDialog dialog;
    /**
     * No Volley class is imported, so this is the Volley class of this package, which supplies the
     * shared queue.
     */
    private Volley volley;

    public SenderPost(Context context, String url, String requestBody, final String msgPreExecute, final String msgPostExecute, String classNameRequest, boolean withDialog) {
        this.context = context;
        this.url = ServerAddress.resolve(url);
        this.requestBody = requestBody;
        this.msgPreExecute = msgPreExecute;
        this.msgPostExecute = msgPostExecute;
        this.classNameRequest = classNameRequest;

        // Without a dialog the field stays null, and every dialog use below checks for null first.
        if (withDialog){
            dialog = new ProgressDialog(this.context);
        }
        volley = Volley.getInstance(context);
        requestQueue = volley.getRequestQueue();
    }


    /**
     * Making the web request
     */
    private void makeRequest() {
        // doInBackground only enqueues this request, so onPostExecute runs before the reply
        // arrives. Volley delivers the callbacks below on the main thread, where dismissing the
        // dialog is allowed.
        Request request = new StringRequest(Request.Method.POST, this.url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A reply that is not a JSON object is only printed, and no event is posted.
                    JSONObject jsonResponse = new JSONObject(response);
                    // Subscribers to ServerResponseEvent use "className" to tell whose reply this
                    // is. put replaces any "className" the server sent.
                    jsonResponse.put("className", classNameRequest);

                    EventBus.getDefault().post(new ServerResponseEvent(jsonResponse));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Failures post no event, so subscribers receive nothing for a failed request.
                Log.INSTANCE.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // A null body sends the POST with no content.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    Log.INSTANCE.e("getBody()","UnsupportedEnc.Excp: " + uee.getMessage());
                    uee.printStackTrace();
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                    return null;
                }
            }
        };
        this.addToQueue(request);
    }

    /**
     * Adds volley request to the queue
     *  @param request Volley request
     */
    private void addToQueue(Request request) {
        if (request != null) {
            request.setTag(TAG);
            if (requestQueue == null)
                requestQueue = volley.getRequestQueue();
            // 60000 ms timeout, 3 retries, backoff multiplier 1, so each retry doubles the
            // timeout: 60, 120, 240 and 480 s, about 15 minutes in the worst case. A retried POST
            // may reach the server more than once.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 1));
            requestQueue.add(request);
        }
    }

    @Override
    protected void onPreExecute() {
        if (msgPreExecute != null && dialog != null) {
            dialog.setIcon(R.drawable.logor);
            dialog.setMessage(msgPreExecute);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Returns at once. The network work runs on Volley's threads, not on this task's thread.
        makeRequest();
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // Only the closing message is shown here. The progress dialog is dismissed in the response
        // callbacks.
        if (msgPostExecute == null) {
            return;
        }
        Utils.showSimpleMessage(context, msgPostExecute, null, true);
    }
}
