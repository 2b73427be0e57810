// Stand-in for the Cordova 2.x host interface, which no registry serves: it gives the activity
// that hosts the page.
package org.apache.cordova.api;

import android.app.Activity;

public interface CordovaInterface
{
	Activity getActivity();
}
