/*
 * Turns media button broadcasts into music service command broadcasts. The key event in the intent
 * is mapped to PLAY, PAUSE or PLAYPAUSE and sent as the command extra of a
 * com.android.music.musicservicecommand intent. Other keys, key-up events and intents without a
 * key event send nothing.
 */
package com.motorola.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static final String TAG = "MoviePlayerMediaButtonReceiver";

    public static final String CMD_INTENT = "com.android.music.musicservicecommand";
    public static final String CMD = "command";
    public static final String CMDPLAY = "PLAY";
    public static final String CMDPAUSE = "PAUSE";
    public static final String CMDPLAYPAUSE = "PLAYPAUSE";

    private Context mContext;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Kept so that processMediaButton can send its broadcast through the receiving context.
        mContext = context;

        // Intents with any other action are ignored.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Log.w(TAG, "onReceive(): android.intent.action.MEDIA_BUTTON received");

            processMediaButton(intent);
        }
    }

    private void processMediaButton(Intent intent) {
        String command = null;
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            Log.e(TAG, "received mediabutton intent without extra, ignoring intent...");
        } else {
            int keycode = event.getKeyCode();
            int action = event.getAction();

            // Any key other than these three media keys leaves command null, so nothing is
            // broadcast.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.e(TAG, "jdbg - CMDPAUSE came in");
                    command = CMDPAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.e(TAG, "jdbg - CMDPLAY came in");
                    command = CMDPLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Log.e(TAG, "jdbg - CMDPLAYPAUSE came in");
                    command = CMDPLAYPAUSE;
                    break;
            }

            // Only the key-down event sends a command, so a press that delivers both a down and an
            // up event gives a single broadcast.
            if (command != null && action == KeyEvent.ACTION_DOWN) {
                Intent i = new Intent();
                i.setAction(CMD_INTENT);
                i.putExtra(CMD, command);
                mContext.sendBroadcast(i);
            }
        }
    }
}
