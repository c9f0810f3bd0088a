// Stand-in for the Unity engine's player view, which the host game ships: a plain View.
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class UnityPlayer extends View
{
    public UnityPlayer(Context context)
    {
        super(context);
    }

    /**
     * quit does nothing in this stub, unlike Unity's player, which shuts the player down.
     */
    public void quit()
    {
    }
}
