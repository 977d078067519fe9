/*
 * Runs the linked-experts panel on the main screen: it shows and hides the open button, fetches
 * the device's linked experts from the server, and starts a call or an SMS/email reminder for the
 * expert the user picks. The open button makes the panel visible and sends the request. The answer
 * comes back as a ServerResponseEvent tagged with this class's simple name. It is parsed into
 * three buckets and joined into expertsList, which backs a new LinkedExpertsListAdapter. Call
 * rejection or timeout events for latestCalledExpert lead to a reminder offer, and voice events
 * press the same buttons and dialog actions. The instance registers on the EventBus when built and
 * unregisters when the activity is destroyed.
 */
package com.ixbevo.remoteeye.ui.linkedexperts;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.ErrorMessages;
import com.ixbevo.remoteeye.Log;
import com.ixbevo.remoteeye.NetworkUtils;
import com.ixbevo.remoteeye.R;
import com.ixbevo.remoteeye.ServerRequest;
import com.ixbevo.remoteeye.Utils;
import com.ixbevo.remoteeye.comm.SignalRCore;
import com.ixbevo.remoteeye.events.LinkedExpertsClosedEvent;
import com.ixbevo.remoteeye.events.ServerResponseEvent;
import com.ixbevo.remoteeye.events.ShowMainScreenEvent;
import com.ixbevo.remoteeye.events.VoiceExpertsListEvent;
import com.ixbevo.remoteeye.events.VoiceMakeCallEvent;
import com.ixbevo.remoteeye.events.VoiceNoEvent;
import com.ixbevo.remoteeye.events.VoiceYesEvent;
import com.ixbevo.remoteeye.events.call.RejectedDeviceCallEvent;
import com.ixbevo.remoteeye.events.call.TimeoutDeviceCallEvent;
import com.ixbevo.remoteeye.fontawesome.FontManager;
import com.ixbevo.remoteeye.integrations.chubb.LinkedExpertsCallEvent;
import com.ixbevo.remoteeye.integrations.chubb.LinkedExpertsConnectedListCreatedEvent;
import com.ixbevo.remoteeye.integrations.chubb.LinkedExpertsListEmpty;
import com.ixbevo.remoteeye.integrations.chubb.LinkedExpertsMakeCall;
import com.ixbevo.remoteeye.timers.InactivityTimer;
import com.ixbevo.remoteeye.ui.TextViewsUI;
import com.ixbevo.remoteeye.extensions.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedExpertsManager {
    /**
     * Static flags shared by every instance. askForNotifications decides whether a confirmation
     * dialog comes before a reminder is sent. sendNotificationsEnabled gates all reminders and is
     * also handed to the adapter.
     */
    public static boolean askForNotifications = true;
    public static boolean sendNotificationsEnabled = true;


    private final String TAG = "linkedExpertsCall";
    /**
     * Passed as the tag of each server request; onEventMainThread(ServerResponseEvent) drops any
     * response whose class name does not match it, ignoring case.
     */
    private final String className = getClass().getSimpleName();

    private final Activity activity;
    private final SignalRCore hubManager;
    private final TextViewsUI textViewsUI;

    private final RemoteCallTimer remoteCallTimer;

    private final View linkedExpertsView;
    private final ListView listView;
    /**
     * True only while the panel is open. It decides whether updateExpertsList builds an adapter
     * and whether the main-screen buttons are enabled.
     */
    private boolean listActive = false;
    /**
     * Connected experts plus offline experts that accept notifications. These sit at the head of
     * expertsList, so spoken numbers from 1 up to this count map onto them.
     */
    private int clickableExpertsNumber = 0;
    private final TextView buttonOpenLinkedExperts;
    private final TextView txtOpenLinkedExperts;

    private TextView buttonCloseLinkedExperts;
    private final View[] mainScreenButtons;
    /**
     * Last reminder dialog shown, kept so voice yes/no events can press its buttons.
     */
    private AlertDialog emailSmsDialog = null;
    /**
     * Set by callLinkedExpert and cleared by the rejection and timeout handlers, so a late event
     * for an older call is not matched.
     */
    private LinkedExpert latestCalledExpert = null;
    /**
     * Only hideAlways changes this, to false, after which setVisibility never shows the open
     * button again.
     */
    private Boolean btnVisible = true;

    /**
     * expertsList is what the list shows: connectedExperts, then offlineExpertsWithNotifications,
     * then offlineExperts. All four lists are rebuilt on each non-empty server response.
     */
    private final ArrayList<LinkedExpert> expertsList;
    private final ArrayList<LinkedExpert> connectedExperts;
    private final ArrayList<LinkedExpert> offlineExpertsWithNotifications;
    private final ArrayList<LinkedExpert> offlineExperts;

    public LinkedExpertsManager(Activity activity, SignalRCore hubManager) {
        this.activity = activity;
        this.hubManager = hubManager;
        textViewsUI = new TextViewsUI(activity);

        remoteCallTimer = new RemoteCallTimer(activity);

        linkedExpertsView = activity.findViewById(R.id.linkedExpertsView);
        listView = activity.findViewById(R.id.linked_experts_list);
        buttonOpenLinkedExperts = activity.findViewById(R.id.btnMakeCall);
        txtOpenLinkedExperts = activity.findViewById(R.id.txtMakeCall);
        textViewsUI.configureTextShowLinkedExperts(true, txtOpenLinkedExperts);
        mainScreenButtons = new View[] {
                activity.findViewById(R.id.btnInverterLayout),
                activity.findViewById(R.id.btnRemoteRecordingPreference),
                activity.findViewById(R.id.btnSendFiles),
                buttonOpenLinkedExperts,
                activity.findViewById(R.id.btnUnlink)
        };
        expertsList = new ArrayList<>();
        connectedExperts = new ArrayList<>();
        offlineExpertsWithNotifications = new ArrayList<>();
        offlineExperts = new ArrayList<>();

        buttonOpenLinkedExperts.setTypeface(FontManager.getTypeface(activity, "FontAwesome/FontAwesome.ttf"));
        // listActive must be true before the request goes out, because the response's
        // updateExpertsList builds an adapter only while it is set. Also,
        // switchMainScreenButtonsFocusableClickable reads it to disable the main buttons.
        buttonOpenLinkedExperts.setOnClickListener((view) -> {
            InactivityTimer.INSTANCE.userInteractionRegistered();

            linkedExpertsView.setVisibility(View.VISIBLE);
            LinkedExpertsManager.this.listActive = true;

            sendRequestGetLinkedExperts();
            switchMainScreenButtonsFocusableClickable();
            buttonCloseLinkedExperts.requestFocus();
        });

        // Assigned after the open-button listener is installed; the listener reads the field only
        // when clicked, so it is set by then.
        buttonCloseLinkedExperts = activity.findViewById(R.id.btnCloseLinkedExperts);
        buttonCloseLinkedExperts.setTypeface(FontManager.getTypeface(activity, "FontAwesome/FontAwesome.ttf"));
        buttonCloseLinkedExperts.setOnClickListener((view) -> {
            InactivityTimer.INSTANCE.userInteractionRegistered();
            closeList();
        });

        EventBus.getDefault().register(this);
        // Ties unregistration to activity destruction so the bus does not keep delivering to a
        // dead screen.
        ExtensionsKt.doOnDestroy(activity, () -> EventBus.getDefault().unregister(this));
    }

    /**
     * With a row selected, moves focus into that row if it can take focus. Otherwise it resets the
     * selection to the first row and focuses the close button. Nothing happens when no row is
     * selected (position -1).
     */
    public void dalvefenMSeriesKeyEvent(){
        int selectedItemPosition = listView.getSelectedItemPosition();
        if (selectedItemPosition>=0){
            View linearLayout = listView.getSelectedView();
            if (linearLayout.isFocusable()){
                linearLayout.requestFocus();
            }
            else{
                listView.setSelection(0);
                buttonCloseLinkedExperts.requestFocus();
            }
        }
    }
    private void clearLists()
    {
        expertsList.clear();
        connectedExperts.clear();
        offlineExpertsWithNotifications.clear();
        offlineExperts.clear();
    }

    /**
     * Builds a fresh adapter over expertsList each time, and only while the panel is open. The
     * adapter gets this manager as a constructor argument.
     */
    private void updateExpertsList()
    {
        if (listActive) {
            String buttonTxt = "hf_yes_number|hf_use_description|";
            String linked_experts_title = activity.getResources().getString(R.string.linkedExperts);
            buttonTxt = buttonTxt + linked_experts_title;
            String hint = buttonTxt;
            LinkedExpertsListAdapter linkedExpertListAdapter = new LinkedExpertsListAdapter(
                    activity,
                    this,
                    null,
                    expertsList,
                    LinkedExpertsManager.sendNotificationsEnabled,
                    false,
                    buttonTxt,
                    hint);
            listView.setAdapter(linkedExpertListAdapter);
        }
    }

    /**
     * clearLists and updateExpertsList run while listActive is still true, so the list is swapped
     * for an empty adapter before the panel is hidden. Only then do the buttons get re-enabled and
     * focus return to the open button. LinkedExpertsClosedEvent is posted on every call, even if
     * the panel was already closed.
     */
    public void closeList()
    {
        clearLists();
        updateExpertsList();

        linkedExpertsView.setVisibility(View.GONE);
        listActive = false;

        switchMainScreenButtonsFocusableClickable();
        buttonOpenLinkedExperts.requestFocus();
        EventBus.getDefault().post(new LinkedExpertsClosedEvent());
    }

    public void hideAlways()
    {

        btnVisible = false;
        setVisibility(false);
    }

    /**
     * The button is shown only when the connection is up and hideAlways has not been called. Any
     * other case closes the list and hides both the button and its label.
     */
    public void setVisibility(boolean connected) {
        if(connected && btnVisible)
        {

            buttonOpenLinkedExperts.setVisibility(View.VISIBLE);
            textViewsUI.configureTextShowLinkedExperts(false, txtOpenLinkedExperts);
        }
        else
        {
            closeList();
            buttonOpenLinkedExperts.setVisibility(View.INVISIBLE);
            txtOpenLinkedExperts.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Main-screen buttons are disabled while the list is open and enabled otherwise. Call this
     * after changing listActive.
     */
    private void switchMainScreenButtonsFocusableClickable()
    {
        for(View v:mainScreenButtons)
        {
            v.setClickable(!listActive);
            v.setFocusable(!listActive);
        }

    }

    /**
     * The body carries deviceUid; if putting it fails, the request is still sent without it.
     * Nothing is sent when offline; an error message is shown instead.
     */
    private void sendRequestGetLinkedExperts()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceUid", DeviceInformation.INSTANCE.getUidParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkUtils networkUtils = new NetworkUtils();
        if(networkUtils.isConnected(activity)){
            ServerRequest.sendWithoutDialogs(activity, "https://expert.vendor.example/ExternalApps/GetLinkedExperts", className, jsonObject);
        }
        else {
            ErrorMessages.noInternetConnection(activity);
        }
    }

    /**
     * Connected experts are called at once; any other expert goes to the reminder path.
     */
    void linkedExpertClicked(LinkedExpert linkedExpert) {
        InactivityTimer.INSTANCE.userInteractionRegistered();
        if(linkedExpert.isConnected()) {
            callLinkedExpert(linkedExpert.getExpertId());
        }
        else
        {
            sendSMSEmailReminder(linkedExpert);
        }
    }

    /**
     * Nothing happens unless reminders are enabled globally and the expert accepts SMS or email.
     * The dialog cannot be cancelled, so only yes (send) or no (do nothing) closes it.
     */
    private void sendSMSEmailReminder(LinkedExpert linkedExpert)
    {
        if (sendNotificationsEnabled && (linkedExpert.allowSms() || linkedExpert.allowEmail())) {
            if(askForNotifications) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getNotificationMessage(linkedExpert.allowSms(), linkedExpert.allowEmail()))
                        .setPositiveButton(R.string.yes, (dialog, id) -> sendNotification(linkedExpert))
                        .setNegativeButton(R.string.no, (dialog, id) -> {
                        })
                        .setCancelable(false)
                        .create();

                emailSmsDialog = builder.show();
            }
            else
            {
                sendNotification(linkedExpert);
            }
        }
    }
    /**
     * The first entry in expertsList with this id becomes latestCalledExpert, so rejection/timeout
     * events can be matched. Then the hub is asked to place the call, the waiting dialog starts
     * with the expert's name, and LinkedExpertsCallEvent is posted.
     */
    public void callLinkedExpert(int expertId) {
        Log.INSTANCE.d(TAG,"Calllinked expert with expertId: "+expertId);

        // store latest called expert to identify a rejected or timed-out call
        for(LinkedExpert linkedExpert: expertsList) {
            if (linkedExpert.getExpertId() == expertId) {
                latestCalledExpert = linkedExpert;
                break;
            }
        }
        hubManager.sendRequestForCall(expertId);
        remoteCallTimer.activateTimer(expertId, latestCalledExpert.getUserName());
        EventBus.getDefault().post(new LinkedExpertsCallEvent(expertId));
    }

    /**
     * Both flags give the combined text and SMS alone gives the SMS text. Every other case,
     * including neither flag, falls through to the email text.
     */
    private String getNotificationMessage(boolean allowSms, boolean allowEmail) {
        if(allowSms && allowEmail) {
            return activity.getResources().getString(R.string.notificationSmsEmail);
        } else if(allowSms) {
            return activity.getResources().getString(R.string.notificationSms);
        } else {
            return activity.getResources().getString(R.string.notificationEmail);
        }
    }

    /**
     * The same JSON body goes to the email and SMS endpoints, with the user name URL-encoded in
     * the query. Either or both requests may be sent. The toast appears even if neither was sent,
     * and a back press follows only when the expert is offline.
     */
    private void sendNotification(LinkedExpert linkedExpert) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uidApi", DeviceInformation.INSTANCE.getUidParams());
            jsonObject.put("appName", Utils.getAppName(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(sendNotificationsEnabled && linkedExpert.allowEmail()) {
            ServerRequest.sendWithoutDialogs(activity, "https://expert.vendor.example/ExternalApps/SendEmailToExpert?userName=" + Uri.encode(linkedExpert.getUserName()), className, jsonObject);
        }
        if(sendNotificationsEnabled && linkedExpert.allowSms()) {
            ServerRequest.sendWithoutDialogs(activity, "https://expert.vendor.example/ExternalApps/SendSmsToExpert?userName=" +  Uri.encode(linkedExpert.getUserName()), className, jsonObject);
        }

        Toast.makeText(activity, R.string.notificationSent, Toast.LENGTH_SHORT).show();

        if(!linkedExpert.isConnected()) {
            activity.onBackPressed();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServerResponseEvent event) {
        if(!event.getClassName().equalsIgnoreCase(className))
            return;

        String response = event.getMessage();
        JSONArray dataResponse;

        // Only non-empty JSON array text is parsed. "[]", other text or malformed JSON returns
        // early and leaves the current lists untouched.
        if (response.startsWith("[") && !response.equals("[]")) {
            try {
                dataResponse = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

        } else {
            return;
        }

        clearLists();

        String[] values;
        for (int i = 0; i < dataResponse.length(); i++) {
            // Each entry is a colon-separated string split into at most 6 parts, so the last field
            // may itself hold colons. Example: "ana:true:12:false:true:Lead: HVAC" gives
            // ["ana","true","12","false","true","Lead: HVAC"].
            values = dataResponse.optString(i).split(":", 6);

            String userName = values[0];

            // The description is optional. HTML is stripped first, then the text is cut to 70
            // characters, so a 90-character description keeps its first 70.
            String userDescription = values.length >= 6 ? values[5] : "";
            userDescription = Html.fromHtml(userDescription, 0).toString();
            userDescription = userDescription.length() > 70

                    ? userDescription.substring(0, 70)
                    : userDescription;

            // Field order: 0 user name, 1 connected flag, 2 numeric expert id, 3 and 4 further
            // flags; non-numeric field 2 makes Integer.parseInt throw.
            LinkedExpert linkedExpert = new LinkedExpert(
                    userName,
                    userDescription,
                    Boolean.parseBoolean(values[1]),
                    Integer.parseInt(values[2]),
                    Boolean.parseBoolean(values[3]),
                    Boolean.parseBoolean(values[4]));

            if(linkedExpert.isConnected()) {
                connectedExperts.add(linkedExpert);
            } else if(linkedExpert.allowSms() || linkedExpert.allowEmail()) {
                offlineExpertsWithNotifications.add(linkedExpert);
            } else {
                offlineExperts.add(linkedExpert);
            }
        }

        // Subscribers get a clone, so the next clearLists does not empty the list they were
        // handed.
        EventBus.getDefault().post(new LinkedExpertsConnectedListCreatedEvent((List<LinkedExpert>)connectedExperts.clone()));
        expertsList.addAll(connectedExperts);
        expertsList.addAll(offlineExpertsWithNotifications);
        expertsList.addAll(offlineExperts);

        // Example: 2 connected, 1 offline with notifications and 3 plain offline gives 3, so voice
        // numbers 1 to 3 are accepted.
        clickableExpertsNumber = connectedExperts.size() + offlineExpertsWithNotifications.size();

        updateExpertsList();
    }

    public boolean isActive() {
        return listActive;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RejectedDeviceCallEvent event)
    {
        if(latestCalledExpert==null)
        {
            Log.INSTANCE.d(TAG,"RejectedDeviceCallEvent received with latestcallexpertid null and message expert id: "+event.getExpertId());
        }
        else {
            Log.INSTANCE.d(TAG, "RejectedDeviceCallEvent received with latestcallexpertid: "+latestCalledExpert.getExpertId()+" and message expert id: " + event.getExpertId());
        }
        // Acts only on a rejection of the last call placed here. It offers the reminder, forgets
        // the expert, and tells the timer it was not a timeout. The timer then dismisses its
        // dialog and posts DeviceCallRejected_timersCleanedEvent.
        if(latestCalledExpert != null && latestCalledExpert.getExpertId()== event.getExpertId()) {
            sendSMSEmailReminder(latestCalledExpert);
            // remove information about called user
            latestCalledExpert = null;
            remoteCallTimer.deactivateTimer(event.getExpertId(),false);
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeoutDeviceCallEvent event)
    {
        // This event comes from RemoteCallTimer, which has already cleared its own state, so only
        // the reminder offer and the reset are left.
        if(latestCalledExpert != null && latestCalledExpert.getExpertId()== event.getExpertId()) {
            sendSMSEmailReminder(latestCalledExpert);
            // remove information about called user
            latestCalledExpert = null;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowMainScreenEvent event) {
        setVisibility(event.isActive());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceMakeCallEvent event) {
        // The click is simulated only when the button is visible, so voice cannot open the list
        // while the button is hidden.
        if (buttonOpenLinkedExperts.getVisibility() == View.VISIBLE) {
            buttonOpenLinkedExperts.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceExpertsListEvent event) {
        Log.INSTANCE.i("VOICE_COMMANDS","make call experto: " + event.getNumber());

        LinkedExpertsListAdapter adapter = (LinkedExpertsListAdapter) listView.getAdapter();
        // Spoken numbers are 1-based. Example: 2 becomes adapter.click(1), and anything above
        // clickableExpertsNumber is ignored.
        if (event.getNumber() > clickableExpertsNumber) {
            return;
        }

        adapter.click(event.getNumber() - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceYesEvent event)
    {
        // Voice yes/no act only while the reminder dialog is on screen, by pressing its positive
        // or negative button.
        if(emailSmsDialog != null && emailSmsDialog.isShowing())
        {
            emailSmsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceNoEvent event)
    {
        if(emailSmsDialog != null && emailSmsDialog.isShowing())
        {
            emailSmsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkedExpertsMakeCall event){
        callLinkedExpert(event.getIdExpert());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LinkedExpertsListEmpty event){
        closeList();
    }
}
