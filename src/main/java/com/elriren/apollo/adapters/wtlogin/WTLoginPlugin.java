/*
 * Connects WTLoginHelperAdapter to the ApolloPlugin lifecycle. OnInitialize hands the args string
 * to Init as the app id, and OnActivityResult forwards activity results to QuickLoginEnd. The
 * other hooks do nothing.
 */
package com.elriren.apollo.adapters.wtlogin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elriren.apollo.ApolloPlugin;

public class WTLoginPlugin extends ApolloPlugin
{
	public static WTLoginPlugin Instance = new WTLoginPlugin();

	@Override
	public boolean OnInitialize(Activity activity, Object args)
	{
		// args must be non-null and its string form a decimal app id, or Init throws.
		WTLoginHelperAdapter.GetInstance().Init(activity, args.toString());
		
		return true;
	}

	@Override
	public void OnPause()
	{
	}

	@Override
	public void OnResume()
	{
	}

	@Override
	public void OnDestroy(Activity activity)
	{
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("TAG_CZ","WTLoginPlugin OnActivityResult code and code :" + requestCode + " " + resultCode);
		WTLoginHelperAdapter.GetInstance().QuickLoginEnd(requestCode, resultCode, data);
	}

	@Override
	public void HandleCallback(Intent param)
	{
	}

}
