package adrt;

import android.content.Context;

/**
 * Stand-in for the IDE's log bridge, which the IDE (the host) supplies when it runs the app.
 * Outside that IDE there is no log reader to connect to, so this does nothing.
 */
public class ADRTLogCatReader {

	public static void onContext(Context context, String ideaPackageName) {
	}
}
