/*
 * Binds LinkedExpert items to rows of the linked_experts_item layout, colouring and enabling each
 * row by connection state and notification flags. getView reuses recycled rows through a
 * ViewHolder kept as the view tag. It then routes clicks to the LinkedExpertsManager when one was
 * given, or otherwise to the SendFilesActivity gallery. Selectable rows get a content description
 * made of a voice command plus the 1-based row number. On some devices a key listener maps
 * directional keys to the owner's key handler, and click lets callers trigger a row by its
 * position.
 */
package com.ixbevo.remoteeye.ui.linkedexperts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbevo.remoteeye.DeviceInformation;
import com.ixbevo.remoteeye.R;
import com.ixbevo.remoteeye.fontawesome.FontManager;
import com.ixbevo.remoteeye.ui.SendFilesActivity;

import java.util.ArrayList;
import java.util.Objects;

public class LinkedExpertsListAdapter extends ArrayAdapter<LinkedExpert> {
    private final Context context;
    private final Typeface fontAwesomeTypeface;
    private final int whiteColor;
    private final int greyColor;
    private final int greenColor;
    private final int yellowColor;
    private final LinkedExpertsManager linkedExpertsManager;
    private final SendFilesActivity sendFilesActivity;
    /**
     * When false, the SMS and email icons are hidden on every row this adapter binds.
     */
    private final boolean showNotificationIcons;
    /**
     * Only matters for offline rows with no notification opt-in, because connected rows and rows
     * that accept notifications are always made clickable.
     */
    private boolean allExpertsClickable;
    /**
     * Prefix of the content description for selectable rows, with a space and the 1-based row
     * number appended.
     */
    private String voiceCommand;
    /**
     * Used in place of voiceCommand when DeviceInformation reports the alternate OS.
     */
    private String voiceCommandDorritix;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups, and is stored
     * as the row's tag.
     */
    public static class ViewHolder {
        TextView text;
        TextView description;
        TextView connected;
        TextView offline;
        TextView position;
        TextView allowSms;
        TextView allowEmail;
    }


