/*
 * Receives media-button broadcasts that carry a KeyEvent and passes the key to the app's media
 * service. Ordered delivery is stopped here, so receivers after this one don't see the key. When
 * no media service exists yet, the key is stored on the app instance and binding is requested
 * instead.
 */
package com.brivavan.mobile.android.nautilus.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import unnamed.Logger;

public class BroadcastReceiver_MediaButton extends BroadcastReceiver
{

    public BroadcastReceiver_MediaButton()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        try
        {
            if(intent.hasExtra("android.intent.extra.KEY_EVENT"))
            {
	            KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
                if(keyEvent != null)
                {
                    // Only ordered broadcasts can be aborted, and calling abortBroadcast on a
                    // normal one is not allowed, so the check comes first.
                    if(isOrderedBroadcast())
                        abortBroadcast();
                    
                    try
                    {
                        // An eject key with a "notification" extra marks a dismissed player
                        // notification. It is only logged, and any failure here is swallowed so
                        // the key still reaches the media service below.
                        if(intent.hasExtra("notification") && keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_EJECT)
                        {
                            boolean isPlaying = NautilusApp.instance.isAudioPlayerActive();
                            Logger.log(903, null, (new StringBuilder("Player notification dismissed. isPlaying: ")).append(isPlaying).append(".").toString());
                        }
                    }
                    catch(Throwable throwable) { }
                    if(NautilusApp.instance.mediaService != null)
                    {
                        NautilusApp.instance.mediaService.handleMediaKey(keyEvent);
                    } else
                    {
                        // The key is stored before binding starts, so it is already on the app
                        // instance by the time binding is requested.
                        NautilusApp.instance.lastKeyEvent = keyEvent;
                        NautilusApp.instance.bindMediaService();
                    }
                }
            }
        }
        catch(Exception e)
        {
            Logger.error(1087, e);
        }
    }
}
