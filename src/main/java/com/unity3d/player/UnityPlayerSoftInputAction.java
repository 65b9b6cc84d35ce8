/*
 * Applies a soft-keyboard result to the player: it resets input or sends the typed string to
 * native code, then reports closure when state is 1.
 */
package com.unity3d.player;

final class UnityPlayerSoftInputAction extends UnityPlayer.d
{
	final UnityPlayer player;
	final boolean resetInput;
	final String inputString;
	final int state;

	UnityPlayerSoftInputAction(UnityPlayer player, boolean resetInput, String inputString, int state)
	{
		// The qualified super call binds the inner superclass instance to this player.
		player.super((byte) 0);
		this.player = player;
		this.resetInput = resetInput;
		this.inputString = inputString;
		this.state = state;
	}

	@Override
	public void a()
	{
		// A reset wins; inputString is then ignored.
		if(resetInput)
		{
			UnityPlayer.access$4500(player);
		}
		else if(inputString != null)
		{
			player.nativeSetInputString(inputString);
		}

		// Runs whichever input branch ran before it.
		if(state == 1)
		{
			player.nativeSoftInputClosed();
		}
	}
}