    /**
     * linkedExpertsManager may be null, and then row clicks and side-key events go to
     * sendFilesActivity instead. The four colours are resolved once here rather than on every
     * bind.
     */
    public LinkedExpertsListAdapter(Context context, LinkedExpertsManager linkedExpertsManager, SendFilesActivity sendFilesActivity, ArrayList<LinkedExpert> data, boolean showNotificationIcons, boolean allExpertsClickable, String voiceCommand, String voiceCommandDorritix) {
        super(context, R.layout.linked_experts_item, data);
        this.context = context;
        this.showNotificationIcons = showNotificationIcons;
        this.linkedExpertsManager = linkedExpertsManager;
        this.sendFilesActivity = sendFilesActivity;
        this.allExpertsClickable = allExpertsClickable;
        this.voiceCommand = voiceCommand;
        this.voiceCommandDorritix = voiceCommandDorritix;
        fontAwesomeTypeface = FontManager.getTypeface(context, "FontAwesome/FontAwesome.ttf");
        whiteColor = context.getResources().getColor(R.color.WHITE);
        greyColor = context.getResources().getColor(R.color.disabled_grey);
        greenColor = context.getResources().getColor(R.color.greenConnected);
        yellowColor = context.getResources().getColor(R.color.yellowOfflineWithNotification);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder attached as the tag; otherwise the holder stored on the recycled row is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.linked_experts_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.expert_item_name);
            holder.description = (TextView) convertView.findViewById(R.id.expert_item_description);
            holder.connected = (TextView) convertView.findViewById(R.id.expert_item_status_connected);
            holder.offline = (TextView) convertView.findViewById(R.id.expert_item_status_offline);
            holder.allowSms = (TextView) convertView.findViewById(R.id.expert_item_allow_sms);
            holder.allowEmail = (TextView) convertView.findViewById(R.id.expert_item_allow_email);
            holder.position = (TextView) convertView.findViewById(R.id.expert_item_position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item throws a NullPointerException here instead of binding an empty row.
        LinkedExpert expert = Objects.requireNonNull(getItem(position));

        if(!showNotificationIcons) {
            holder.allowSms.setVisibility(View.GONE);
            holder.allowEmail.setVisibility(View.GONE);
        }

        // Each lambda captures this position's expert, so rebinding a recycled view replaces its
        // old listener. Icon typeface and colours are only set when a manager is present, using
        // white when the expert allows that channel and grey otherwise.
        if(linkedExpertsManager == null) {
            convertView.setOnClickListener(view -> sendFilesActivity.openGallery(expert));
        } else {
            convertView.setOnClickListener(v -> linkedExpertsManager.linkedExpertClicked(expert));

            holder.allowSms.setTypeface(fontAwesomeTypeface);
            holder.allowSms.setTextColor(expert.allowSms() ? whiteColor : greyColor);

            holder.allowEmail.setTypeface(fontAwesomeTypeface);
            holder.allowEmail.setTextColor(expert.allowEmail() ? whiteColor : greyColor);
        }

        holder.text.setText(expert.getUserName());

        // The description is hidden when it is absent, so that a recycled row does not keep
        // showing the previous expert's text.
        if(expert.hasDescription()) {
            holder.description.setText(expert.getDescription());
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
        // The shown number is 1-based, so position 0 displays "1", which matches the number
        // appended to the content description.
        holder.position.setText(String.valueOf(position+1));

        if(expert.isConnected()) {
            holder.connected.setTypeface(fontAwesomeTypeface);
            holder.connected.setVisibility(View.VISIBLE);
            holder.offline.setVisibility(View.GONE);
            holder.text.setTextColor(greenColor);
            holder.description.setTextColor(greenColor);
            if(canSeePositions()) { holder.position.setVisibility(View.VISIBLE); }
            convertView.setClickable(true);
            convertView.setFocusable(true);
            // Resolves the theme's selectableItemBackground attribute to its drawable resource id
            // so the row shows touch feedback.
            TypedValue a = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, a, true);
            convertView.setBackgroundResource(a.resourceId);

            if(DeviceInformation.INSTANCE.isDorriTixOS()) {
                convertView.setContentDescription(voiceCommandDorritix+ " " + (position + 1));
            } else {
                convertView.setContentDescription(voiceCommand+ " " + (position + 1));
            }

        } else {
            holder.offline.setTypeface(fontAwesomeTypeface);
            holder.offline.setVisibility(View.VISIBLE);
            holder.connected.setVisibility(View.GONE);

            // Offline experts who accept SMS or email stay selectable but are shown in yellow; for
            // example connected=false with allowSms=true gives a yellow, clickable row that
            // carries the voice command.
            if(expert.allowSms() || expert.allowEmail()) {
                holder.text.setTextColor(yellowColor);
                holder.description.setTextColor(yellowColor);
                if(canSeePositions()) { holder.position.setVisibility(View.VISIBLE); }
                convertView.setClickable(true);
                convertView.setFocusable(true);
                TypedValue a = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, a, true);
                convertView.setBackgroundResource(a.resourceId);

                if(DeviceInformation.INSTANCE.isDorriTixOS()) {
                    // Offline rows that accept notifications get the command followed by the row
                    // number, like connected rows.
                    convertView.setContentDescription(voiceCommandDorritix+ " " + (position + 1));
                } else {
                    convertView.setContentDescription(voiceCommand+ " " + (position + 1));
                }
            } else {
                // With no connection and no notification channel, clickability depends only on
                // allExpertsClickable.
                if(allExpertsClickable) {
                    convertView.setClickable(true);
                    convertView.setFocusable(true);
                } else {
                    convertView.setClickable(false);
                    convertView.setFocusable(false);
                }
                // The description and background are cleared because this view may be reused from
                // a row that was selectable.
                convertView.setContentDescription(null);
                convertView.setBackgroundResource(0);
                holder.text.setTextColor(greyColor);
                holder.description.setTextColor(greyColor);
                // INVISIBLE rather than GONE keeps the position view's space, so names stay
                // aligned with those on other rows.
                if(canSeePositions()) { holder.position.setVisibility(View.INVISIBLE); }
            }
        }

        if(DeviceInformation.INSTANCE.isDalvefenM300ORM3000() || DeviceInformation.INSTANCE.isDalvefenM400M4000()) {
            // Dalvefen M-series side scroller events
            convertView.setOnKeyListener((view, keyCode, keyEvent) -> {
                // Only key release is handled. Left or right goes to the manager's key handler if
                // there is one, otherwise to the activity's, and center performs this row's click.
                // Returning true consumes the event, while any other key returns false as
                // unhandled.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if(linkedExpertsManager != null) {
                                linkedExpertsManager.dalvefenMSeriesKeyEvent();
                            } else {
                                sendFilesActivity.dalvefenMSeriesKeyEvent();
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            view.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            });
        }

        return convertView;
    }

    /**
     * Position numbers are shown only when DeviceInformation says voice-command text should be
     * visible; otherwise the position view's visibility is left unchanged.
     */
    private boolean canSeePositions() {
        return DeviceInformation.INSTANCE.showVoiceCommandsButtonsText();
    }

    /**
     * Builds a fresh row for the position with no convertView and no parent, which attaches the
     * current click listener for that expert, and then fires that click.
     */
    public void click(int position) {
        View row = getView(position, null, null);
        row.performClick();
    }
}
